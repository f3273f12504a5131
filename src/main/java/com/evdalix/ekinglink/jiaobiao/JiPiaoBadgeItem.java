package com.evdalix.ekinglink.jiaobiao;

import android.content.Context;

import com.evdalix.ekinglink.util.PreferenceUtil;

/**
 * "New" mark of the discount air ticket module: shown until the user opens the module once.
 */
public class JiPiaoBadgeItem extends BadgeProvider {

    private static final String KEY_NEW = "JIPIAO_JIAOBIAO_NEW";

    public JiPiaoBadgeItem() {
        super("JiPiaoJiaoBiao");
    }

    @Override
    public boolean hasNew(Context context) {
        return PreferenceUtil.getBooleanPref(context, KEY_NEW, true);
    }

    public void clearNew(Context context) {
        PreferenceUtil.saveBoolean(context, KEY_NEW, false);
        refreshView(new Item(tag));
    }
}
