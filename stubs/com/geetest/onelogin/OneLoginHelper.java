/*
 * Stand-in for the Geetest OneLogin SDK (not the real one-key sign-in service, which is not served here and
 * is not rebuilt): the members com.eltator.onelogin.TwOneLoginHelper calls, so the project's code runs.
 * init takes an app id (an empty one or no context fails: isInitSuccess stays false). preGetToken answers
 * status 200 with a masked number computed from the app id, good for PRE_GET_VALID_MS. requestToken shows
 * the sign-in page as a dialog over the Activity of the registered custom views (or the init's Activity):
 * those views, the number, and plain login, switch and back buttons, styled by the theme. Login answers
 * status 200 with process_id, token and authcode computed from the app id, number and pre-get time, and
 * uses the pre-get up; switch and back (and the back key) tell the listener. Failures answer status 500 with
 * metadata.error_data. Answers come on the main thread.
 */
package com.geetest.onelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class OneLoginHelper {

    private static final String TAG = "OneLogin";
    private static final int STATUS_OK = 200;
    private static final int STATUS_FAILED = 500;
    /** How long a pre-get number stays good for a login. */
    public static final long PRE_GET_VALID_MS = 2 * 60 * 1000L;

    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private boolean logEnable;
    private Context context;
    private String appId;
    private boolean initSuccess;
    private String number;
    private long preGetAt;
    private Dialog page;
    private boolean privacyChecked;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnable = enable;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        this.initSuccess = context != null && !TextUtils.isEmpty(appId);
        this.number = null;
        log("init " + appId + (initSuccess ? " ok" : " failed"));
        return this;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    /** Answers at once on the main thread, so always within timeoutMs. */
    public void preGetToken(String appId, int timeoutMs, final AbstractOneLoginListener listener) {
        final JSONObject result;
        if (!initSuccess) {
            result = failure("not initialised");
        } else if (!this.appId.equals(appId)) {
            result = failure("app id " + appId + " is not the initialised one");
        } else {
            long h = Math.abs((long) appId.hashCode());
            number = String.format(Locale.US, "1%d%d****%04d", 3 + h % 7, (h / 7) % 10, (h / 70) % 10000);
            preGetAt = SystemClock.elapsedRealtime();
            result = new JSONObject();
            put(result, "status", STATUS_OK);
            put(result, "number", number);
        }
        post(listener, result);
    }

    public boolean isPreGetTokenResultValidate() {
        return number != null && SystemClock.elapsedRealtime() - preGetAt < PRE_GET_VALID_MS;
    }

    public void addOneLoginRegisterViewConfig(String name, AuthRegisterViewConfig config) {
        registerViews.put(name, config);
    }

    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        Activity activity = context instanceof Activity ? (Activity) context : null;
        for (AuthRegisterViewConfig view : registerViews.values()) {
            if (view.view != null && view.view.getContext() instanceof Activity) {
                activity = (Activity) view.view.getContext();
            }
        }
        if (!initSuccess) {
            post(listener, failure("not initialised"));
        } else if (!isPreGetTokenResultValidate()) {
            post(listener, failure("no valid pre-get token"));
        } else if (activity == null) {
            post(listener, failure("no Activity to show the page over"));
        } else {
            if (page != null) {
                page.dismiss();
            }
            showPage(activity, config, listener);
            listener.onAuthActivityCreate(activity);
        }
    }

    public void dismissAuthActivity() {
        if (page != null) {
            page.dismiss();
            page = null;
        }
        for (AuthRegisterViewConfig config : registerViews.values()) {
            if (config.view != null && config.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.view.getParent()).removeView(config.view);
            }
        }
        registerViews.clear();
    }

    private void showPage(final Activity activity, final OneLoginThemeConfig c, final AbstractOneLoginListener listener) {
        RelativeLayout body = new RelativeLayout(activity);
        body.setBackground(drawable(activity, c.bgImage));
        if (!c.logoHidden) {
            ImageView logo = new ImageView(activity);
            logo.setImageDrawable(drawable(activity, c.logoImage));
            body.addView(logo, at(activity, c.logoWidth, c.logoHeight, c.logoOffsetY));
        }
        body.addView(text(activity, number, c.numberColor, c.numberSize), at(activity, 0, 0, c.numberOffsetY));
        body.addView(text(activity, "本机号码认证 (stand-in)", c.sloganColor, c.sloganSize),
                at(activity, 0, 0, c.sloganOffsetY));

        TextView login = text(activity, c.loginText, c.loginTextColor, c.loginTextSize);
        login.setBackground(drawable(activity, c.loginBtnImage));
        login.setOnClickListener(v -> login(activity, c, listener));
        body.addView(login, at(activity, c.loginBtnWidth, c.loginBtnHeight, c.loginBtnOffsetY));

        if (!c.switchHidden) {
            TextView switchView = text(activity, c.switchText, c.switchColor, c.switchSize);
            switchView.setBackground(drawable(activity, c.switchImage));
            switchView.setOnClickListener(v -> listener.onSwitchButtonClick());
            body.addView(switchView, at(activity, c.switchWidth, c.switchHeight, c.switchOffsetY));
        }

        LinearLayout privacy = new LinearLayout(activity);
        privacy.setGravity(Gravity.CENTER_VERTICAL);
        privacyChecked = c.privacyChecked;
        final ImageView check = new ImageView(activity);
        check.setImageDrawable(drawable(activity, privacyChecked ? c.checkedImage : c.uncheckedImage));
        check.setOnClickListener(v -> {
            privacyChecked = !privacyChecked;
            check.setImageDrawable(drawable(activity, privacyChecked ? c.checkedImage : c.uncheckedImage));
        });
        privacy.addView(check, new LinearLayout.LayoutParams(dp(activity, c.checkWidth), dp(activity, c.checkHeight)));
        TextView terms = text(activity, null, c.privacyColor, c.privacySize);
        terms.setText(terms(activity, c));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.addView(terms);
        body.addView(privacy, at(activity, c.privacyWidth, 0, c.privacyOffsetY));

        RelativeLayout nav = new RelativeLayout(activity);
        nav.setBackgroundColor(c.navColor);
        for (AuthRegisterViewConfig config : registerViews.values()) {
            (config.rootViewId == 0 ? body : nav).addView(config.view);
        }
        TextView back = text(activity, "返回", c.numberColor, 14);
        back.setPadding(dp(activity, 12), 0, dp(activity, 12), 0);
        back.setOnClickListener(v -> listener.onBackButtonClick());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(-2, -1);
        nav.addView(back, backParams);
        body.addView(nav, new RelativeLayout.LayoutParams(-1, dp(activity, c.navHeight)));

        page = new Dialog(activity);
        page.requestWindowFeature(Window.FEATURE_NO_TITLE);
        page.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int width = c.dialog ? dp(activity, c.dialogWidth) : -1;
        int height = c.dialog ? dp(activity, c.dialogHeight) : -1;
        page.setContentView(body, new ViewGroup.LayoutParams(width, height));
        page.getWindow().setLayout(width, height);
        page.setOnCancelListener(d -> listener.onBackButtonClick());
        page.show();
    }

    private void login(Activity activity, OneLoginThemeConfig c, AbstractOneLoginListener listener) {
        if (!privacyChecked) {
            Toast.makeText(activity, "请先同意" + TextUtils.join("、", c.clauseNames), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPreGetTokenResultValidate()) {
            listener.onResult(failure("pre-get token expired"));
            return;
        }
        String processId = sha256(appId + ":" + number + ":" + preGetAt).substring(0, 32);
        String token = sha256(processId + ":" + appId);
        JSONObject result = new JSONObject();
        put(result, "status", STATUS_OK);
        put(result, "process_id", processId);
        put(result, "token", token);
        put(result, "authcode", sha256(token + ":" + number).substring(0, 8));
        number = null;
        log("login " + result);
        listener.onResult(result);
    }

    private CharSequence terms(final Activity activity, OneLoginThemeConfig c) {
        SpannableStringBuilder text = new SpannableStringBuilder(c.textBefore == null ? "" : c.textBefore);
        int shown = 0;
        for (int i = 0; i < c.clauseNames.length; i++) {
            if (TextUtils.isEmpty(c.clauseNames[i])) {
                continue;
            }
            if (shown++ > 0) {
                text.append(shown == 2 ? c.textAnd1 : c.textAnd2);
            }
            final String url = c.clauseUrls[i];
            int start = text.length();
            text.append(c.clauseNames[i]);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        log("no browser for " + url);
                    }
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(c.clauseColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (c.textAfter != null) {
            text.append(c.textAfter);
        }
        return text;
    }

    private static TextView text(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private static RelativeLayout.LayoutParams at(Context context, int widthDp, int heightDp, int offsetYDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                widthDp > 0 ? dp(context, widthDp) : -2, heightDp > 0 ? dp(context, heightDp) : -2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = dp(context, offsetYDp);
        return params;
    }

    private static Drawable drawable(Context context, String name) {
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void post(final AbstractOneLoginListener listener, final JSONObject result) {
        log("answer " + result);
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }

    private static JSONObject failure(String errorData) {
        JSONObject metadata = new JSONObject();
        put(metadata, "error_data", errorData);
        JSONObject result = new JSONObject();
        put(result, "status", STATUS_FAILED);
        put(result, "metadata", metadata);
        return result;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String message) {
        if (logEnable) {
            Log.d(TAG, message);
        }
    }
}
