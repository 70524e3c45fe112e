package com.ogury.sdk;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int fragment_fast_out_extra_slow_in = 2130772000;
    }

    public static final class animator {
        private animator() {
        }

        public static int fragment_close_enter = 2130837507;
        public static int fragment_close_exit = 2130837508;
        public static int fragment_fade_enter = 2130837509;
        public static int fragment_fade_exit = 2130837510;
        public static int fragment_open_enter = 2130837511;
        public static int fragment_open_exit = 2130837512;
    }

    public static final class attr {
        private attr() {
        }

        public static int adUnit = 2130968620;
        public static int alpha = 2130968635;
        public static int bannerAdSize = 2130968675;
        public static int font = 2130969048;
        public static int fontProviderAuthority = 2130969050;
        public static int fontProviderCerts = 2130969051;
        public static int fontProviderFetchStrategy = 2130969052;
        public static int fontProviderFetchTimeout = 2130969053;
        public static int fontProviderPackage = 2130969054;
        public static int fontProviderQuery = 2130969055;
        public static int fontProviderSystemFontFamily = 2130969056;
        public static int fontStyle = 2130969057;
        public static int fontVariationSettings = 2130969058;
        public static int fontWeight = 2130969059;
        public static int lStar = 2130969146;
        public static int nestedScrollViewStyle = 2130969350;
        public static int queryPatterns = 2130969421;
        public static int shortcutMatchRequired = 2130969477;
        public static int ttcIndex = 2130969704;
    }

    public static final class color {
        private color() {
        }

        public static int androidx_core_ripple_material_light = 2131099683;
        public static int androidx_core_secondary_text_default_material_light = 2131099684;
        public static int notification_action_color_filter = 2131100052;
        public static int notification_icon_bg_color = 2131100053;
        public static int ripple_material_light = 2131100082;
        public static int secondary_text_default_material_light = 2131100084;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int compat_button_inset_horizontal_material = 2131165325;
        public static int compat_button_inset_vertical_material = 2131165326;
        public static int compat_button_padding_horizontal_material = 2131165327;
        public static int compat_button_padding_vertical_material = 2131165328;
        public static int compat_control_corner_material = 2131165329;
        public static int compat_notification_large_icon_max_height = 2131165330;
        public static int compat_notification_large_icon_max_width = 2131165331;
        public static int notification_action_icon_size = 2131165879;
        public static int notification_action_text_size = 2131165880;
        public static int notification_big_circle_margin = 2131165881;
        public static int notification_content_margin_start = 2131165882;
        public static int notification_large_icon_height = 2131165883;
        public static int notification_large_icon_width = 2131165884;
        public static int notification_main_column_padding_top = 2131165885;
        public static int notification_media_narrow_margin = 2131165886;
        public static int notification_right_icon_size = 2131165887;
        public static int notification_right_side_padding_top = 2131165888;
        public static int notification_small_icon_background_padding = 2131165889;
        public static int notification_small_icon_size_as_large = 2131165890;
        public static int notification_subtext_size = 2131165891;
        public static int notification_top_pad = 2131165892;
        public static int notification_top_pad_large_text = 2131165893;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int btn_ogury_mraid_close = 2131231050;
        public static int notification_action_background = 2131231593;
        public static int notification_bg = 2131231594;
        public static int notification_bg_low = 2131231595;
        public static int notification_bg_low_normal = 2131231596;
        public static int notification_bg_low_pressed = 2131231597;
        public static int notification_bg_normal = 2131231598;
        public static int notification_bg_normal_pressed = 2131231599;
        public static int notification_icon_background = 2131231600;
        public static int notification_template_icon_bg = 2131231602;
        public static int notification_template_icon_low_bg = 2131231603;
        public static int notification_tile_bg = 2131231604;
        public static int notify_panel_notification_icon_bg = 2131231605;
    }

    public static final class id {
        private id() {
        }

        public static int MPU_300x250 = 2131361808;
        public static int SMALL_BANNER_320x50 = 2131361814;
        public static int accessibility_action_clickable_span = 2131361819;
        public static int accessibility_custom_action_0 = 2131361820;
        public static int accessibility_custom_action_1 = 2131361821;
        public static int accessibility_custom_action_10 = 2131361822;
        public static int accessibility_custom_action_11 = 2131361823;
        public static int accessibility_custom_action_12 = 2131361824;
        public static int accessibility_custom_action_13 = 2131361825;
        public static int accessibility_custom_action_14 = 2131361826;
        public static int accessibility_custom_action_15 = 2131361827;
        public static int accessibility_custom_action_16 = 2131361828;
        public static int accessibility_custom_action_17 = 2131361829;
        public static int accessibility_custom_action_18 = 2131361830;
        public static int accessibility_custom_action_19 = 2131361831;
        public static int accessibility_custom_action_2 = 2131361832;
        public static int accessibility_custom_action_20 = 2131361833;
        public static int accessibility_custom_action_21 = 2131361834;
        public static int accessibility_custom_action_22 = 2131361835;
        public static int accessibility_custom_action_23 = 2131361836;
        public static int accessibility_custom_action_24 = 2131361837;
        public static int accessibility_custom_action_25 = 2131361838;
        public static int accessibility_custom_action_26 = 2131361839;
        public static int accessibility_custom_action_27 = 2131361840;
        public static int accessibility_custom_action_28 = 2131361841;
        public static int accessibility_custom_action_29 = 2131361842;
        public static int accessibility_custom_action_3 = 2131361843;
        public static int accessibility_custom_action_30 = 2131361844;
        public static int accessibility_custom_action_31 = 2131361845;
        public static int accessibility_custom_action_4 = 2131361846;
        public static int accessibility_custom_action_5 = 2131361847;
        public static int accessibility_custom_action_6 = 2131361848;
        public static int accessibility_custom_action_7 = 2131361849;
        public static int accessibility_custom_action_8 = 2131361850;
        public static int accessibility_custom_action_9 = 2131361851;
        public static int action_container = 2131361863;
        public static int action_divider = 2131361865;
        public static int action_image = 2131361866;
        public static int action_text = 2131361873;
        public static int actions = 2131361874;
        public static int async = 2131361943;
        public static int blocking = 2131362011;
        public static int chronometer = 2131362073;
        public static int dialog_button = 2131362135;
        public static int forever = 2131362260;
        public static int fragment_container_view_tag = 2131362261;
        public static int icon = 2131362395;
        public static int icon_group = 2131362399;
        public static int info = 2131362418;
        public static int italic = 2131362637;
        public static int line1 = 2131362692;
        public static int line3 = 2131362693;
        public static int normal = 2131362967;
        public static int notification_background = 2131362969;
        public static int notification_main_column = 2131362970;
        public static int notification_main_column_container = 2131362971;
        public static int report_drawn = 2131363068;
        public static int right_icon = 2131363076;
        public static int right_side = 2131363078;
        public static int special_effects_controller_view_tag = 2131363158;
        public static int tag_accessibility_actions = 2131363197;
        public static int tag_accessibility_clickable_spans = 2131363198;
        public static int tag_accessibility_heading = 2131363199;
        public static int tag_accessibility_pane_title = 2131363200;
        public static int tag_on_apply_window_listener = 2131363201;
        public static int tag_on_receive_content_listener = 2131363202;
        public static int tag_on_receive_content_mime_types = 2131363203;
        public static int tag_screen_reader_focusable = 2131363204;
        public static int tag_state_description = 2131363205;
        public static int tag_transition_group = 2131363206;
        public static int tag_unhandled_key_event_manager = 2131363207;
        public static int tag_unhandled_key_listeners = 2131363208;
        public static int tag_window_insets_animation_callback = 2131363209;
        public static int text = 2131363223;
        public static int text2 = 2131363224;
        public static int time = 2131363237;
        public static int title = 2131363240;
        public static int view_tree_lifecycle_owner = 2131363303;
        public static int view_tree_on_back_pressed_dispatcher_owner = 2131363304;
        public static int view_tree_saved_state_registry_owner = 2131363305;
        public static int view_tree_view_model_store_owner = 2131363306;
        public static int visible_removing_fragment_view_tag = 2131363308;
    }

    public static final class integer {
        private integer() {
        }

        public static int status_bar_notification_info_maxnum = 2131427371;
    }

    public static final class layout {
        private layout() {
        }

        public static int custom_dialog = 2131558619;
        public static int notification_action = 2131558835;
        public static int notification_action_tombstone = 2131558836;
        public static int notification_template_custom_big = 2131558843;
        public static int notification_template_icon_group = 2131558844;
        public static int notification_template_part_chronometer = 2131558848;
        public static int notification_template_part_time = 2131558849;
    }

    public static final class string {
        private string() {
        }

        public static int status_bar_notification_info_overflow = 2131886638;
    }

    public static final class style {
        private style() {
        }

        public static int Ogury_AdScreen = 2131951929;
        public static int Ogury_AdScreen_Translucent = 2131951930;
        public static int TextAppearance_Compat_Notification = 2131952075;
        public static int TextAppearance_Compat_Notification_Info = 2131952076;
        public static int TextAppearance_Compat_Notification_Line2 = 2131952078;
        public static int TextAppearance_Compat_Notification_Time = 2131952081;
        public static int TextAppearance_Compat_Notification_Title = 2131952083;
        public static int Widget_Compat_NotificationActionContainer = 2131952315;
        public static int Widget_Compat_NotificationActionText = 2131952316;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] BannerLayout = {2130968620, 2130968675};
        public static int BannerLayout_adUnit = 0;
        public static int BannerLayout_bannerAdSize = 1;
        public static int[] Capability = {2130969421, 2130969477};
        public static int Capability_queryPatterns = 0;
        public static int Capability_shortcutMatchRequired = 1;
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968635, 2130969146};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969048, 2130969057, 2130969058, 2130969059, 2130969704};
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int[] FragmentContainerView = {16842755, 16842961};
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
    }
}
