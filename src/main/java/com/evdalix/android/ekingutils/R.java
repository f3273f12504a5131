package com.evdalix.android.ekingutils;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968734;

        public static final int font = 2130968811;
        public static final int fontProviderAuthority = 2130968813;
        public static final int fontProviderCerts = 2130968814;
        public static final int fontProviderFetchStrategy = 2130968815;
        public static final int fontProviderFetchTimeout = 2130968816;
        public static final int fontProviderPackage = 2130968817;
        public static final int fontProviderQuery = 2130968818;
        public static final int fontStyle = 2130968819;
        public static final int fontWeight = 2130968820;
        public static final int keylines = 2130968854;
        public static final int layout_anchor = 2130968861;
        public static final int layout_anchorGravity = 2130968862;
        public static final int layout_behavior = 2130968864;
        public static final int layout_dodgeInsetEdges = 2130968908;
        public static final int layout_insetEdge = 2130968918;
        public static final int layout_keyline = 2130968919;
        public static final int statusBarBackground = 2130969205;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099863;
        public static final int notification_icon_bg_color = 2131099864;
        public static final int notification_material_background_media_default_color = 2131099865;
        public static final int primary_text_default_material_dark = 2131099878;
        public static final int ripple_material_light = 2131099890;
        public static final int secondary_text_default_material_dark = 2131099891;
        public static final int secondary_text_default_material_light = 2131099892;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165299;
        public static final int compat_button_inset_vertical_material = 2131165300;
        public static final int compat_button_padding_horizontal_material = 2131165301;
        public static final int compat_button_padding_vertical_material = 2131165302;
        public static final int compat_control_corner_material = 2131165303;
        public static final int notification_action_icon_size = 2131165476;
        public static final int notification_action_text_size = 2131165477;
        public static final int notification_big_circle_margin = 2131165478;
        public static final int notification_content_margin_start = 2131165479;
        public static final int notification_large_icon_height = 2131165480;
        public static final int notification_large_icon_width = 2131165481;
        public static final int notification_main_column_padding_top = 2131165482;
        public static final int notification_media_narrow_margin = 2131165483;
        public static final int notification_right_icon_size = 2131165484;
        public static final int notification_right_side_padding_top = 2131165485;
        public static final int notification_small_icon_background_padding = 2131165486;
        public static final int notification_small_icon_size_as_large = 2131165487;
        public static final int notification_subtext_size = 2131165488;
        public static final int notification_top_pad = 2131165489;
        public static final int notification_top_pad_large_text = 2131165490;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131232638;
        public static final int notification_bg = 2131232639;
        public static final int notification_bg_low = 2131232640;
        public static final int notification_bg_low_normal = 2131232641;
        public static final int notification_bg_low_pressed = 2131232642;
        public static final int notification_bg_normal = 2131232643;
        public static final int notification_bg_normal_pressed = 2131232644;
        public static final int notification_icon_background = 2131232645;
        public static final int notification_template_icon_bg = 2131232646;
        public static final int notification_template_icon_low_bg = 2131232647;
        public static final int notification_tile_bg = 2131232648;
        public static final int notify_panel_notification_icon_bg = 2131232649;
    }
    public static final class id {
        public static final int action0 = 2131296281;
        public static final int action_container = 2131296290;
        public static final int action_divider = 2131296292;
        public static final int action_image = 2131296293;
        public static final int action_text = 2131296299;
        public static final int actions = 2131296300;
        public static final int async = 2131296312;
        public static final int blocking = 2131296320;
        public static final int bottom = 2131296325;
        public static final int cancel_action = 2131296391;
        public static final int chronometer = 2131296428;
        public static final int end = 2131296532;
        public static final int end_padder = 2131296533;
        public static final int forever = 2131296561;
        public static final int icon = 2131296592;
        public static final int icon_group = 2131296593;
        public static final int info = 2131296783;
        public static final int italic = 2131296790;
        public static final int left = 2131297075;
        public static final int line1 = 2131297092;
        public static final int line3 = 2131297093;
        public static final int media_actions = 2131297205;
        public static final int none = 2131297250;
        public static final int normal = 2131297251;
        public static final int notification_background = 2131297252;
        public static final int notification_main_column = 2131297253;
        public static final int notification_main_column_container = 2131297254;
        public static final int right = 2131297313;
        public static final int right_icon = 2131297318;
        public static final int right_side = 2131297319;
        public static final int start = 2131297420;
        public static final int status_bar_latest_event_content = 2131297421;
        public static final int tag_transition_group = 2131297451;
        public static final int text = 2131297459;
        public static final int text2 = 2131297460;
        public static final int time = 2131297774;
        public static final int title = 2131297776;
        public static final int top = 2131297785;
    }
    public static final class string {
        public static final int app_name = 2131755055;
        public static final int status_bar_notification_info_overflow = 2131756352;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361797;
        public static final int status_bar_notification_info_maxnum = 2131361803;
    }
    public static final class layout {
        public static final int notification_action = 2131427586;
        public static final int notification_action_tombstone = 2131427587;
        public static final int notification_media_action = 2131427588;
        public static final int notification_media_cancel_action = 2131427589;
        public static final int notification_template_big_media = 2131427590;
        public static final int notification_template_big_media_custom = 2131427591;
        public static final int notification_template_big_media_narrow = 2131427592;
        public static final int notification_template_big_media_narrow_custom = 2131427593;
        public static final int notification_template_custom_big = 2131427594;
        public static final int notification_template_icon_group = 2131427595;
        public static final int notification_template_lines_media = 2131427596;
        public static final int notification_template_media = 2131427597;
        public static final int notification_template_media_custom = 2131427598;
        public static final int notification_template_part_chronometer = 2131427599;
        public static final int notification_template_part_time = 2131427600;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820871;
        public static final int TextAppearance_Compat_Notification_Info = 2131820872;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820873;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820874;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820875;
        public static final int TextAppearance_Compat_Notification_Media = 2131820876;
        public static final int TextAppearance_Compat_Notification_Time = 2131820877;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820878;
        public static final int TextAppearance_Compat_Notification_Title = 2131820879;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820880;
        public static final int Widget_Compat_NotificationActionContainer = 2131821001;
        public static final int Widget_Compat_NotificationActionText = 2131821002;
        public static final int Widget_Support_CoordinatorLayout = 2131821022;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    /**
     * 属性资源样式
     */
    public static final class styleable {
        /**
         * 浮动布局的属性资源样式
         */
        public static final int[] CoordinatorLayout = {R.attr.keylines, R.attr.statusBarBackground};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {android.R.attr.layout_gravity, R.attr
                .layout_anchor, R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr
                .layout_dodgeInsetEdges, R.attr.layout_insetEdge, R.attr.layout_keyline};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
         * 字体的属性资源样式
         */
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr
                .fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {android.R.attr.font, android.R.attr.fontWeight, android
                .R.attr.fontStyle, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
