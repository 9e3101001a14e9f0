/*
 * Wraps the Geetest OneLogin SDK for one-tap phone login and forwards its results to a single
 * AbstractTwOneLoginListener. A process-wide instance holds the app id from init and the listener;
 * callers set the listener, call init, then preGetToken, then requestToken. requestToken checks
 * SDK init and pre-fetch validity, sizes a dialog from the screen, registers custom logo and
 * register overlays, builds the theme and opens the auth page. Each SDK callback is mapped to a
 * listener method, and every call site skips the listener when none is set.
 */
package com.eltator.onelogin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONObject;

public class TwOneLoginHelper {


    /**
     * Volatile so the double-checked locking in getInstance never hands a half-built instance to
     * another thread.
     */
    private static volatile TwOneLoginHelper sOneLoginHelper;

    /**
     * Set by init and passed to preGetToken, so init has to run before pre-fetching.
     */
    private String mAppid;

    /**
     * Single receiver of all translated callbacks, shared by the pre-fetch, overlay and auth-page
     * listeners.
     */
    private AbstractTwOneLoginListener mAbstractTwOneLoginListener;

    public static  int addRInfo(Activity activity, String resourceType, String resourceName){
        // Looks resources up by name in the host app's package at runtime; getIdentifier returns 0
        // when the name is not found.
        return activity.getResources().getIdentifier(resourceName, resourceType, activity.getPackageName());
    }

