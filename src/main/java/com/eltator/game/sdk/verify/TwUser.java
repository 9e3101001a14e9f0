/*
 * Value object for the logged-in player; TwAPI.requestLogin builds it from the onekey_login
 * answer, and TWSDK holds it until logout.
 */
package com.eltator.game.sdk.verify;

/**
 * 登录的用户
 */
public class TwUser {
    private String userID;
    private String username;
    /**
     * Holds the server's session id, not the one-tap login token.
     */
    private String token;
    private String currDomain; // 进游戏页面的域名
    /**
     * May be null when the login answer carries no float_window_config.
     */
    private FloatWindowConfig float_window_config;

    public TwUser(String userID, String username, String token) {
        this.userID = userID;
        this.username = username;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getCurrDomain() {
        return currDomain;
    }

    public void setCurrDomain(String currDomain) {
        this.currDomain = currDomain;
    }

    public FloatWindowConfig getFloat_window_config() {
        return float_window_config;
    }

    public void setFloat_window_config(FloatWindowConfig float_window_config) {
        this.float_window_config = float_window_config;
    }

    /**
     * 悬浮窗菜单的配置：1 显示，其它隐藏
     */
    public static class FloatWindowConfig {
        private int gift_bag;
        private int customer;

        public FloatWindowConfig() {
        }

        public int getGift_bag() {
            return gift_bag;
        }

        public int getCustomer() {
            return customer;
        }
    }
}
