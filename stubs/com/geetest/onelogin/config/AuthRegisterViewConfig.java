/*
 * Stand-in for the Geetest OneLogin SDK's custom-view config (not the real SDK, which is not served here):
 * a view the caller adds to the sign-in page, and where (root view 0: the page's body; any other: its nav bar).
 */
package com.geetest.onelogin.config;

import android.view.View;

public class AuthRegisterViewConfig {

    public final View view;
    public final int rootViewId;

    private AuthRegisterViewConfig(Builder builder) {
        this.view = builder.view;
        this.rootViewId = builder.rootViewId;
    }

    public static class Builder {
        private View view;
        private int rootViewId;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(this);
        }
    }
}
