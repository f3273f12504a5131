package com.im.ui.emoji;

import android.content.Context;

import com.im.cache.ImConfig;
import com.im.ui.list.ListItem;

import java.util.ArrayList;

/**
 * 表情列表:每个表情一项，summary为插入输入框的字符，type为图标的drawable资源ID
 * (名为 "emoji_" 加码点的十六进制，如 emoji_1f604;没有该资源时为0)
 */
public class EmojiManager {
    private static EmojiManager instance;

    private final ArrayList<ListItem> emojiList = new ArrayList<>();

    private EmojiManager() {
    }

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * 已加载的表情数，未加载时为0
     */
    public static int getCount() {
        return getInstance().emojiList.size();
    }

    /**
     * 从Emojis表加载表情(重复调用会重新加载)
     */
    public static synchronized void init() {
        Context context = ImConfig.getAppContext();
        ArrayList<ListItem> list = getInstance().emojiList;
        list.clear();
        for (Emoji emoji : Emojis.emojis) {
            ListItem item = new ListItem();
            String value = emoji.getValue();
            item.setSummary(value);
            int resId = 0;
            if (context != null) {
                String name = "emoji_" + Integer.toHexString(value.codePointAt(0));
                resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            }
            item.setType(resId);
            list.add(item);
        }
    }

    public ArrayList<ListItem> getEmojiList() {
        return emojiList;
    }
}
