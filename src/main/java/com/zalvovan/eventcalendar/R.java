package com.zalvovan.eventcalendar;

public final class R
{
  private R()
  {
  }
  
  public static final class attr
  {
    public static final int buttonSize = 2130968684;
    public static final int circleCrop = 2130968726;
    public static final int colorScheme = 2130968757;
    public static final int imageAspectRatio = 2130968942;
    public static final int imageAspectRatioAdjust = 2130968943;
    public static final int scopeUris = 2130969110;
    
    private attr() {}
  }
  
  public static final class color
  {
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
    public static final int common_transparent = 2131099721;
    public static final int eventcalendar_list_content_takeit_color = 2131099766;
    public static final int eventcalendar_list_text_color1 = 2131099767;
    public static final int eventcalendar_list_text_color2 = 2131099768;
    
    private color() {}
  }
  
  public static final class dimen
  {
    public static final int ec_content_button_height = 2131165341;
    public static final int ec_content_button_marginBottom = 2131165342;
    public static final int ec_content_button_marginTop = 2131165343;
    public static final int ec_content_button_width = 2131165344;
    public static final int ec_content_rewarditem_button_height = 2131165345;
    public static final int ec_content_rewarditem_button_width = 2131165346;
    public static final int ec_list_item_image_size = 2131165347;
    public static final int ec_list_item_size = 2131165348;
    public static final int uiview_gnb_height = 2131165652;
    public static final int uiview_gnb_left_button_width = 2131165653;
    public static final int uiview_gnb_right_button_width = 2131165654;
    
    private dimen() {}
  }
  
  public static final class drawable
  {
    public static final int attendance_title = 2131230813;
    public static final int close_btn = 2131230824;
    public static final int common_check_today = 2131230844;
    public static final int common_check_today_00 = 2131230845;
    public static final int common_check_today_01 = 2131230846;
    public static final int common_check_today_02 = 2131230847;
    public static final int common_check_today_03 = 2131230848;
    public static final int common_check_today_04 = 2131230849;
    public static final int common_check_today_05 = 2131230850;
    public static final int common_check_today_06 = 2131230851;
    public static final int common_check_today_07 = 2131230852;
    public static final int common_close_icon = 2131230853;
    public static final int common_confirmation_btn = 2131230854;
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
    public static final int common_popup_bg = 2131230874;
    public static final int common_popup_btn = 2131230875;
    public static final int common_time_0 = 2131230876;
    public static final int common_time_1 = 2131230877;
    public static final int common_time_2 = 2131230878;
    public static final int common_time_3 = 2131230879;
    public static final int common_time_4 = 2131230880;
    public static final int common_time_5 = 2131230881;
    public static final int common_time_6 = 2131230882;
    public static final int common_time_7 = 2131230883;
    public static final int common_time_8 = 2131230884;
    public static final int common_time_9 = 2131230885;
    public static final int common_time_arrow = 2131230886;
    public static final int common_time_box = 2131230887;
    public static final int common_time_colon = 2131230888;
    public static final int detail_text_watch = 2131230895;
    public static final int detail_thumbnail_compensation = 2131230896;
    public static final int ec_claim_btn = 2131230897;
    public static final int ec_complete_btn = 2131230898;
    public static final int ec_content_bg = 2131230899;
    public static final int ec_join_btn = 2131230900;
    public static final int ec_list_bg = 2131230901;
    public static final int ec_list_event_tab = 2131230902;
    public static final int ec_no_content = 2131230903;
    public static final int ec_received_btn = 2131230904;
    public static final int ec_takeit_2_btn = 2131230905;
    public static final int ec_takeit_btn = 2131230906;
    public static final int eventcalendar_list_content_takeit = 2131230907;
    public static final int eventcalendar_list_image_stroke = 2131230908;
    public static final int eventcalendar_list_item_arrow = 2131230909;
    public static final int eventcalendar_list_item_bg = 2131230910;
    public static final int eventcalendar_list_item_watch = 2131230911;
    public static final int ic_plusone_medium_off_client = 2131230919;
    public static final int ic_plusone_small_off_client = 2131230920;
    public static final int ic_plusone_standard_off_client = 2131230921;
    public static final int ic_plusone_tall_off_client = 2131230922;
    public static final int keep_btn = 2131230923;
    public static final int keep_btn_timer = 2131230924;
    public static final int landscape_check_01_bg = 2131230925;
    public static final int landscape_check_01_past = 2131230926;
    public static final int landscape_check_02_bg = 2131230927;
    public static final int landscape_check_02_past = 2131230928;
    public static final int list_text_watch_nor = 2131230929;
    public static final int list_text_watch_sel = 2131230930;
    public static final int list_thumbnail_badge_end = 2131230931;
    public static final int list_thumbnail_badge_exclamationmark = 2131230932;
    public static final int list_thumbnail_badge_hot = 2131230933;
    public static final int list_thumbnail_badge_new = 2131230934;
    public static final int list_thumbnail_badge_scheduled = 2131230935;
    public static final int list_thumbnail_notice = 2131230936;
    public static final int list_thumbnail_other = 2131230937;
    public static final int list_thumbnail_quest = 2131230938;
    public static final int list_thumbnail_stroke = 2131230939;
    public static final int list_thumbnail_win = 2131230940;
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
    public static final int offer_package_text = 2131231207;
    public static final int offer_title = 2131231208;
    public static final int offer_withdrawal_text = 2131231209;
    public static final int portrait_check_01_bg = 2131231210;
    public static final int portrait_check_01_past = 2131231211;
    public static final int portrait_check_02_bg = 2131231212;
    public static final int portrait_check_02_past = 2131231213;
    public static final int portrait_check_03_bg = 2131231214;
    public static final int portrait_check_03_past = 2131231215;
    public static final int portrait_list_arrow_down_icon = 2131231216;
    public static final int portrait_list_arrow_up_icon = 2131231217;
    public static final int portrait_list_sel = 2131231218;
    public static final int portrait_list_sel_shadow = 2131231219;
    public static final int portrait_scroll_bar = 2131231220;
    public static final int portrait_title_line = 2131231221;
    public static final int slot_gold_0 = 2131231224;
    public static final int slot_gold_1 = 2131231225;
    public static final int slot_gold_2 = 2131231226;
    public static final int slot_gold_3 = 2131231227;
    public static final int slot_gold_4 = 2131231228;
    public static final int today_day = 2131231230;
    
