/*
 * Shows group members in sections, handing rows to a NewFriendItemBinder with a flag for section
 * starts and a flag for dividers. A row's section key is its member role when role headers are on
 * and the role is not 3; otherwise it is the first character of its index letter. A header is
 * drawn wherever a row's key differs from the previous row's. findSectionStart maps a key back to
 * the first row of its section, for jumping through an index.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.NewFriendItemBinder;
import com.evtavia.javabean.GroupMemberItem;

import java.util.List;

public class RoleGroupedAdapter extends BaseAdapter {

    private boolean showRoleHeaders=true;
    /**
     * Rows after this position get a divider; with 2, rows 3 onward.
     */
    private int dividerStartPosition=0;

    private Context context;
    private List<GroupMemberItem> items;
    private NewFriendItemBinder renderer;

    public RoleGroupedAdapter(Context context, List<GroupMemberItem> items) {
        super();
        this.context = context;
        this.items = items;
        this.renderer=new NewFriendItemBinder();
    }

    public void setDividerStartPosition(int dividerStartPosition) {
        this.dividerStartPosition=dividerStartPosition;
    }

    public void setItems(List<GroupMemberItem> items) {
        this.items = items;
        // Redraws at once, unlike the other setters.
        this.notifyDataSetChanged();
    }

    public List<GroupMemberItem> getItems() {
        return this.items;
    }

    public void setSelectable(boolean flag){
        this.renderer.setSelectable(flag);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Neither this nor setDividerStartPosition redraws the list; the new value applies as rows are
     * rebound.
     */
    public void setShowRoleHeaders(boolean showRoleHeaders) {
        this.showRoleHeaders = showRoleHeaders;
    }


    public GroupMemberItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        GroupMemberItem item = items.get(position);
        // A null entry gives no view.
        if(item==null){
            return null ;
        }

        return renderer.getView(this.context, convertView, item, needsHeader(position,showRoleHeaders),position > dividerStartPosition);
    }

    /**
     * Row 0 always starts a section and positions past the end never do; any other row compares
     * its key with the previous row's. An exception while reading keys is printed and counts as no
     * header.
     */
    private boolean needsHeader(int position, boolean showRole){
        if (position < 1) {
            return true;
        }else if(position>=this.getCount()){
            return false;
        }
        final int prevPosition = position-1;

        try {
            return getSectionKey(prevPosition,showRole) != getSectionKey(position,showRole);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Example: a member with role 1 gives key 1, while a role-3 member indexed under "K" gives 'K'
     * (75). A null entry gives '#'.
     */
    public int getSectionKey(int position,boolean showRole) {
        GroupMemberItem user = items.get(position);
        if (user != null) {
            // 角色不为 3 的成员按角色分组，其余按索引字母分组
            if (showRole&&user.getMember() != null && user.getMember().getRole() != 3) {
                return user.getMember().getRole();
            } else {
                return user.getIndexLetter().charAt(0);
            }
        }
        return '#';
    }

    /**
     * Returns the first row whose key equals key, or -1. With role headers on, it walks back from
     * that row to the nearest row that needs a header. It returns that row if it is a role-grouped
     * member, otherwise the matched row.
     */
    public int findSectionStart(int key) {
        for (int i = 0; i < getCount(); ++i) {
            int nextKey = getSectionKey(i,showRoleHeaders);
            if (nextKey == key) {
                if (!showRoleHeaders) return i;
                for (int index = i; index >= 0; index--){
                    boolean needsHeader=needsHeader(index,showRoleHeaders);
                    if(needsHeader){
                        GroupMemberItem member = this.items.get(index);
                        if (member!= null&&member.getMember() != null && member.getMember().getRole() != 3) {
                            return index;
                        } else {
                            return i;
                        }
                    }
                }
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