    /**
     * Returns the boolean for key from the application meta-data; false when the key or the
     * metadata bundle is missing, or when the lookup throws.
     */
    public static boolean getBooleanFromMateData(Context context, String key){
        boolean isskip = false;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;

        try {
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                Bundle metaData = applicationInfo.metaData;
                if (null != metaData) {
                    isskip = metaData.getBoolean(key, false);
                }
            }
        } catch (Exception e) {
            return  false;
        }
        return  isskip;
    }


    public static TwOneLoginHelper getInstance(){

        if (null==sOneLoginHelper){
            synchronized (TwOneLoginHelper.class){
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                if (null==sOneLoginHelper){
                    sOneLoginHelper=new TwOneLoginHelper();
                }
            }
        }

        return sOneLoginHelper;
    }

    /**
     * 初始化
     */
    public void init(Context context,String appId){
        Log.e("eltator","init appid = "+appId);
        // Turns on SDK logging and starts SDK init before the app id is stored.
        OneLoginHelper.with().setLogEnable(true).init(context,appId );
        this.mAppid = appId;
    }

    /**
     * 判断预取号是否有效
     */
    public boolean isPreGetTokenResultValidate(){
        return OneLoginHelper.with().isPreGetTokenResultValidate();
    }

    public void preGetToken(){
        preGetToken(false);
    }

    /**
     * 预取号
     */
    public void preGetToken(final boolean shouldRequestToken) {

        // Pre-fetch with a 5000 ms timeout; the result arrives asynchronously in onResult.
        OneLoginHelper.with().preGetToken(mAppid, 5000, new AbstractOneLoginListener() {

            @Override
            public void onResult(JSONObject jsonObject) {
                Log.e("eltator","预取号 = "+jsonObject.toString());
                int status = jsonObject.optInt("status");

                // Status 200 is the only success case; shouldRequestToken is passed through so the
                // listener can tell a retry started by requestToken (true) from a plain pre-fetch
                // (false).
                if (status == 200) {
                    String number = jsonObject.optString("number");
                    if (mAbstractTwOneLoginListener!=null){
                        mAbstractTwOneLoginListener.onPreGetTokenSuccess(number,shouldRequestToken);

                    }
                } else {
                    if (mAbstractTwOneLoginListener!=null){
                        // error_data comes from the optional metadata object; without it an empty
                        // string is reported.
                        JSONObject metaDataBean = jsonObject.optJSONObject("metadata");
                        String errorData = metaDataBean != null ? metaDataBean.optString("error_data") : "";
                        mAbstractTwOneLoginListener.onPreGetTokenFail(status,errorData);
                    }
                }
            }
        });
    }


    /**
     * 覆盖自定义布局
     */
    private void initCustomView(Activity activity,float heightRadio,boolean hideRegister){
        /**
         * 覆盖Logo布局
         */

        int logoLayoutId = addRInfo(activity,"layout","eltator_dialog_one_key_logo");

        // Inflated with no parent, so its layout params are set explicitly below.
        RelativeLayout logoView = (RelativeLayout) activity.getLayoutInflater().inflate(logoLayoutId,null);

        // The H5GAME_ISTANWANLOGO meta-data flag decides whether the top bar stays visible; if the
        // flag is absent, the bar is hidden.
        boolean twanlogo = getBooleanFromMateData(activity,"H5GAME_ISTANWANLOGO");

        if(!twanlogo){
            int topbarId = addRInfo(activity,"id","eltator_logo_topbar");
           logoView.findViewById(topbarId).setVisibility(View.GONE);
        }

        // Width -1 is MATCH_PARENT; height is 65 dp scaled by heightRadio, e.g. 0.99 gives 64.35
        // dp, then converted to px.
        RelativeLayout.LayoutParams logoLayoutParam = new RelativeLayout.LayoutParams(-1,dip2px(activity,65*heightRadio));
        logoLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        logoView.setLayoutParams(logoLayoutParam);
        AuthRegisterViewConfig logoConfig = new AuthRegisterViewConfig.Builder()
                .setView(logoView)
                .setRootViewId(0)
                .build();
        // Registered under the key viewLogo; the register overlay below uses orderLogin.
        OneLoginHelper.with().addOneLoginRegisterViewConfig("viewLogo",logoConfig);


        int customLayoutId = addRInfo(activity,"layout","eltator_dialog_one_key_custom");

        RelativeLayout registerLayout = (RelativeLayout) activity.getLayoutInflater().inflate(customLayoutId,null);
        RelativeLayout.LayoutParams registerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin of 274 dp times heightRadio keeps the overlay aligned with the scaled theme
        // positions set in requestToken.
        registerParams.setMargins(0,dip2px(activity,274*heightRadio),0,0);
        registerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        registerLayout.setLayoutParams(registerParams);

        // Hiding drops the register entry and its divider; account login stays.
        if(hideRegister){
            registerLayout.findViewById(addRInfo(activity,"id","eltator_one_register_parent")).setVisibility(View.GONE);
            registerLayout.findViewById(addRInfo(activity,"id","center_line")).setVisibility(View.GONE);
        }

        registerLayout.findViewById(addRInfo(activity,"id","eltator_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the auth page before handing off to account login.
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.gotoAccountLogin();


                }
            }
        });

        registerLayout.findViewById(addRInfo(activity,"id","eltator_one_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as account login: dismiss, then notify gotoRegister.
                OneLoginHelper.with().dismissAuthActivity();
                if (mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.gotoRegister();


                }
            }
        });



        AuthRegisterViewConfig quickRegisterConfig = new AuthRegisterViewConfig.Builder()
                .setView(registerLayout)
                .setRootViewId(0)
                .build();
        OneLoginHelper.with().addOneLoginRegisterViewConfig("orderLogin",quickRegisterConfig);


    }


    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    public  int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating to round to the nearest pixel; e.g. 65 dp at density 2.75 is
        // 178.75 + 0.5 = 179.25, giving 179 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dpi(Context context,float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Subtracts 0.5, then truncates; e.g. 864 px at density 3 gives 863.5 / 3 = 287.83, so 287
        // dp.
        return  (int)((pxValue - 0.5f)/scale);
    }

    public void requestToken(Activity activity,boolean hideRegster){
        // Overload that supplies a fixed privacy-terms URL.
        requestToken(activity,"http://www.privacy-terms.example/app/xieyi.html",hideRegster);
    }


    /**
     * 拉取授权
     */
    public void requestToken(final Activity activity,String privacyUrl,boolean hideRegster) {

        // Two guards report negative statuses: -1 when SDK init has not succeeded, -2 when the
        // pre-fetched number has expired.
        if (!OneLoginHelper.with().isInitSuccess()) {
            if (mAbstractTwOneLoginListener!=null){
                mAbstractTwOneLoginListener.onRequestTokenFail(-1,"初始化失败");
            }
            return;
        }

        if (!OneLoginHelper.with().isPreGetTokenResultValidate()){
            if (mAbstractTwOneLoginListener!=null){
                mAbstractTwOneLoginListener.onRequestTokenFail(-2,"预取号已过期");
            }
            // An expired pre-fetch is renewed with shouldRequestToken true, so the listener's
            // onPreGetTokenSuccess can call requestToken again.
            preGetToken(true);
            return;
        }

        /**
         * 按屏幕方向计算弹窗尺寸(dp)
         */
        int dialogWidth = 0;
        int dialogHeight = 0;
        Configuration cfg = activity.getResources().getConfiguration();

        // Both dialog sides come from the same screen edge, width in portrait and height in
        // landscape: 80% for width and 83% for height, converted to dp. E.g. portrait 1080 px wide
        // at density 3 gives 287 dp by 298 dp.
        if (cfg.orientation==Configuration.ORIENTATION_PORTRAIT){
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            //将像素转成dp
             dialogWidth = px2dpi(activity,(float) (dm.widthPixels*0.8));
             dialogHeight=px2dpi(activity,(float) (dm.widthPixels*0.83));
        }else {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            //将像素转成dp
             dialogWidth = px2dpi(activity,(float) (dm.heightPixels*0.8));
            dialogHeight=px2dpi(activity,(float) (dm.heightPixels*0.83));
        }

        // Ratios against a 290 x 300 dp reference layout; the sizes and offsets below scale by
        // them, e.g. 287/290 ≈ 0.99 and 298/300 ≈ 0.993.
        float widthRadio = dialogWidth/290.0f;
        float heightRadio = dialogHeight/300.0f;


        Log.e("eltator","一键登录弹窗 dialogWidth = "+dialogWidth +" dialogHeight = "+dialogHeight+
                "widthRadio = "+widthRadio+"  heightRadio = "+heightRadio

        );
        /**
         * 覆盖自定义UI
         */
        initCustomView(activity,heightRadio,hideRegster);

        // Takes the computed dialog width and height as given, multiplies vertical offsets by
        // heightRadio and button and privacy widths by widthRadio; e.g. the login button is 230 dp
        // times widthRadio wide, at 145 dp times heightRadio from the top.
        OneLoginThemeConfig config = new OneLoginThemeConfig.Builder()

                /**
                 * 弹窗样式配置
                 */
                .setDialogTheme(true,dialogWidth,dialogHeight,0,0,false,false)

                .setAuthBGImgPath("eltator_one_login_bg")
                /**
                 * 导航栏配置
                 */
                .setAuthNavLayout(Color.parseColor("#00000000"),70,true,true)
                /**
                 * logo
                 */
                .setLogoImgView("eltator_logo_bar",dialogWidth,70,true,0,0,0)
                /**
                 * 号码栏
                 */
                .setNumberView(Color.parseColor("#333333"),22,(int)(80*heightRadio),0,0)
                /**
                 * slogan栏
                 */
                .setSloganView(Color.parseColor("#D2D2D2"),10,(int) (112*heightRadio),0,0)
                /**
                 * 一键登录按钮
                 */
                .setLogBtnLayout("eltator_shape_all_round",(int)(230f*widthRadio),(int)(36f*heightRadio),(int) (145*heightRadio),0,0)
                .setLogBtnTextView("本机号码一键登录",Color.parseColor("#FFFFFF"),15)
                /**
                 * 切换按钮，可以替换为其它登陆方式。依自己业务而定
                 */
                .setSwitchView("其他手机号码登录",Color.parseColor(getBooleanFromMateData(activity,"H5GAME_ISTANWANLOGO")?"#ffcb1a":"#f96252"),15,false,(int) (195*heightRadio),0,0)
                .setSwitchViewLayout("eltator_shape_border_round",(int)(230f*widthRadio),(int)(36f*heightRadio))
                /**
                 *  协议栏
                 *  协议的check框
                 */
                .setPrivacyLayout((int)(265f*widthRadio),(int) (242*heightRadio),0,0,true)
                .setPrivacyCheckBox("eltator_checkbox_gray_false","eltator_checkbox_gray_true",true,9,9)
                /**
                 * 协议栏文字颜色
                 */
                .setPrivacyClauseView(Color.parseColor("#CCCCCC"),Color.parseColor("#FFA444"),10)
                /**
                 *
                 * 设置协议前的字体
                 */
                .setPrivacyTextView("我已阅读并同意","和","","")
                /**
                 *
                 * 设置协议的字体
                 */
                .setPrivacyClauseText("用户协议及隐私政策",privacyUrl,"","","","")
                .build();

        // Opens the auth page; the listener below maps each SDK event to the matching
        // AbstractTwOneLoginListener call.
        OneLoginHelper.with().requestToken(config, new AbstractOneLoginListener() {


            @Override
            public void onAuthActivityCreate(Activity activity) {
                super.onAuthActivityCreate(activity);
                //授权页全屏显示
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // The listener is notified only after the window has been made fullscreen.
                if(mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.onAuthActivityCreate();
                }
            }



            /**
             * 回调授权页面back按钮点击结果
             */
            @Override
            public void onBackButtonClick() {
                super.onBackButtonClick();
                //关闭授权页面
                OneLoginHelper.with().dismissAuthActivity();
                // Back, like the switch button, leads to gotoOrderPhoneLogin after the page is
                // dismissed.
                if(mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                }
            }

            /**
             * 切换登录方式的回调
             */
            @Override
            public void onSwitchButtonClick() {
                super.onSwitchButtonClick();
                //关闭授权页面
                OneLoginHelper.with().dismissAuthActivity();
                if(mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.gotoOrderPhoneLogin();
                }
            }

            /**
             * 返回登录token
             */
            @Override
            public void onResult(JSONObject jsonObject) {
                // The auth page is closed on every result, success or failure.
                OneLoginHelper.with().dismissAuthActivity();

                int status = jsonObject.optInt("status");
                if (status!=200){
                    if (mAbstractTwOneLoginListener!=null){
                        // Failures pass the SDK status with empty error text.
                        mAbstractTwOneLoginListener.onRequestTokenFail(status,"");
                    }
                    return;
                }
                //请求token成功
                String processId=jsonObject.optString("process_id");
                // Missing fields become empty strings through optString.
                String token=jsonObject.optString("token");
                String authcode=jsonObject.optString("authcode");
                if (mAbstractTwOneLoginListener!=null){
                    mAbstractTwOneLoginListener.onRequestTokenSuccess(processId,token,authcode);
                }
            }
        });
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener mAbstractTwOneLoginListener) {
        // Can be set at any time; callbacks read the field when they fire, so the latest listener
        // receives them.
        this.mAbstractTwOneLoginListener = mAbstractTwOneLoginListener;
    }

}
