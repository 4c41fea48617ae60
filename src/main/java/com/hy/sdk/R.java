package com.hy.sdk;

public final class R {

    private R() {}

    public static final class anim {
        public static int slide_in_right = 2130772008;
        public static int slide_up_fade_out = 2130772009;

        private anim() {}
    }

    public static final class color {
        public static int hy_loading_solid_color = 2131099806;
        public static int link_text_color = 2131099833;

        private color() {}
    }

    public static final class dimen {
        public static int hy_size_110 = 2131165400;
        public static int hy_size_12 = 2131165401;
        public static int hy_size_46 = 2131165402;
        public static int hy_size_8 = 2131165403;

        private dimen() {}
    }

    public static final class drawable {
        public static int add_account_style = 2131230843;
        public static int btn_account_bg = 2131230980;
        public static int btn_cancel_bg = 2131230981;
        public static int btn_dropdown_menu = 2131230986;
        public static int btn_login_bg = 2131230987;

        public static int check_bg = 2131230992;    public static int checkbox_selector = 2131230993;
        public static int checkbox_style = 2131230994;
        public static int dialog_bg = 2131231042;
        public static int dialog_bg2 = 2131231043;
        public static int edit_text_bg = 2131231044;

        public static int enter_game_bg = 2131231045;
        public static int hy_bg_account_list = 2131231048;   public static int hy_load = 2131231049;

        public static int hy_loading_anim = 2131231050;
        public static int hy_loading_bg = 2131231051;    public static int ic_add_account = 2131231081;
        public static int ic_apple = 2131231082;
        public static int ic_back = 2131231084;
        public static int ic_check = 2131231091;
        public static int ic_email = 2131231093;

        public static int ic_facebook = 2131231094;
        public static int ic_google = 2131231095;
        public static int ic_guest = 2131231096;
        public static int info_text_bg = 2131231108;
        public static int line = 2131231109;
        public static int line2 = 2131231110;
        public static int quick_login_bg = 2131231346;

        private drawable() {}
    }

    public static final class id {
        public static int account_list = 2131361840;

        public static int account_selector = 2131361841;      public static int btn_apple_login = 2131361964;
        public static int btn_back = 2131361965;
        public static int btn_bind = 2131361966;
        public static int btn_bind_account = 2131361967;
        public static int btn_bind_email = 2131361968;

        public static int btn_bind_facebook = 2131361969;
        public static int btn_bind_google = 2131361970;
        public static int btn_cancel = 2131361971;
        public static int btn_confirm = 2131361972;
        public static int btn_dropdown_menu = 2131361973;

        public static int btn_email_login = 2131361974;
        public static int btn_enter_game = 2131361975;
        public static int btn_facebook_login = 2131361976;
        public static int btn_google_login = 2131361977;        public static int btn_guest_login = 2131361978;

        public static int btn_login = 2131361979;
        public static int btn_logout = 2131361980;
        public static int btn_switch_account = 2131361981;
        public static int button_container = 2131361988;
        public static int buttons_container = 2131361989;
        public static int cb_agreement = 2131361992;
        public static int email_input_container = 2131362069;
        public static int et_confirm_password = 2131362077;        public static int et_email = 2131362078;

        public static int et_password = 2131362079;
        public static int fragment_container = 2131362109;
        public static int hy_page_wv = 2131362127;
        public static int iv_account_icon = 2131362190;
        public static int iv_account_type = 2131362191;
        public static int iv_apple = 2131362192;
        public static int iv_bg = 2131362193;
        public static int iv_email = 2131362194;
        public static int iv_facebook = 2131362195;        public static int iv_google = 2131362196;

        public static int iv_guest = 2131362197;
        public static int loading_bar = 2131362212;
        public static int loading_progressBar = 2131362213;


        public static int loading_state_tv = 2131362214;
        public static int login_title = 2131362216;
        public static int progress_bar = 2131362521;
        public static int title_bar = 2131362643;
        public static int toolbar = 2131362646;        public static int tv_account = 2131362658;

        public static int tv_current_account = 2131362659;
        public static int tv_forgot_password = 2131362660;
        public static int tv_message = 2131362661;
        public static int tv_register = 2131362662;
        public static int tv_status = 2131362663;
        public static int tv_title = 2131362664;
        public static int tv_to_login = 2131362665;

