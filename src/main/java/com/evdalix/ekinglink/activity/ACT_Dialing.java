/*
 * Declares the listener and lifecycle hooks of a dialing screen, but every callback body is empty,
 * getContentLayoutId returns 0, and long clicks are not consumed.
 */
package com.evdalix.ekinglink.activity;

import android.view.View;
import android.widget.AdapterView;

import com.evdalix.ekinglink.common.activity.ACT_Base;

public class ACT_Dialing extends ACT_Base implements
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onContentViewReady(View view) {

    }

    @Override
    protected void loadData() {

    }


    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }
}
