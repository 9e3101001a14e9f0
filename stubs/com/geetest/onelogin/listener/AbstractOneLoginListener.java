/*
 * Stand-in for the Geetest OneLogin SDK's listener (not the real SDK, which is not served here): the
 * members com.eltator.onelogin.TwOneLoginHelper uses. OneLoginHelper (the stand-in) answers through it.
 */
package com.geetest.onelogin.listener;

import android.app.Activity;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {

    /** The answer of a pre-get or a login: "status" 200 on success, else the failure and "metadata". */
    public abstract void onResult(JSONObject jsonObject);

    /** The sign-in page is shown over this Activity. */
    public void onAuthActivityCreate(Activity activity) {
    }

    /** The page's back button (or the back key) was pressed. */
    public void onBackButtonClick() {
    }

    /** The page's switch button ("another way to sign in") was pressed. */
    public void onSwitchButtonClick() {
    }
}