    private drawable() {}
  }
  
  public static final class id
  {
    public static final int adjust_height = 2131296320;
    public static final int adjust_width = 2131296321;
    public static final int arrow = 2131296325;
    public static final int auto = 2131296328;
    public static final int badge = 2131296330;
    public static final int btn_received = 2131296340;
    public static final int btn_takeit = 2131296341;
    public static final int close = 2131296360;
    public static final int content1 = 2131296376;
    public static final int content_area = 2131296378;
    public static final int content_button = 2131296379;
    public static final int content_image = 2131296380;
    public static final int content_layout = 2131296381;
    public static final int content_line = 2131296382;
    public static final int content_summary = 2131296383;
    public static final int content_text = 2131296384;
    public static final int content_title = 2131296385;
    public static final int dark = 2131296393;
    public static final int dialog_left_button = 2131296406;
    public static final int dialog_message_text = 2131296409;
    public static final int dialog_right_button = 2131296411;
    public static final int empty_text = 2131296417;
    public static final int event_title_text = 2131296422;
    public static final int icon_only = 2131296446;
    public static final int image = 2131296448;
    public static final int image_frame = 2131296449;
    public static final int item_content = 2131296453;
    public static final int item_main = 2131296454;
    public static final int light = 2131296460;
    public static final int line = 2131296461;
    public static final int list = 2131296464;
    public static final int list_layout = 2131296467;
    public static final int no_content_area = 2131296719;
    public static final int no_list_layout = 2131296720;
    public static final int none = 2131296721;
    public static final int reward_button = 2131296742;
    public static final int reward_layout = 2131296743;
    public static final int standard = 2131296791;
    public static final int tab = 2131296798;
    public static final int text1 = 2131296818;
    public static final int text1_layout = 2131296819;
    public static final int text2 = 2131296820;
    public static final int text_layout = 2131296827;
    public static final int title_quest = 2131296837;
    public static final int title_reward = 2131296838;
    public static final int wide = 2131296860;
    
    private id() {}
  }
  
  public static final class integer
  {
    public static final int google_play_services_version = 2131361800;
    
    private integer() {}
  }
  
  public static final class layout
  {
    public static final int eventcalendar_popup = 2131492916;
    public static final int eventcalendar_popup_content_item = 2131492917;
    public static final int eventcalendar_popup_list_item = 2131492918;
    public static final int eventcalendar_popup_list_item_content = 2131492919;
    public static final int eventcalendar_popup_list_item_content_detail = 2131492920;
    public static final int eventcalendar_popup_list_item_main = 2131492921;
    public static final int nm_confirm_dialog_no_titlebar = 2131492957;
    public static final int nm_network_error = 2131492978;
    
    private layout() {}
  }
  
  public static final class string
  {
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
    public static final int event = 2131689578;
    public static final int event_popup_claim = 2131689579;
    public static final int event_popup_claim_all = 2131689580;
    public static final int event_popup_ended = 2131689581;
    public static final int event_popup_further_notice = 2131689582;
    public static final int event_popup_no_content = 2131689583;
    public static final int event_popup_no_event = 2131689584;
    public static final int event_popup_no_event_description = 2131689585;
    public static final int event_popup_remain_day = 2131689586;
    public static final int event_popup_remain_hour = 2131689587;
    public static final int event_popup_reward = 2131689588;
    public static final int event_popup_start_day = 2131689589;
    public static final int event_popup_start_hour = 2131689590;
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
    
    private string() {}
  }
  
  public static final class style
  {
    public static final int ColumbusDialog = 2131755235;
    public static final int EventCalendar_ContentButton = 2131755237;
    public static final int EventCalendar_ContentRewardButton = 2131755238;
    public static final int EventCalendar_ContentRewardItemButton = 2131755239;
    public static final int EventCalendar_ContentRewardItemButton_Received = 2131755240;
    public static final int EventCalendar_ContentRewardItemButton_Takeit = 2131755241;
    public static final int EventCalendar_ContentRewardTitle1 = 2131755242;
    public static final int EventCalendar_ContentRewardTitle2 = 2131755243;
    public static final int EventCalendar_ContentSummary = 2131755244;
    public static final int EventCalendar_ContentTitle = 2131755245;
    public static final int EventCalendar_ListSummary = 2131755246;
    public static final int EventCalendar_ListTitle = 2131755247;
    
    private style() {}
  }
  
  public static final class styleable
  {
    public static final int[] LoadingImageView = { 2130968726, 2130968942, 2130968943 };
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] SignInButton = { 2130968684, 2130968757, 2130969110 };
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    
    private styleable() {}
  }
}
