/*
 * Page dialog that shows the customerService page with the eltator_float_customer_title string as
 * its title.
 */
package com.eltator.gamesdk.dialog;

/**
 * 客服弹窗：登录用户的联系客服页面
 */
public class TwContactCustomerServicesDialog extends TwSdkPageDialog {

    @Override
    protected String getTitleName() {
        return "eltator_float_customer_title";
    }

    @Override
    protected String getPageDo() {
        return "customerService";
    }
}