        public static int webview = 2131362681;

        private id() {}
    }

    public static final class layout {
        public static int dialog_login_container = 2131558467;
        public static int fragment_account_center = 2131558469;
        public static int fragment_bind_account = 2131558470;
        public static int fragment_bind_email = 2131558471;
        public static int fragment_email_login = 2131558472;        public static int fragment_forgot_password = 2131558473;
        public static int fragment_main_login = 2131558474;
        public static int fragment_message_dialog = 2131558475;
        public static int fragment_quick_login = 2131558476;
        public static int fragment_register = 2131558477;
        public static int fragment_webview = 2131558478;
        public static int hy_loading_layout = 2131558479;
        public static int hy_page = 2131558480;
        public static int item_account = 2131558496;

        private layout() {}
    }

    public static final class string {
        public static int account_center_title = 2131951644;
        public static int bind_account_title = 2131951716;
        public static int bind_email = 2131951717;        public static int bind_email_title = 2131951718;

        public static int bind_facebook = 2131951719;
        public static int bind_failed = 2131951720;
        public static int bind_google = 2131951721;
        public static int bind_success = 2131951722;
        public static int btn_back_to_login = 2131951729;
        public static int btn_bind = 2131951730;
        public static int btn_bind_account = 2131951731;        public static int btn_bind_confirm = 2131951732;
        public static int btn_cancel = 2131951733;
        public static int btn_confirm = 2131951734;
        public static int btn_enter_game = 2131951735;
        public static int btn_i_know = 2131951736;
        public static int btn_login = 2131951737;        public static int btn_logout = 2131951738;
        public static int btn_register = 2131951739;
        public static int btn_switch_account = 2131951740;
        public static int confirm_password_hint = 2131951797;
        public static int email_hint = 2131951820;
        public static int email_login_title = 2131951821;
        public static int email_tip = 2131951822;        public static int error_agree_protocol = 2131951824;

        public static int error_empty_email = 2131951825;
        public static int error_empty_password = 2131951826;
        public static int error_invalid_email = 2131951828;
        public static int error_login_deleted_account = 2131951829;
        public static int error_network = 2131951830;
        public static int error_password_length = 2131951831;
        public static int error_password_not_match = 2131951832;
        public static int error_server = 2131951833;
        public static int error_unknown = 2131951834;
        public static int error_use_login_deleted_account = 2131951835;
        public static int forgot_password = 2131951855;
        public static int forgot_password_title = 2131951856;
        public static int hy_bind_fail = 2131951864;
        public static int hy_bind_suc = 2131951865;
        public static int hy_confirm = 2131951866;
        public static int hy_confirm_msg = 2131951867;        public static int hy_confirm_title = 2131951868;

        public static int hy_drag_tip = 2131951869;
        public static int hy_loading = 2131951870;
        public static int hy_login_fail = 2131951871;
        public static int hy_login_suc = 2131951872;
        public static int hy_network_err = 2131951873;
        public static int hy_share_fail = 2131951874;
        public static int hy_share_suc = 2131951875;
        public static int hy_unbind_fail = 2131951876;
        public static int hy_unbind_suc = 2131951877;
        public static int loading_bind = 2131951892;
        public static int loading_login = 2131951893;        public static int loading_register = 2131951894;

        public static int login_agreement = 2131951895;
        public static int login_divider_text = 2131951896;
        public static int login_email = 2131951897;
        public static int login_guest = 2131951898;
        public static int login_title = 2131951899;
        public static int login_with_apple = 2131951900;
        public static int login_with_facebook = 2131951901;
        public static int login_with_google = 2131951902;
        public static int password_hint = 2131952056;

        public static int privacy_policy = 2131952063;
        public static int quick_login_title = 2131952065;
        public static int quick_login_welcome = 2131952066;
        public static int register_account = 2131952067;        public static int register_title = 2131952068;

        public static int reset_password_success = 2131952069;
        public static int to_login = 2131952084;
        public static int url_privacy_policy = 2131952208;
        public static int url_user_agreement = 2131952209;
        public static int user_agreement = 2131952210;

        private string() {}
    }
}
