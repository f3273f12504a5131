package com.evdalix.ekinglink.javabean;

import java.io.Serializable;

/**
 * Serializable chat menu entry. menuType holds one of the CHAT_MENU_* constants.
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
     * 菜单类型
     */
    private int menuType;
    /**
     * 菜单标题
     */
    private String title;
    /**
     * 菜单序号，用来排序
     */
    private int sortOrder;

    /**
     * The order argument is stored as sortOrder, which ranks the entry within the menu.
     */
    public ChatMenuItem(int menuType, String title, int order) {
        this.menuType = menuType;
        this.title = title;
        this.sortOrder = order;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public int getMenuType() {
        return menuType;
    }
}
