/*
 * Page dialog that shows the giftBag page with the eltator_float_gift string as its title.
 */
package com.eltator.gamesdk.dialog;

/**
 * 礼包弹窗：登录用户的礼包页面
 */
public class TwGiftBagDialog extends TwSdkPageDialog {

    @Override
    protected String getTitleName() {
        return "eltator_float_gift";
    }

    @Override
    protected String getPageDo() {
        return "giftBag";
    }
}
