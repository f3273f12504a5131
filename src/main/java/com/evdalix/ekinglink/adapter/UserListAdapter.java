/*
 * Lists chat groups, handing each one to a GroupChatItemBinder with the optional picker selection
 * and a flag that is false only for the first row. A null list counts as empty. A null list or a
 * null entry makes getView return no view.
 */
package com.evdalix.ekinglink.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.GroupChatItemBinder;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evtavia.javabean.ChatGroup;

import java.util.List;

public class UserListAdapter extends BaseAdapter {

    private Context context;
    private List<ChatGroup> items;
    private GroupChatItemBinder renderer;

    public UserListAdapter(Context context, List<ChatGroup> users, PickerIntents.PickerSelection selection) {
        super();
        this.context = context;
        this.items = users;
        this.renderer=new GroupChatItemBinder(selection);
    }
    /**
     * The Activity form passes no selection.
     */
    public UserListAdapter(Activity activity, List<ChatGroup> users) {
        this(activity, users,null);
    }

    /**
     * Replaces the list without notifying; callers call notifyDataSetChanged to redraw.
     */
    public void setItems(List<ChatGroup> users) {
        this.items = users;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public ChatGroup getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a group when the list changes.
        return items == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        ChatGroup group = items.get(position);
        if(group==null){
            return null;
        }

        //正常显示列表
        return renderer.getView(this.context, convertView, group, position > 0);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
