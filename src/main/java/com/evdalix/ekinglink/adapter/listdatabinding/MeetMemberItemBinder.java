package com.evdalix.ekinglink.adapter.listdatabinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

/**
 * Binds a meeting member row (item_sort_listview): a section header (the sponsor's own section, or
 * the member's sort letter) on the first row of a section, the avatar, name and organisation.
 */
public class MeetMemberItemBinder {

    public View bindMeetMemberItem(Context context, View convertView, EKMeetMember member, boolean showSection, boolean showLine) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sort_listview, null);
        }
        CheckBox check = ViewHolderUtils.findViewCached(view, R.id.selected_check);
        TextView catalog = ViewHolderUtils.findViewCached(view, R.id.text_catalog);
        ImageView head = ViewHolderUtils.findViewCached(view, R.id.image_contact_head);
        TextView name = ViewHolderUtils.findViewCached(view, R.id.text_contact_name);
        TextView dis = ViewHolderUtils.findViewCached(view, R.id.text_contact_dis);
        TextView position = ViewHolderUtils.findViewCached(view, R.id.text_contact_position);
        View line = ViewHolderUtils.findViewCached(view, R.id.layout_line);
        View lineEx = ViewHolderUtils.findViewCached(view, R.id.layout_line_ex);

        check.setVisibility(View.GONE);
        lineEx.setVisibility(View.GONE);
        if (showSection) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(member.getUserType() == ECMeetingMember.Type.SPONSOR
                    ? context.getString(R.string.doudouphone_sponsor) : member.getSortLetter());
            line.setVisibility(View.GONE);
        } else {
            catalog.setVisibility(View.GONE);
            line.setVisibility(showLine ? View.VISIBLE : View.GONE);
        }
        member.bindView(head, name, dis, position);
        return view;
    }
}
