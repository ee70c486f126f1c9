package jp.dormelix.ssbp.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 2130772002;
        public static int fade_out = 2130772003;

        private anim() {
        }
    }

    public static final class array {
        public static int sdk_com_google_android_gms_fonts_certs = 2130903055;
        public static int sdk_com_google_android_gms_fonts_certs_dev = 2130903056;
        public static int sdk_com_google_android_gms_fonts_certs_prod = 2130903057;
        public static int sdk_preloaded_fonts = 2130903058;

        private array() {
        }
    }

    public static final class color {
        public static int sdkColor334455 = 2131100672;
        public static int sdkColorBlack = 2131100673;
        public static int sdkColorBlue = 2131100674;
        public static int sdkColorCyan = 2131100675;
        public static int sdkColorDRKGRAY = 2131100676;
        public static int sdkColorDetailsItemDescription = 2131100677;
        public static int sdkColorE6334455 = 2131100678;
        public static int sdkColorEbecee = 2131100679;
        public static int sdkColorFFA500 = 2131100680;
        public static int sdkColorFefefe = 2131100681;
        public static int sdkColorGray = 2131100682;
        public static int sdkColorGreen = 2131100683;
        public static int sdkColorLTGRAY = 2131100684;
        public static int sdkColorListItemTitle = 2131100685;
        public static int sdkColorMagenta = 2131100686;
        public static int sdkColorRed = 2131100687;
        public static int sdkColorTransparent = 2131100688;
        public static int sdkColorWhite = 2131100689;
        public static int sdkColorYellow = 2131100690;

        private color() {
        }
    }

    public static final class dimen {
        public static int sdk_micro_text = 2131166156;
        public static int sdk_small_text = 2131166157;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bg_img_border = 2131231131;
        public static int divider = 2131231175;
        public static int ic_baseline_arrow_back_ios_24 = 2131231288;
        public static int ic_baseline_broken_image_24 = 2131231289;
        public static int ic_baseline_favorite_24 = 2131231290;
        public static int ic_baseline_favorite_border_24 = 2131231291;
        public static int ic_baseline_location_on_24 = 2131231292;
        public static int ic_baseline_new_releases_24 = 2131231293;
        public static int ic_button_close = 2131231294;
        public static int ic_button_icon_back = 2131231295;
        public static int ic_button_icon_close = 2131231296;
        public static int ic_button_unused_close = 2131231297;
        public static int ic_button_use = 2131231298;
        public static int ic_button_use_close = 2131231299;
        public static int ic_button_used = 2131231300;
        public static int ic_icon_fav_off = 2131231310;
        public static int ic_icon_fav_on = 2131231311;
        public static int ic_icon_map = 2131231312;
        public static int ic_icon_new = 2131231313;
        public static int ic_icon_used = 2131231314;
        public static int loader = 2131231333;
        public static int loading_spinner = 2131231334;
        public static int sdk_bg_rectangle_black_round = 2131231597;
        public static int sdk_bg_rectangle_white_round = 2131231598;
        public static int sdk_bg_round = 2131231599;
        public static int sdk_bg_white_round = 2131231600;
        public static int sdk_btn_notification_black = 2131231601;
        public static int sdk_btn_notification_blue = 2131231602;
        public static int sdk_btn_notification_cyan = 2131231603;
        public static int sdk_btn_notification_dkgray = 2131231604;
        public static int sdk_btn_notification_gray = 2131231605;
        public static int sdk_btn_notification_green = 2131231606;
        public static int sdk_btn_notification_ltggray = 2131231607;
        public static int sdk_btn_notification_magenta = 2131231608;
        public static int sdk_btn_notification_red = 2131231609;
        public static int sdk_btn_notification_transparent = 2131231610;
        public static int sdk_btn_notification_white = 2131231611;
        public static int sdk_btn_notification_yellow = 2131231612;
        public static int sdk_btn_unused_close = 2131231613;
        public static int sdk_btn_use_button = 2131231614;
        public static int sdk_btn_use_close = 2131231615;
        public static int sdk_btn_used_button = 2131231616;
        public static int sdk_ic_cancel = 2131231617;
        public static int sdk_ic_local_notifications = 2131231618;
        public static int sdk_ic_play = 2131231619;

        private drawable() {
        }
    }

    public static final class font {
        public static int sdk_noto_sans = 2131296259;
        public static int sdk_noto_sans_bold = 2131296260;
        public static int sdk_raleway_bold = 2131296261;
        public static int sdk_raleway_medium = 2131296262;
        public static int sdk_raleway_semibold = 2131296263;

        private font() {
        }
    }

    public static final class id {
        public static int brand_guideline_ver = 2131361994;
        public static int btnBack = 2131362001;
        public static int btnBarCodeUnusedAndCLose = 2131362002;
        public static int btnBarCodeUseAndCLose = 2131362003;
        public static int btnCouponCodeUnusedAndClose = 2131362004;
        public static int btnCouponCodeUseAndClose = 2131362005;
        public static int btnUseCoupon = 2131362006;
        public static int ct_coupon_code = 2131362060;
        public static int favorite_guideline_ver = 2131362169;
        public static int guideline_end_ver = 2131362204;
        public static int guideline_start_ver = 2131362205;
        public static int imBarcode = 2131362253;
        public static int imBrandLogo = 2131362254;
        public static int imShopAddress = 2131362255;
        public static int imvCoupon = 2131362259;
        public static int itemCardView = 2131362301;
        public static int itemFavorite = 2131362302;
        public static int itemNesScroll = 2131362303;
        public static int itemNew = 2131362304;
        public static int itemUsed = 2131362305;
        public static int item_bottom_guide = 2131362306;
        public static int item_brand_guide = 2131362307;
        public static int item_button_close_barcode_guide = 2131362308;
        public static int item_button_close_coupon_guide = 2131362309;
        public static int item_favorite_guide = 2131362310;
        public static int item_top_button_close_guide = 2131362311;
        public static int item_top_guide = 2131362312;
        public static int llItemContainer = 2131362332;
        public static int llItemTarm = 2131362333;
        public static int ll_barcode = 2131362334;
        public static int ll_coupon_code = 2131362336;
        public static int rlMain = 2131362678;
        public static int sdk_brightcove_video_view = 2131362703;
        public static int sdk_btn_action = 2131362704;
        public static int sdk_btn_notification = 2131362705;
        public static int sdk_cl_main_view = 2131362706;
        public static int sdk_iv_notification = 2131362707;
        public static int sdk_ll_close = 2131362708;
        public static int sdk_ll_close_barcode = 2131362709;
        public static int sdk_ll_close_coupon_code = 2131362710;
        public static int sdk_ll_play_video = 2131362711;
        public static int sdk_rlt_main_view = 2131362712;
        public static int sdk_tv_content = 2131362713;
        public static int sdk_tv_title = 2131362714;
        public static int sdk_webview = 2131362715;
        public static int tvBrandName = 2131362844;
        public static int tvConditions = 2131362845;
        public static int tvConditionsTitle = 2131362846;
        public static int tvContactUrl = 2131362847;
        public static int tvCouponName = 2131362848;
        public static int tvExpiry = 2131362849;
        public static int tvShopAddress = 2131362850;
        public static int tvUseLimit = 2131362851;
        public static int tv_coupon_code = 2131362857;
        public static int viewCoupon = 2131362866;
        public static int view_youtube_player = 2131362874;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_coupon = 2131558431;
        public static int activity_coupon_detail = 2131558432;
        public static int item_coupon = 2131558532;
        public static int sdk_coupon_code_view = 2131558688;
        public static int sdk_dialog_fragment_notification1 = 2131558689;
        public static int sdk_dialog_fragment_notification2 = 2131558690;
        public static int sdk_notification_collapsed = 2131558691;
        public static int sdk_notification_coupon_conllapsed = 2131558692;
        public static int sdk_notification_image_expanded = 2131558693;
        public static int sdk_notification_video_expanded = 2131558694;
        public static int sdk_offer_video_play_view = 2131558695;
        public static int sdk_webview = 2131558696;

        private layout() {
        }
    }

    public static final class string {
        public static int sdk_banner_image = 2131952205;
        public static int sdk_beacon_coupon_list_title = 2131952206;
        public static int sdk_close_button = 2131952207;
        public static int sdk_coupon_button_unused_close = 2131952208;
        public static int sdk_coupon_button_use = 2131952209;
        public static int sdk_coupon_button_use_close = 2131952210;
        public static int sdk_coupon_button_used = 2131952211;
        public static int sdk_coupon_company_name_default = 2131952212;
        public static int sdk_coupon_contact_title = 2131952213;
        public static int sdk_coupon_lost_title = 2131952214;
        public static int sdk_coupon_static_term_of_use = 2131952215;
        public static int sdk_coupon_use_limit_forever = 2131952216;
        public static int sdk_coupon_use_limit_one_time = 2131952217;
        public static int sdk_disable_coupon_view = 2131952218;
        public static int sdk_favorite_coupon_list_title = 2131952219;
        public static int sdk_favorite_not_yet_coupon_title = 2131952220;
        public static int sdk_normal_coupon_list_title = 2131952221;
        public static int sdk_not_yet_coupon_title = 2131952222;
        public static int sdk_video_play_button = 2131952223;
        public static int txtCredits = 2131952409;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sdk_InAppWeb = 2132017926;
        public static int Theme_Sdk_VideoDialog = 2132017927;
        public static int Theme_Transparent = 2132017928;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148231;

        private xml() {
        }
    }
}
