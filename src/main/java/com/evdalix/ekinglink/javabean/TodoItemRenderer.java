/*
 * Abstract base for to-do list row renderers. Subclasses supply the app id, start path and
 * parameters, and bind a row. The default row layout is item_doctodo.
 */
package com.evdalix.ekinglink.javabean;

import android.content.Context;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.BaseSerializable;

import java.text.SimpleDateFormat;

public abstract class TodoItemRenderer extends BaseSerializable {

    /**
     * Instance formats for subclasses: one with year and one without. Both use the default locale
     * and time zone.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    protected SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public abstract String getAppID();

    public abstract String getStartPath();

    public abstract String getStartParams();

    public abstract void showItem(Context mContext, int position, View convertView, String
            item);

    public int getItemLayoutResourceId(){
        return R.layout.item_doctodo;
    }
}
