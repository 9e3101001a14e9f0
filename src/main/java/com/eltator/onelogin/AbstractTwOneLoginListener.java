/*
 * Callback base for the one-tap login flow: every hook has an empty body, so subclasses override
 * only the events they need; TwOneLoginHelper invokes them.
 */
package com.eltator.onelogin;

/**
 * 登录回调
 */
public abstract class AbstractTwOneLoginListener {



    /**
     * 跳转到手机号登录
     */
    public void gotoOrderPhoneLogin(){

    }

    /**
     * 跳转到账号登录
     */
    public void gotoAccountLogin(){

    }

    /**
     * 跳到注册
     */
    public void gotoRegister(){

    }

    /**
     * Called after the auth page opens and is set fullscreen.
     */
    public void onAuthActivityCreate(){}

    /**
     * 预取号成功
     */
    public void onPreGetTokenSuccess(String number,boolean shouldRequestToken){

    }

    /**
     * 预取号失败
     */
    public void onPreGetTokenFail(int status,String error_data){

    }

    /**
     * 获取token成功
     */
    public void onRequestTokenSuccess(String processId,String token,String authCode){

    }

    /**
     * 获取token失败
     */
    public void onRequestTokenFail(int status,String errorData){

    }

}
