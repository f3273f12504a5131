/*
 * Lists organization users, handing each row to an OrgUserItemBinder created with an optional
 * picker selection. The list is held by reference in a public field. clear() therefore empties the
 * caller's own list, and any outside change shows on the next redraw.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.OrgUserItemBinder;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.picker.PickerIntents;

import java.util.List;

public class OrgUserAdapter extends BaseAdapter {

    private Context context;
    public List<EvdalixOrgUser> items;
    private OrgUserItemBinder renderer;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public OrgUserAdapter(Context context, List<EvdalixOrgUser> users) {
        // Passes a null selection on to the binder.
        this(context, users, null);
    }

    public OrgUserAdapter(Context context, List<EvdalixOrgUser> users, final PickerIntents.PickerSelection selection) {
        super();
        this.context = context;
        this.items = users;
        this.renderer=new OrgUserItemBinder(selection);
    }

    public void clear() {
        // Skips a null list, and does not notify the view, so callers must refresh it themselves.
        if (this.items != null)
            this.items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    public EvdalixOrgUser getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvdalixOrgUser user = this.items.get(position);
        // The last argument is false only for the first row.
        return renderer.getView(this.context, convertView, user, position > 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
