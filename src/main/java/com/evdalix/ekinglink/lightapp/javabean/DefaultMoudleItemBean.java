/*
 * Base LightAppItem whose lifecycle hooks do nothing, whose launch returns false, and whose badge
 * methods report a count of 0 and no new content. Subclasses override only the members they need.
 */
package com.evdalix.ekinglink.lightapp.javabean;

import android.content.Context;

public class DefaultMoudleItemBean extends LightAppItem {

    public DefaultMoudleItemBean(String tag) {
        super(tag);
    }
    @Override
    public void onAttach() {

    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public boolean launch(Context launcher) {
        return false;
    }

    @Override
    public int getCount(Context context){
        return 0;
    }

    @Override
    public boolean hasNew(Context context){
        return false;
    }


}
