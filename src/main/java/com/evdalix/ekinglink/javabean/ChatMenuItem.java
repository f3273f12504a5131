package com.evdalix.ekinglink.javabean;

import java.io.Serializable;

/**
 * Serializable chat menu entry. iconResId holds the icon's drawable id and menuType one of the CHAT_MENU_*
 * constants, on which the chat screens dispatch a click.
 */
public class ChatMenuItem implements Serializable {
    /**
     * 相册
     */
    public static final int CHAT_MENU_IMAGE = 1;
    /**
     * 语音通话
     */
    public static final int CHAT_MENU_AUDIO_CALL = 2;
    /**
     * 视频通话
     */
    public static final int CHAT_MENU_VEDIO_CALL = 3;
    /**
     * 阅后即焚
     */
    public static final int CHAT_MENU_BURN = 4;
    /**
     * 短视频
     */
    public static final int CHAT_MENU_VIDEO = 5;
    /**
     * SIP一卡通
     */
    public static final int CHAT_MENU_SIP = 6;
    /**
     * 发送名片
     */
    public static final int CHAT_MENU_USERCARD = 7;
    /**
     * 文件
     */
    public static final int CHAT_MENU_FILE = 8;
    /**
     * 菜单图标的资源id
     */
    private int iconResId;
    /**
     * 菜单标题
     */
    private String title;
    /**
     * 菜单类型，CHAT_MENU_* 之一
     */
    private int menuType;

    public ChatMenuItem(int iconResId, String title, int menuType) {
        this.iconResId = iconResId;
        this.title = title;
        this.menuType = menuType;
    }

    public int getMenuType() {
        return menuType;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
