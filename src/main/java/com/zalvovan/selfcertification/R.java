package com.zalvovan.selfcertification;

public final class R {

    private R() {
        super();
    }

    public static final class attr {

        public static final int buttonSize = 2130968684;
        public static final int circleCrop = 2130968726;
        public static final int colorScheme = 2130968757;
        public static final int imageAspectRatio = 2130968942;
        public static final int imageAspectRatioAdjust = 2130968943;
        public static final int scopeUris = 2130969110;

        private attr() {
            super();
        }
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131099710;
        public static final int common_google_signin_btn_text_dark_default = 2131099711;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099712;
        public static final int common_google_signin_btn_text_dark_focused = 2131099713;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099714;
        public static final int common_google_signin_btn_text_light = 2131099715;
        public static final int common_google_signin_btn_text_light_default = 2131099716;
        public static final int common_google_signin_btn_text_light_disabled = 2131099717;
        public static final int common_google_signin_btn_text_light_focused = 2131099718;
        public static final int common_google_signin_btn_text_light_pressed = 2131099719;

        private color() {
            super();
        }
    }

    public static final class dimen {

        public static final int nm_selfcert_gnb_button_height = 2131165579;
        public static final int nm_selfcert_gnb_button_width = 2131165580;
        public static final int nm_selfcert_gnb_height = 2131165581;
        public static final int uiview_gnb_height = 2131165652;
        public static final int uiview_gnb_left_button_width = 2131165653;
        public static final int uiview_gnb_right_button_width = 2131165654;

        private dimen() {
            super();
        }
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2131230855;
        public static final int common_google_signin_btn_icon_dark = 2131230856;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230857;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230858;
        public static final int common_google_signin_btn_icon_light = 2131230861;
        public static final int common_google_signin_btn_icon_light_focused = 2131230862;
        public static final int common_google_signin_btn_icon_light_normal = 2131230863;
        public static final int common_google_signin_btn_text_dark = 2131230865;
        public static final int common_google_signin_btn_text_dark_focused = 2131230866;
        public static final int common_google_signin_btn_text_dark_normal = 2131230867;
        public static final int common_google_signin_btn_text_light = 2131230870;
        public static final int common_google_signin_btn_text_light_focused = 2131230871;
        public static final int common_google_signin_btn_text_light_normal = 2131230872;
        public static final int ic_plusone_medium_off_client = 2131230919;
        public static final int ic_plusone_small_off_client = 2131230920;
        public static final int ic_plusone_standard_off_client = 2131230921;
        public static final int ic_plusone_tall_off_client = 2131230922;
        public static final int nm_dialog_background = 2131231071;
        public static final int nm_dialog_left_button = 2131231072;
        public static final int nm_dialog_right_button = 2131231073;
        public static final int nm_network_error_character = 2131231102;
        public static final int nm_progress = 2131231130;
        public static final int nm_promotion_checkbox = 2131231131;
        public static final int nm_promotion_checkbox_checked = 2131231132;
        public static final int nm_promotion_checkbox_drawable = 2131231133;
        public static final int nm_promotion_close_button = 2131231134;
        public static final int nm_promotion_close_button_drawable = 2131231135;
        public static final int nm_promotion_close_button_pressed = 2131231136;
        public static final int nm_promotion_progressbar = 2131231137;
        public static final int nm_promotion_progressbar_1 = 2131231138;
        public static final int nm_promotion_progressbar_2 = 2131231139;
        public static final int nm_promotion_progressbar_3 = 2131231140;
        public static final int nm_promotion_progressbar_4 = 2131231141;
        public static final int nm_promotion_title_background = 2131231142;
        public static final int nm_selfcert_back_button = 2131231145;
        public static final int nm_selfcert_close_button = 2131231146;

        private drawable() {
            super();
        }
    }

    public static final class id {

