/*
 * Callback that TwAccountDialog calls after its logout has run and it has closed.
 */
package com.eltator.gamesdk.dialog.callback;

/**
 * 注销回调：账号弹窗注销登录后通知打开它的界面（如关闭悬浮球菜单）
 */
public interface LogOutListern {
    void logOut();
}
