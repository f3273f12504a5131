/*
 * Renders meeting participants, one row per EKMeetMember. Each row has a divider, an online or
 * offline state with a camera icon, the head image, name, phone and position, and a head click
 * handler built from the member's account. Rows are recycled, so every property that differs
 * between members (text colour, icon, visibility, click handler) is set on both branches. The
 * member list is held as given; a null list makes the adapter empty, and getView then returns
 * null.
 */
package com.evdalix.ekinglink.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.HeadClickListener;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.meeting.ECMeetingMember;

import java.util.ArrayList;
import java.util.List;

public class MeetingMemberAdapter extends BaseAdapter {

    private Context context;
    private List<EKMeetMember> members = new ArrayList<>();
    /**
     * Consulted only for the current user's own row; true selects the green camera icon.
     */
    private boolean cameraEnabled = true;

    public MeetingMemberAdapter(
            Context context,
            List<EKMeetMember> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    public EKMeetMember getMember(int position) {
        return members == null ? null : members.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return members == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (members == null)
            return null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conf_user_layout, null);
        }

        View layoutLine = ViewHolderUtils.findViewCached(convertView, R.id.layout_line);
        // The divider shows above every row except the first.
        if (position > 0) {
            layoutLine.setVisibility(View.VISIBLE);
        } else {
            layoutLine.setVisibility(View.GONE);
        }

        EKMeetMember member = members.get(position);
        // A null member leaves the recycled row's earlier content in place, apart from the
        // divider.
        if (member != null) {

            // Any type other than PARTICIPANT gets the bracketed manager tip as a suffix. The
            // label is only applied in the branch below where positions are hidden.
            final String label = member.getUserType() == ECMeetingMember.Type.PARTICIPANT ? "" : "[" + context.getString(R.string.mt_meeting_manager_tip) + "]";

            ImageView imageViewCamera = ViewHolderUtils.findViewCached(convertView, R.id.video_attendee_device_camera_icon);
            TextView offline = ViewHolderUtils.findViewCached(convertView, R.id.textview_offline);
            // Members not flagged by isOnline show the offline text and no camera icon.
            if (member.isOnline()) {
                offline.setVisibility(View.GONE);
                imageViewCamera.setVisibility(View.VISIBLE);

                // The current user's icon follows cameraEnabled. For other members, a show index
                // other than -1 selects the green camera icon.
                if (member.getAccount().equals(UserSession.getCurrentUserAccount())) {
                    if (cameraEnabled) {
                        imageViewCamera.setImageResource(R.drawable.conf_greed_camera);
                    } else {
                        imageViewCamera.setImageResource(R.drawable.conf_camera);
                    }
                } else {
                    if (member.getShowIndex() != -1) {
                        imageViewCamera.setImageResource(R.drawable.conf_greed_camera);
                    } else {
                        imageViewCamera.setImageResource(R.drawable.conf_camera);
                    }
                }
            } else {
                offline.setVisibility(View.VISIBLE);
                imageViewCamera.setVisibility(View.GONE);
            }

            ImageView imgHeadIcon = (ImageView) convertView.findViewById(R.id.image_main_contact_head);
            TextView textViewName = (TextView) convertView.findViewById(R.id.text_main_contact_name);
            TextView textViewPhone = (TextView) convertView.findViewById(R.id.text_main_contact_dis);
            TextView textViewPosition = (TextView) convertView.findViewById(R.id.text_contact_position);

            // Both colours are reset to black first, because a recycled row may still be orange
            // from a sponsor.
            textViewName.setTextColor(ContextCompat.getColor(context, R.color.black));     //恢复默认的文字颜色
            textViewPosition.setTextColor(ContextCompat.getColor(context, R.color.black));
            // With positions shown, sponsors are highlighted in orange and no label is appended.
            // Without positions, the matcher writes each name followed by the label, which is
            // empty for participants.
            if (AppSettings.isShowContactPosition(context)) {
                if (member.getUserType() == ECMeetingMember.Type.SPONSOR) {
                    textViewName.setTextColor(ContextCompat.getColor(context, R.color.colorControlActivated_orange));
                    textViewPosition.setTextColor(ContextCompat.getColor(context, R.color.colorControlActivated_orange));
                }
                member.bindView(imgHeadIcon, textViewName, textViewPhone, textViewPosition);
            } else {
                member.bindView(imgHeadIcon, textViewName, textViewPhone, textViewPosition, new EKSuperUser.TextMatcher() {
                    @Override
                    public boolean matchText(TextView view, String text) {
                        view.setText(text + label);
                        return true;
                    }
                });
            }
            // Only contact type 0 gets a head click handler. Other types clear it, so a recycled
            // row does not keep the previous member's handler.
            if (member.getContactType() == 0) {
                imgHeadIcon.setOnClickListener(new HeadClickListener(context, member.getAccount()));
            } else {
                imgHeadIcon.setOnClickListener(null);
            }


        }

        return convertView;
    }


}