        public static final int adjust_height = 2131296320;
        public static final int adjust_width = 2131296321;
        public static final int auto = 2131296328;
        public static final int dark = 2131296393;
        public static final int dialog_left_button = 2131296406;
        public static final int dialog_message_text = 2131296409;
        public static final int dialog_right_button = 2131296411;
        public static final int icon_only = 2131296446;
        public static final int light = 2131296460;
        public static final int nm_push_content = 2131296642;
        public static final int nm_push_content_image = 2131296643;
        public static final int nm_push_content_layout = 2131296644;
        public static final int nm_push_custom_notification = 2131296645;
        public static final int nm_push_icon_image = 2131296646;
        public static final int nm_push_time = 2131296647;
        public static final int nm_push_title = 2131296648;
        public static final int nm_selfcert_stroke_view = 2131296656;
        public static final int nm_selfcert_view_close = 2131296657;
        public static final int nm_selfcert_view_error_layout = 2131296658;
        public static final int nm_selfcert_view_progressbar = 2131296659;
        public static final int nm_selfcert_view_title = 2131296660;
        public static final int nm_selfcert_view_webview = 2131296661;
        public static final int none = 2131296721;
        public static final int standard = 2131296791;
        public static final int wide = 2131296860;

        private id() {
            super();
        }
    }

    public static final class integer {

        public static final int google_play_services_version = 2131361800;

        private integer() {
            super();
        }
    }

    public static final class layout {

        public static final int nm_confirm_dialog_no_titlebar = 2131492957;
        public static final int nm_network_error = 2131492978;
        public static final int nm_push_custom_notification_folded_view = 2131492981;
        public static final int nm_push_custom_notification_unfolded_image_view = 2131492982;
        public static final int nm_push_custom_notification_unfolded_text_view = 2131492983;
        public static final int nm_selfcert_view = 2131492984;

        private layout() {
            super();
        }
    }

    public static final class string {

        public static final int common_google_play_services_enable_button = 2131689549;
        public static final int common_google_play_services_enable_text = 2131689550;
        public static final int common_google_play_services_enable_title = 2131689551;
        public static final int common_google_play_services_install_button = 2131689552;
        public static final int common_google_play_services_install_title = 2131689554;
        public static final int common_google_play_services_notification_ticker = 2131689556;
        public static final int common_google_play_services_unknown_issue = 2131689557;
        public static final int common_google_play_services_unsupported_text = 2131689558;
        public static final int common_google_play_services_update_button = 2131689559;
        public static final int common_google_play_services_update_text = 2131689560;
        public static final int common_google_play_services_update_title = 2131689561;
        public static final int common_google_play_services_updating_text = 2131689562;
        public static final int common_google_play_services_wear_update_text = 2131689563;
        public static final int common_open_on_phone = 2131689564;
        public static final int common_signin_button_text = 2131689565;
        public static final int common_signin_button_text_long = 2131689566;
        public static final int nm_failed_to_purchase = 2131689674;
        public static final int nm_promotion_not_show_today = 2131689687;
        public static final int nm_promotion_unexpected_error = 2131689688;
        public static final int nm_uiview_download_game_cancle = 2131689707;
        public static final int nm_uiview_download_game_confirm = 2131689708;
        public static final int nm_uiview_download_game_desc = 2131689709;
        public static final int nm_uiview_network_error = 2131689710;
        public static final int nm_uiview_ok = 2131689711;
        public static final int nm_uiview_start_game_cancle = 2131689712;
        public static final int nm_uiview_start_game_confirm = 2131689713;
        public static final int nm_uiview_start_game_desc = 2131689714;
        public static final int push_close = 2131689739;
        public static final int push_run = 2131689740;

        private string() {
            super();
        }
    }

    public static final class styleable {

        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] LoadingImageView = new int[] {
                2130968726,
                2130968942,
                2130968943
        };
        public static final int[] SignInButton = new int[] {
                2130968684,
                2130968757,
                2130969110
        };

        private styleable() {
            super();
        }
    }
}
