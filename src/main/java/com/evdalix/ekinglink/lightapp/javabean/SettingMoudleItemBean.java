/*
 * Reads a tile's badge from preferences keyed by its tag: the count from tag + "Value" and the new
 * flag from tag + "New". The enabled flag, true by default, is the value hasNew returns when no
 * new flag is stored.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;
import android.text.TextUtils;

import com.evdalix.ekinglink.util.PreferenceUtil;

public abstract class SettingMoudleItemBean extends DefaultMoudleItemBean {

    private boolean enabled = true;

    public SettingMoudleItemBean(String tag){
        super(tag);
    }
    public SettingMoudleItemBean(String tag, boolean enabled) {
        this(tag);
        this.enabled = enabled;
    }

    @Override
    public int getCount(Context context) {
        // Example: "12" stored under tag + "Value" gives 12. A missing, empty or non-numeric value
        // such as "abc" gives 0.
        String count = PreferenceUtil.getString(context,tag+"Value");
        if(count!=null && !TextUtils.isEmpty(count)){
            try {
                return Integer.parseInt(count);
            }catch (Exception e){
                e.printStackTrace();
                return 0;
            }
        }else{
            return 0;
        }
    }

    @Override
    public boolean hasNew(Context context) {
        // With no stored value, an enabled tile reports new content and a disabled one does not.
        return PreferenceUtil.getBoolean(context,tag+"New",enabled);
    }

}
