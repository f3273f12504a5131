package com.evdalix.ekinghttp;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle=0x7f04009e;
        public static final int font=0x7f0400eb;
        public static final int fontProviderAuthority=0x7f0400ed;
        public static final int fontProviderCerts=0x7f0400ee;
        public static final int fontProviderFetchStrategy=0x7f0400ef;
        public static final int fontProviderFetchTimeout=0x7f0400f0;
        public static final int fontProviderPackage=0x7f0400f1;
        public static final int fontProviderQuery=0x7f0400f2;
        public static final int fontStyle=0x7f0400f3;
        public static final int fontWeight=0x7f0400f4;
        public static final int keylines=0x7f040116;
        public static final int layout_anchor=0x7f04011d;
        public static final int layout_anchorGravity=0x7f04011e;
        public static final int layout_behavior=0x7f040120;
        public static final int layout_dodgeInsetEdges=0x7f04014c;
        public static final int layout_insetEdge=0x7f040156;
        public static final int layout_keyline=0x7f040157;
        public static final int statusBarBackground=0x7f040275;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=0x7f050000;
    }
    public static final class color {
        public static final int notification_action_color_filter=0x7f0600d7;
        public static final int notification_icon_bg_color=0x7f0600d8;
        public static final int notification_material_background_media_default_color=0x7f0600d9;
        public static final int primary_text_default_material_dark=0x7f0600e6;
        public static final int ripple_material_light=0x7f0600f2;
        public static final int secondary_text_default_material_dark=0x7f0600f3;
        public static final int secondary_text_default_material_light=0x7f0600f4;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=0x7f070073;
        public static final int compat_button_inset_vertical_material=0x7f070074;
        public static final int compat_button_padding_horizontal_material=0x7f070075;
        public static final int compat_button_padding_vertical_material=0x7f070076;
        public static final int compat_control_corner_material=0x7f070077;
        public static final int notification_action_icon_size=0x7f070124;
        public static final int notification_action_text_size=0x7f070125;
        public static final int notification_big_circle_margin=0x7f070126;
        public static final int notification_content_margin_start=0x7f070127;
        public static final int notification_large_icon_height=0x7f070128;
        public static final int notification_large_icon_width=0x7f070129;
        public static final int notification_main_column_padding_top=0x7f07012a;
        public static final int notification_media_narrow_margin=0x7f07012b;
        public static final int notification_right_icon_size=0x7f07012c;
        public static final int notification_right_side_padding_top=0x7f07012d;
        public static final int notification_small_icon_background_padding=0x7f07012e;
        public static final int notification_small_icon_size_as_large=0x7f07012f;
        public static final int notification_subtext_size=0x7f070130;
        public static final int notification_top_pad=0x7f070131;
        public static final int notification_top_pad_large_text=0x7f070132;
    }
    public static final class drawable {
        public static final int notification_action_background=0x7f08077e;
        public static final int notification_bg=0x7f08077f;
        public static final int notification_bg_low=0x7f080780;
        public static final int notification_bg_low_normal=0x7f080781;
        public static final int notification_bg_low_pressed=0x7f080782;
        public static final int notification_bg_normal=0x7f080783;
        public static final int notification_bg_normal_pressed=0x7f080784;
        public static final int notification_icon_background=0x7f080785;
        public static final int notification_template_icon_bg=0x7f080786;
        public static final int notification_template_icon_low_bg=0x7f080787;
        public static final int notification_tile_bg=0x7f080788;
        public static final int notify_panel_notification_icon_bg=0x7f080789;
    }
    public static final class id {
        public static final int action0=0x7f090019;
        public static final int action_container=0x7f090022;
        public static final int action_divider=0x7f090024;
        public static final int action_image=0x7f090025;
        public static final int action_text=0x7f09002b;
        public static final int actions=0x7f09002c;
        public static final int async=0x7f090038;
        public static final int blocking=0x7f090040;
        public static final int bottom=0x7f090045;
        public static final int cancel_action=0x7f090087;
        public static final int chronometer=0x7f0900ac;
        public static final int end=0x7f090114;
        public static final int end_padder=0x7f090115;
        public static final int forever=0x7f090131;
        public static final int icon=0x7f090150;
        public static final int icon_group=0x7f090151;
        public static final int info=0x7f09020f;
        public static final int italic=0x7f090216;
        public static final int left=0x7f090333;
        public static final int line1=0x7f090344;
        public static final int line3=0x7f090345;
        public static final int media_actions=0x7f0903b5;
        public static final int none=0x7f0903e2;
        public static final int normal=0x7f0903e3;
        public static final int notification_background=0x7f0903e4;
        public static final int notification_main_column=0x7f0903e5;
        public static final int notification_main_column_container=0x7f0903e6;
        public static final int right=0x7f090421;
        public static final int right_icon=0x7f090426;
        public static final int right_side=0x7f090427;
        public static final int start=0x7f09048c;
        public static final int status_bar_latest_event_content=0x7f09048d;
        public static final int tag_transition_group=0x7f0904ab;
        public static final int text=0x7f0904b3;
        public static final int text2=0x7f0904b4;
        public static final int time=0x7f0905ee;
        public static final int title=0x7f0905f0;
        public static final int top=0x7f0905f9;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=0x7f0a0005;
        public static final int status_bar_notification_info_maxnum=0x7f0a000b;
    }
    public static final class layout {
        public static final int notification_action=0x7f0b0102;
        public static final int notification_action_tombstone=0x7f0b0103;
        public static final int notification_media_action=0x7f0b0104;
        public static final int notification_media_cancel_action=0x7f0b0105;
        public static final int notification_template_big_media=0x7f0b0106;
        public static final int notification_template_big_media_custom=0x7f0b0107;
        public static final int notification_template_big_media_narrow=0x7f0b0108;
        public static final int notification_template_big_media_narrow_custom=0x7f0b0109;
        public static final int notification_template_custom_big=0x7f0b010a;
        public static final int notification_template_icon_group=0x7f0b010b;
        public static final int notification_template_lines_media=0x7f0b010c;
        public static final int notification_template_media=0x7f0b010d;
        public static final int notification_template_media_custom=0x7f0b010e;
        public static final int notification_template_part_chronometer=0x7f0b010f;
        public static final int notification_template_part_time=0x7f0b0110;
    }
    public static final class string {
        public static final int app_name=0x7f10002f;
        public static final int status_bar_notification_info_overflow=0x7f100540;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification=0x7f110147;
        public static final int TextAppearance_Compat_Notification_Info=0x7f110148;
        public static final int TextAppearance_Compat_Notification_Info_Media=0x7f110149;
        public static final int TextAppearance_Compat_Notification_Line2=0x7f11014a;
        public static final int TextAppearance_Compat_Notification_Line2_Media=0x7f11014b;
        public static final int TextAppearance_Compat_Notification_Media=0x7f11014c;
        public static final int TextAppearance_Compat_Notification_Time=0x7f11014d;
        public static final int TextAppearance_Compat_Notification_Time_Media=0x7f11014e;
        public static final int TextAppearance_Compat_Notification_Title=0x7f11014f;
        public static final int TextAppearance_Compat_Notification_Title_Media=0x7f110150;
        public static final int Widget_Compat_NotificationActionContainer=0x7f1101c9;
        public static final int Widget_Compat_NotificationActionText=0x7f1101ca;
        public static final int Widget_Support_CoordinatorLayout=0x7f1101de;
    }
    public static final class styleable {
        public static final int[] CoordinatorLayout={
            0x7f040116,
            0x7f040275
        };
        public static final int CoordinatorLayout_keylines=0;
        public static final int CoordinatorLayout_statusBarBackground=1;
        public static final int[] CoordinatorLayout_Layout={
            0x010100b3,
            0x7f04011d,
            0x7f04011e,
            0x7f040120,
            0x7f04014c,
            0x7f040156,
            0x7f040157
        };
        public static final int CoordinatorLayout_Layout_android_layout_gravity=0;
        public static final int CoordinatorLayout_Layout_layout_anchor=1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity=2;
        public static final int CoordinatorLayout_Layout_layout_behavior=3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges=4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge=5;
        public static final int CoordinatorLayout_Layout_layout_keyline=6;
        public static final int[] FontFamily = {
                0x7f0400ed, 0x7f0400ee, 0x7f0400ef, 0x7f0400f0,
                0x7f0400f1, 0x7f0400f2 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f,
                0x7f0400eb, 0x7f0400f3,
                0x7f0400f4 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
