package jp.co.calralio.milemobile;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorAccent = 0x7f06007d;

    public static int colorNotification = 0x7f06007e;

    public static int ic_tripmile_background = 0x7f060105;

    public static int theme_color = 0x7f06042a;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_assets_images_background_blue = 0x7f0800b3;

    public static int app_assets_images_capsule = 0x7f0800b4;

    public static int app_assets_images_capsule_disabled = 0x7f0800b5;

    public static int app_assets_images_charity_thanks = 0x7f0800b6;

    public static int app_assets_images_check = 0x7f0800b7;

    public static int app_assets_images_check_gray = 0x7f0800b8;

    public static int app_assets_images_coupon_barcode_error = 0x7f0800b9;

    public static int app_assets_images_couponad_banner_trimaadsdirect = 0x7f0800ba;

    public static int app_assets_images_couponad_invite_app = 0x7f0800bb;

    public static int app_assets_images_empty = 0x7f0800bc;

    public static int app_assets_images_exchange_lineup = 0x7f0800bd;

    public static int app_assets_images_footprints_2 = 0x7f0800be;

    public static int app_assets_images_fukidashi = 0x7f0800bf;

    public static int app_assets_images_gacha_medal = 0x7f0800c0;

    public static int app_assets_images_gacha_revenge_2bai = 0x7f0800c1;

    public static int app_assets_images_gacha_revenge_up = 0x7f0800c2;

    public static int app_assets_images_gacha_win10 = 0x7f0800c3;

    public static int app_assets_images_gacha_win100 = 0x7f0800c4;

    public static int app_assets_images_gacha_win1000 = 0x7f0800c5;

    public static int app_assets_images_gacha_win10000 = 0x7f0800c6;

    public static int app_assets_images_gacha_win100000 = 0x7f0800c7;

    public static int app_assets_images_game_icon_game = 0x7f0800c8;

    public static int app_assets_images_game_icon_quiz = 0x7f0800c9;

    public static int app_assets_images_game_title = 0x7f0800ca;

    public static int app_assets_images_gem = 0x7f0800cb;

    public static int app_assets_images_gem_disabled = 0x7f0800cc;

    public static int app_assets_images_icon_shop = 0x7f0800cd;

    public static int app_assets_images_image_failed = 0x7f0800ce;

    public static int app_assets_images_inbutton_15mile = 0x7f0800cf;

    public static int app_assets_images_inbutton_15mile_disabled = 0x7f0800d0;

    public static int app_assets_images_inbutton_60mile = 0x7f0800d1;

    public static int app_assets_images_inbutton_60mile_disabled = 0x7f0800d2;

    public static int app_assets_images_interstitial_announce = 0x7f0800d3;

    public static int app_assets_images_item_fire = 0x7f0800d4;

    public static int app_assets_images_item_skate = 0x7f0800d5;

    public static int app_assets_images_item_step5000 = 0x7f0800d6;

    public static int app_assets_images_label_getmile_label_getmile_100 = 0x7f0800d7;

    public static int app_assets_images_label_getmile_label_getmile_100disabled = 0x7f0800d8;

    public static int app_assets_images_label_getmile_label_getmile_15 = 0x7f0800d9;

    public static int app_assets_images_label_getmile_label_getmile_15disabled = 0x7f0800da;

    public static int app_assets_images_label_getmile_label_getmile_60 = 0x7f0800db;

    public static int app_assets_images_label_getmile_label_getmile_60disabled = 0x7f0800dc;

    public static int app_assets_images_label_getmile_label_getmile_65 = 0x7f0800dd;

    public static int app_assets_images_label_getmile_label_getmile_65disabled = 0x7f0800de;

    public static int app_assets_images_label_getmile_label_getmile_70 = 0x7f0800df;

    public static int app_assets_images_label_getmile_label_getmile_70disabled = 0x7f0800e0;

    public static int app_assets_images_label_getmile_label_getmile_80 = 0x7f0800e1;

    public static int app_assets_images_label_getmile_label_getmile_80disabled = 0x7f0800e2;

    public static int app_assets_images_label_getmile_label_getmile_90 = 0x7f0800e3;

    public static int app_assets_images_label_getmile_label_getmile_90disabled = 0x7f0800e4;

    public static int app_assets_images_log_intro = 0x7f0800e5;

    public static int app_assets_images_lose = 0x7f0800e6;

    public static int app_assets_images_medal = 0x7f0800e7;

    public static int app_assets_images_medal_disabled = 0x7f0800e8;

    public static int app_assets_images_mypage_button_linestamp = 0x7f0800e9;

    public static int app_assets_images_mypage_button_x = 0x7f0800ea;

    public static int app_assets_images_notloggedin = 0x7f0800eb;

    public static int app_assets_images_penguin = 0x7f0800ec;

    public static int app_assets_images_penguin_walk = 0x7f0800ed;

    public static int app_assets_images_pin_shop = 0x7f0800ee;

    public static int app_assets_images_quest_check = 0x7f0800ef;

    public static int app_assets_images_quest_check_gray = 0x7f0800f0;

    public static int app_assets_images_quest_complete = 0x7f0800f1;

    public static int app_assets_images_quest_finish = 0x7f0800f2;

    public static int app_assets_images_quest_guest = 0x7f0800f3;

    public static int app_assets_images_quest_icon = 0x7f0800f4;

    public static int app_assets_images_ranking_title = 0x7f0800f5;

    public static int app_assets_images_slot_info = 0x7f0800f6;

    public static int app_assets_images_slot_win1 = 0x7f0800f7;

    public static int app_assets_images_slot_win2 = 0x7f0800f8;

    public static int app_assets_images_slot_win3 = 0x7f0800f9;

    public static int app_assets_images_slot_win4 = 0x7f0800fa;

    public static int app_assets_images_social_icon_login_facebook = 0x7f0800fb;

    public static int app_assets_images_social_icon_login_google = 0x7f0800fc;

    public static int app_assets_images_social_icon_login_line = 0x7f0800fd;

    public static int app_assets_images_step_add = 0x7f0800fe;

    public static int app_assets_images_step_add2 = 0x7f0800ff;

    public static int app_assets_images_symbol_1 = 0x7f080100;

    public static int app_assets_images_symbol_2 = 0x7f080101;

    public static int app_assets_images_symbol_3 = 0x7f080102;

    public static int app_assets_images_symbol_4 = 0x7f080103;

    public static int app_assets_images_tabicons_active_tabicon_enquete = 0x7f080104;

    public static int app_assets_images_tabicons_active_tabicon_game = 0x7f080105;

    public static int app_assets_images_tabicons_active_tabicon_missiona = 0x7f080106;

    public static int app_assets_images_tabicons_active_tabicon_missionb = 0x7f080107;

    public static int app_assets_images_tabicons_active_tabicon_move = 0x7f080108;

    public static int app_assets_images_tabicons_active_tabicon_ranking = 0x7f080109;

    public static int app_assets_images_tabicons_active_tabicon_shopping = 0x7f08010a;

    public static int app_assets_images_tabicons_active_tabicon_step = 0x7f08010b;

    public static int app_assets_images_tabicons_inactive_tabicon_enquete_inactive = 0x7f08010c;

    public static int app_assets_images_tabicons_inactive_tabicon_game_inactive = 0x7f08010d;

    public static int app_assets_images_tabicons_inactive_tabicon_missiona_inactive = 0x7f08010e;

    public static int app_assets_images_tabicons_inactive_tabicon_missionb_inactive = 0x7f08010f;

    public static int app_assets_images_tabicons_inactive_tabicon_move_inactive = 0x7f080110;

    public static int app_assets_images_tabicons_inactive_tabicon_ranking_inactive = 0x7f080111;

    public static int app_assets_images_tabicons_inactive_tabicon_shopping_inactive = 0x7f080112;

    public static int app_assets_images_tabicons_inactive_tabicon_step_inactive = 0x7f080113;

    public static int app_assets_images_tabtext_tabtext_charity = 0x7f080114;

    public static int app_assets_images_tabtext_tabtext_clothes = 0x7f080115;

    public static int app_assets_images_tabtext_tabtext_dotmoney = 0x7f080116;

    public static int app_assets_images_tabtext_tabtext_giftee = 0x7f080117;

    public static int app_assets_images_tabtext_tabtext_inapp = 0x7f080118;

    public static int app_assets_images_tank_add = 0x7f080119;

    public static int app_assets_images_tank_empty = 0x7f08011a;

    public static int app_assets_images_tank_surface = 0x7f08011b;

    public static int app_assets_images_timeleft_frame_hosuu2 = 0x7f08011c;

    public static int app_assets_images_timeleft_frame_idou3 = 0x7f08011d;

    public static int app_assets_images_trimanews_logo = 0x7f08011e;

    public static int app_assets_images_trimaru_hosuu2 = 0x7f08011f;

    public static int app_assets_images_trimaru_idou3 = 0x7f080120;

    public static int app_assets_images_userrank_carousel_rank_beginner = 0x7f080121;

    public static int app_assets_images_userrank_carousel_rank_bronze = 0x7f080122;

    public static int app_assets_images_userrank_carousel_rank_gold = 0x7f080123;

    public static int app_assets_images_userrank_carousel_rank_login = 0x7f080124;

    public static int app_assets_images_userrank_carousel_rank_platinum = 0x7f080125;

    public static int app_assets_images_userrank_carousel_rank_silver = 0x7f080126;

    public static int app_assets_images_userrank_rank_banner_beginner = 0x7f080127;

    public static int app_assets_images_userrank_rank_banner_bronze = 0x7f080128;

    public static int app_assets_images_userrank_rank_banner_gold = 0x7f080129;

    public static int app_assets_images_userrank_rank_banner_platinum = 0x7f08012a;

    public static int app_assets_images_userrank_rank_banner_silver = 0x7f08012b;

    public static int app_assets_images_userrank_rank_current_title = 0x7f08012c;

    public static int app_assets_images_userrank_rank_nextweek_beginner = 0x7f08012d;

    public static int app_assets_images_userrank_rank_nextweek_bronze = 0x7f08012e;

    public static int app_assets_images_userrank_rank_nextweek_gold = 0x7f08012f;

    public static int app_assets_images_userrank_rank_nextweek_platinum = 0x7f080130;

    public static int app_assets_images_userrank_rank_nextweek_silver = 0x7f080131;

    public static int app_assets_images_userrank_rank_overview = 0x7f080132;

    public static int app_assets_images_walkthrough_1 = 0x7f080133;

    public static int app_assets_images_walkthrough_2 = 0x7f080134;

    public static int app_assets_images_walkthrough_3 = 0x7f080135;

    public static int app_assets_images_walkthrough_5 = 0x7f080136;

    public static int healthconnect_process_android = 0x7f08021d;

    public static int node_modules_reactnativecalendars_src_calendar_img_next = 0x7f080348;

    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 0x7f080349;

    public static int node_modules_reactnativecalendars_src_img_down = 0x7f08034a;

    public static int node_modules_reactnativecalendars_src_img_up = 0x7f08034b;

    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f08034c;

    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f08034d;

    public static int rn_edit_text_material = 0x7f08036b;

    public static int splash = 0x7f080384;

    public static int walkthrough_4_android = 0x7f08044c;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0b0057;

    public static int react_native_inspector_proxy_port = 0x7f0b0058;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 0x7f0d0085;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_tripmile = 0x7f100000;

    public static int ic_tripmile_foreground = 0x7f100001;

    public static int ic_tripmile_round = 0x7f100002;

    public static int icon_system = 0x7f100003;
  }

  public static final class string {
    private string() {}

    public static int FIREBASE_APP_CHECK_DEBUG_TOKEN_ANDROID = 0x7f130001;

    public static int FIREBASE_APP_CHECK_DEBUG_TOKEN_IOS = 0x7f130002;

    public static int app_name = 0x7f13005a;

    public static int channel_description_repro = 0x7f1300d4;

    public static int channel_id_local = 0x7f1300d5;

    public static int channel_id_repro = 0x7f1300d6;

    public static int channel_name_repro = 0x7f1300d7;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1300e8;

    public static int default_web_client_id = 0x7f130104;

    public static int firebase_database_url = 0x7f130167;

    public static int gcm_defaultSenderId = 0x7f130168;

    public static int google_api_key = 0x7f130169;

    public static int google_app_id = 0x7f13016a;

    public static int google_crash_reporting_api_key = 0x7f13016b;

    public static int google_storage_bucket = 0x7f13016c;

    public static int project_id = 0x7f130240;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f14002e;

    public static int SplashScreenTheme = 0x7f140211;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f160007;
  }
}
