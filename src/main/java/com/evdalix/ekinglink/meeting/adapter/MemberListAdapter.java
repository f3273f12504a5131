/*
 * Shows meeting members in rows and groups them into sections. Row building is left to
 * MeetMemberItemBinder, which is told whether the row starts a section and whether it is past the
 * first row. When groupBySponsor is set, a sponsor's section key is the ordinal of SPONSOR. Every
 * other member is keyed by the first character of its sort key. findSectionStart maps a section
 * key back to a row index.
 */
package com.evdalix.ekinglink.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evdalix.ekinglink.adapter.listdatabinding.MeetMemberItemBinder;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this list, possibly with null. With null, the count is 0 and
     * getView returns null.
     */
    private List<EKMeetMember> members = new ArrayList<EKMeetMember>();
    private MeetMemberItemBinder rowBinder;

    /** 是否在分组显示时,把创建者放到单独分组 */
    private boolean groupBySponsor = true;
    private boolean hideHeaders = false;

    public Object getItem(int position) {
        return getMember(position);
    }

    public MemberListAdapter(Context context, List<EKMeetMember> members) {
        this.context = context;
        this.members = members;
        this.rowBinder = new MeetMemberItemBinder();
    }

    public void setMembers(List<EKMeetMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public int getCount() {
        return members == null ? 0 : members.size();
    }

    public EKMeetMember getMember(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return members == null ? -1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries report ITEM_VIEW_TYPE_IGNORE, so their placeholder views are not recycled
        // into real rows.
        return getMember(position) == null ? AdapterView.ITEM_VIEW_TYPE_IGNORE : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(members == null) {
            return null;
        }

        EKMeetMember item = members.get(position);
        if(item == null) {
            return new View(parent.getContext());
        }

        // The last argument is true for every row except the first.
        View view = rowBinder.bindMeetMemberItem(context, convertView, item,
                isSectionStart(position, groupBySponsor), position > 0);
        return view;
    }

    private boolean isSectionStart(int position, boolean isGroupBySponsor) {
        if (position < 1) {
            return true;
        }
        if (position >= getCount()) {
            return false;
        }

        try {
            // The int keys are compared as strings, which gives the same result as comparing the
            // numbers.
            String today = getSectionKey(position - 1, isGroupBySponsor) + "";
            String day = getSectionKey(position, isGroupBySponsor) + "";
            return !day.equals(today);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param position 数据列表下标
     * @return section分组唯一索引
     */
    public int getSectionKey(int position, boolean isGroupBySponsor) {
        EKMeetMember member = members.get(position);

        if (member != null) {
            if(isGroupBySponsor && member.getUserType() == ECMeetingMember.Type.SPONSOR) {
                return member.getUserType().ordinal();
            } else {
                // Example: a sort key starting with 'A' gives 65. An empty sort key throws here.
                // isSectionStart catches that and returns false, but findSectionStart does not
                // catch it.
                return member.getSortKey().charAt(0);
            }
        }
        // Null members share the key of '#', which is 35.
        return "#".charAt(0);
    }

    /**
     * Scans from the top and returns the first row whose key equals sectionKey, or -1 if no row
     * has it. When grouping by sponsor, it walks back to the nearest section start. It returns
     * that row if it belongs to a sponsor, and otherwise the match. Because the match is the first
     * row with that key, the row before it has a different key, so the walk normally stops at the
     * match itself.
     */
    public int findSectionStart(int sectionKey) {
        for(int i = 0; i < getCount(); i++) {
            int key = getSectionKey(i, groupBySponsor);
            if(key == sectionKey) {
                if (groupBySponsor) {
                    // Walks back from the match itself to the nearest section start.
                    for(int k = i; k >= 0; k--) {
                        if(isSectionStart(k, groupBySponsor)) {
                            EKMeetMember member = members.get(k);
                            if(member != null && member.getUserType() == ECMeetingMember.Type.SPONSOR) {
                                return k;
                            } else {
                                return i;
                            }
                        } else {
                            continue;
                        }
                    }
                } else {
                    return i;
                }
                return i;
            } else {
                continue;
            }

        }
        return -1;
    }
}
