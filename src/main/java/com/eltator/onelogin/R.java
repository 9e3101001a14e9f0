package com.eltator.onelogin;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int eltator_one_key_anim_enter = 2130771983;
        public static final int eltator_one_key_anim_exit = 2130771984;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int gt_one_login_bg = 2131099732;
        public static final int gt_one_login_btn_normal = 2131099733;
        public static final int gt_one_login_checked = 2131099734;
        public static final int gt_one_login_ic_chevron_left_black = 2131099735;
        public static final int gt_one_login_logo = 2131099736;
        public static final int gt_one_login_unchecked = 2131099737;
        public static final int eltator_bg_topbar = 2131099761;
        public static final int eltator_checkbox_gray_false = 2131099783;
        public static final int eltator_checkbox_gray_true = 2131099784;
        public static final int eltator_logo_bar = 2131099871;
        public static final int eltator_logo_topbar = 2131099872;
        public static final int eltator_one_login_bg = 2131099881;
        public static final int eltator_onelogin_account = 2131099882;
        public static final int eltator_onelogin_phone = 2131099883;
        public static final int eltator_shape_all_round = 2131099957;
        public static final int eltator_shape_border_round = 2131099959;
        public static final int umcsdk_load_dot_white = 2131100009;
    }

    public static final class id {
        private id() {
        }

        public static final int center_line = 2131165232;
        public static final int gt_one_login_bg_layout = 2131165273;
        public static final int gt_one_login_check = 2131165274;
        public static final int gt_one_login_login_tv = 2131165275;
        public static final int gt_one_login_logo = 2131165276;
        public static final int gt_one_login_main_layout = 2131165277;
        public static final int gt_one_login_nav_iv = 2131165278;
        public static final int gt_one_login_nav_layout = 2131165279;
        public static final int gt_one_login_nav_title = 2131165280;
        public static final int gt_one_login_number_tv = 2131165281;
        public static final int gt_one_login_param_tv = 2131165282;
        public static final int gt_one_login_privacy_ll = 2131165283;
        public static final int gt_one_login_submit_gif = 2131165284;
        public static final int gt_one_login_submit_iv = 2131165285;
        public static final int gt_one_login_submit_layout = 2131165286;
        public static final int gt_one_login_submit_tv = 2131165287;
        public static final int gt_one_login_switch_layout = 2131165288;
        public static final int gt_one_login_switch_tv = 2131165289;
        public static final int gt_one_login_web = 2131165290;
        public static final int gt_one_login_web_bg_layout = 2131165291;
        public static final int gt_one_login_web_nav_layout = 2131165292;
        public static final int eltator_account_login = 2131165391;
        public static final int eltator_logo_topbar = 2131165539;
        public static final int eltator_one_register = 2131165551;
        public static final int eltator_one_register_parent = 2131165552;
    }

    public static final class layout {
        private layout() {
        }

        public static final int gt_activity_one_login = 2131296286;
        public static final int gt_activity_one_login_web = 2131296287;
        public static final int gt_one_login_nav = 2131296288;
        public static final int eltator_dialog_one_key_custom = 2131296332;
        public static final int eltator_dialog_one_key_logo = 2131296333;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131427358;
    }

    public static final class style {
        private style() {
        }

        public static final int GtOneLoginTheme = 2131493022;
        public static final int one_login_animation_theme = 2131493208;
        public static final int eltator_one_login_animation_theme = 2131493217;
        public static final int eltator_one_login_dialog_anim = 2131493218;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131623936;
    }
}
