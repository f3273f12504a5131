/*
 * Turns a list of loaders, each wrapping an EKMeeting, into rows grouped by the calendar day of
 * the meeting's start time. A row shows a date header when its day differs from the previous
 * row's. It then shows the title, a voice or video icon, the start time, and member names that the
 * loader supplies through a callback. The button in each row either joins or recalls the meeting,
 * depending on its kind. Taps go through three shared click listeners that read the meeting from
 * the view's tag and forward it to the OnMeetingActionListener. The list is kept by reference, so
 * changes to it show after the adapter is told the data changed.
 */
package com.evdalix.ekinglink.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evdalix.ekinglink.meeting.data.MemberListLoader;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.EtcTextView;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeetingListAdapter extends BaseAdapter {
    private List<MemberListLoader<EKMeeting>> meetings;
    private Context context;

    /**
     * dateFormat gives the day key used only to compare rows, chineseDateFormat gives the header
     * text, and timeFormat gives the 24-hour start time. All three use the default locale and time
     * zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public interface OnMeetingActionListener {
        void onJoinClick(EKMeeting conf);
        void onRecallClick(EKMeeting conf);
        void onDetailClick(EKMeeting conf);
    }

    private OnMeetingActionListener listener;

    /**
     * One instance serves every row. It acts on whichever meeting getView last tagged onto the
     * tapped view, and does nothing when the tag is missing or no listener is set.
     */
    private View.OnClickListener joinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof EKMeeting)) return;
            if (listener == null) return;
            listener.onJoinClick((EKMeeting) tag);
        }
    };

    private View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof EKMeeting)) return;
            if (listener == null) return;
            listener.onRecallClick((EKMeeting) tag);
        }
    };

    public View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null || !(tag instanceof EKMeeting)) return;
            if (listener == null) return;
            listener.onDetailClick((EKMeeting) tag);
        }
    };

    /**
     * Returns the loader wrapper, not the EKMeeting itself.
     */
    public Object getItem(int position) {
        return getMeetingItem(position);
    }

    public MeetingListAdapter(Context context, List<MemberListLoader<EKMeeting>> meetings) {
        this.meetings = meetings;
        this.context = context;
    }

    public int getCount() {
        if (meetings == null)
            return 0;
        return meetings.size();
    }

    public MemberListLoader<EKMeeting> getMeetingItem(int position) {
        if (meetings == null)
            return null;
        // There is no bounds check, so an out-of-range position throws.
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberListLoader<EKMeeting> loader = null;
        View view = convertView;
        // Any exception while binding is printed and the view is returned as it stands, possibly
        // only partly bound.
        try {
            loader = getMeetingItem(position);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.mt_item_list, null);
            }
            View emptyView = ViewHolderUtils.findViewCached(view, R.id.view_mt_list_empty);
            View daytimeLine = ViewHolderUtils.findViewCached(view, R.id.view_mt_list_daytime_line);
            View daytimeLayout = ViewHolderUtils.findViewCached(view, R.id.layout_mt_list_daytime);
            View contentLayout = ViewHolderUtils.findViewCached(view, R.id.layout_mt_list_content);
            TextView daytime = ViewHolderUtils.findViewCached(view, R.id.text_mt_list_daytime);
            ImageView type = ViewHolderUtils.findViewCached(view, R.id.image_mt_list_type);
            TextView name = ViewHolderUtils.findViewCached(view, R.id.text_mt_list_name);
            TextView joinBtn = ViewHolderUtils.findViewCached(view, R.id.text_mt_list_joinmeeting);
            TextView time = ViewHolderUtils.findViewCached(view, R.id.text_mt_list_time);
            final EtcTextView members = ViewHolderUtils.findViewCached(view, R.id.text_mt_list_members);

            // Example: for meetings on days A, A, B, row 0 shows the header without the spacer,
            // row 1 shows neither, and row 2 shows both spacer and header.
            if (isNewDay(position)) {
                if (position > 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                daytimeLine.setVisibility(View.VISIBLE);
                daytimeLayout.setVisibility(View.VISIBLE);
                daytime.setText(formatDateTitle(position));
            } else {
                emptyView.setVisibility(View.GONE);
                daytimeLine.setVisibility(View.GONE);
                daytimeLayout.setVisibility(View.GONE);
            }

            final EKMeeting meeting = loader.getMeeting();
            // For a wrapper without a meeting, the tags are cleared so the shared click listeners
            // ignore taps on this recycled row.
            if (meeting == null) {
                name.setText("");
                time.setVisibility(View.GONE);
                joinBtn.setVisibility(View.GONE);
                joinBtn.setTag(null);
                contentLayout.setTag(null);
                return view;
            }
            name.setText(meeting.getDisplayTitle());
            if (meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
                type.setImageResource(R.drawable.mt_icon_video);
            } else {
                type.setImageResource(R.drawable.mt_icon_voice);
            }

            // The loader keeps the anchor and passes it back with the names, and the callback
            // writes the names only into that anchor, joined with the "、" separator.
            loader.setAnchorView(members);
            loader.loadNames(new MemberListLoader.NameCallback<EKMeeting>() {
                @Override
                public void onNamesReady(List<String> names, View anchorView, EKMeeting meeting) {
                    if (anchorView != null && anchorView instanceof EtcTextView) {
                        ((EtcTextView) anchorView).setData(names, "、");
                    }
                }
            });
            time.setVisibility(View.VISIBLE);
            time.setText(timeFormat.format(new Date(meeting.getStartTime())));

            // Every kind except FINISH gets the join action; FINISH gets recall. The button is
            // visible in both cases, and only its text and listener differ.
            if (meeting.getKind() != MeetingStatus.FINISH) {
                joinBtn.setVisibility(View.VISIBLE);
                joinBtn.setTag(meeting);
                joinBtn.setText(context.getString(R.string.mt_join_meeting));
                joinBtn.setOnClickListener(joinClickListener);
            } else {
                joinBtn.setVisibility(View.VISIBLE);
                joinBtn.setTag(meeting);
                joinBtn.setText(context.getString(R.string.mt_recall_meeting));
                joinBtn.setOnClickListener(recallClickListener);
            }

            contentLayout.setTag(meeting);
            contentLayout.setOnClickListener(detailClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Position 0 always starts a day and out-of-range positions never do. Otherwise the day keys
     * of this row and the row before are compared, and any exception counts as the same day.
     */
    private boolean isNewDay(int position) {
        if (position < 1) {
            return true;
        }
        if (position >= getCount()) {
            return false;
        }

        try {
            // Despite its name, this holds the previous row's key.
            String today = formatDateKey(position - 1);
            String day = formatDateKey(position);
            return !day.equals(today);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Two meetings on the same calendar day at different times get the same key. A missing meeting
     * yields "#", so consecutive empty entries share one group.
     */
    public String formatDateKey(int position) {
        MemberListLoader<EKMeeting> loader = meetings.get(position);
        EKMeeting meeting = loader.getMeeting();

        if (meeting != null) {
            return dateFormat.format(new Date(meeting.getStartTime()));
        }
        return "#";
    }

    public String formatDateTitle(int position) {
        MemberListLoader<EKMeeting> loader = meetings.get(position);
        EKMeeting meeting = loader.getMeeting();

        if (meeting != null) {
            return chineseDateFormat.format(new Date(meeting.getStartTime()));
        }
        return "#";
    }

    public void setListener(OnMeetingActionListener listener) {
        this.listener = listener;
    }
}
