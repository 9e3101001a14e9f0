/*
 * Stand-in for the Geetest OneLogin SDK's page theme (not the real SDK, which is not served here): the
 * setters com.eltator.onelogin.TwOneLoginHelper calls. Sizes and offsets are dp (text sizes sp), images are
 * drawable names; elements sit centred at their offset from the top of the page. The stand-in's page uses
 * what is kept here; the other values are taken and left unused.
 */
package com.geetest.onelogin.config;

public class OneLoginThemeConfig {

    public boolean dialog;
    public int dialogWidth, dialogHeight;
    public String bgImage;
    public int navColor, navHeight;
    public String logoImage;
    public int logoWidth, logoHeight, logoOffsetY;
    public boolean logoHidden;
    public int numberColor, numberSize, numberOffsetY;
    public int sloganColor, sloganSize, sloganOffsetY;
    public String loginBtnImage, loginText;
    public int loginBtnWidth, loginBtnHeight, loginBtnOffsetY, loginTextColor, loginTextSize;
    public String switchText, switchImage;
    public int switchColor, switchSize, switchOffsetY, switchWidth, switchHeight;
    public boolean switchHidden;
    public int privacyWidth, privacyOffsetY;
    public String uncheckedImage, checkedImage;
    public boolean privacyChecked;
    public int checkWidth, checkHeight;
    public int privacyColor, clauseColor, privacySize;
    public String textBefore, textAnd1, textAnd2, textAfter;
    public String[] clauseNames = new String[0], clauseUrls = new String[0];

    public static class Builder {
        private final OneLoginThemeConfig c = new OneLoginThemeConfig();

        public Builder setDialogTheme(boolean isDialog, int width, int height, int x, int y,
                                      boolean isBottom, boolean isWebDialog) {
            c.dialog = isDialog;
            c.dialogWidth = width;
            c.dialogHeight = height;
            return this;
        }

        public Builder setAuthBGImgPath(String image) {
            c.bgImage = image;
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean transparent, boolean hidden) {
            c.navColor = color;
            c.navHeight = height;
            return this;
        }

        public Builder setLogoImgView(String image, int width, int height, boolean hidden,
                                      int offsetY, int offsetYBottom, int offsetX) {
            c.logoImage = image;
            c.logoWidth = width;
            c.logoHeight = height;
            c.logoHidden = hidden;
            c.logoOffsetY = offsetY;
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetYBottom, int offsetX) {
            c.numberColor = color;
            c.numberSize = size;
            c.numberOffsetY = offsetY;
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetYBottom, int offsetX) {
            c.sloganColor = color;
            c.sloganSize = size;
            c.sloganOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnLayout(String image, int width, int height, int offsetY,
                                       int offsetYBottom, int offsetX) {
            c.loginBtnImage = image;
            c.loginBtnWidth = width;
            c.loginBtnHeight = height;
            c.loginBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            c.loginText = text;
            c.loginTextColor = color;
            c.loginTextSize = size;
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden,
                                     int offsetY, int offsetYBottom, int offsetX) {
            c.switchText = text;
            c.switchColor = color;
            c.switchSize = size;
            c.switchHidden = hidden;
            c.switchOffsetY = offsetY;
            return this;
        }

        public Builder setSwitchViewLayout(String image, int width, int height) {
            c.switchImage = image;
            c.switchWidth = width;
            c.switchHeight = height;
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetYBottom, int offsetX, boolean flag) {
            c.privacyWidth = width;
            c.privacyOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height) {
            c.uncheckedImage = unchecked;
            c.checkedImage = checked;
            c.privacyChecked = isChecked;
            c.checkWidth = width;
            c.checkHeight = height;
            return this;
        }

        public Builder setPrivacyClauseView(int color, int clauseColor, int size) {
            c.privacyColor = color;
            c.clauseColor = clauseColor;
            c.privacySize = size;
            return this;
        }

        public Builder setPrivacyTextView(String before, String and1, String and2, String after) {
            c.textBefore = before;
            c.textAnd1 = and1;
            c.textAnd2 = and2;
            c.textAfter = after;
            return this;
        }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2,
                                            String name3, String url3) {
            c.clauseNames = new String[]{name1, name2, name3};
            c.clauseUrls = new String[]{url1, url2, url3};
            return this;
        }

        public OneLoginThemeConfig build() {
            return c;
        }
    }
}
