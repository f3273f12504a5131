/*
 * Shows the history of one conversation session: a header about the other party for a one-to-one
 * call, or about the creator and remaining members for a meeting, above a list of every call or
 * meeting record stored for that session. onContentViewReady reads the session id from the
 * launching intent and loads the summary record. It fills the header, picks which DAO fills the
 * shared records list, and hands that list to RecordAdapter. EventBus insert and delete events
 * reload that same list in place when their session id matches, and header buttons start a single
 * or multi-party call from the summary record.
 */
package com.evdalix.ekinglink.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.MeetMemberAdapter2;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.dao.CallHistoryDao;
import com.evdalix.ekinglink.dao.EkCallDao;
import com.evdalix.ekinglink.dao.EkMeetDao;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.DbEkCall;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.evdalix.ekinglink.javabean.MeetingRecord;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.CallTextUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.EKMeetMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 通话详情界面
 *
 */


public class ACT_CallHistoryDetail extends ACT_Base implements View.OnClickListener {

    private ListView listView;
    private View headerView;
    private CompositionAvatarView avatarView;
    private TextView nameText;
    private TextView companyText;
    private ImageView callImage;
    private TextView callText;
    private RecyclerView membersRecycler;
    /**
     * Starts calls from the summary record; one instance serves both header call buttons.
     */
    private CallHelper callLauncher = new CallHelper();
    /**
     * Raw list shared by reference with RecordAdapter, which casts each item to DbEkCall or
     * MeetingRecord according to the record type chosen in onContentViewReady.
     */
    private List records = new ArrayList();
    private RecordAdapter recordAdapter;
    /**
     * Person shown in the header and opened by an avatar tap: the caller for incoming calls, the
     * called party for outgoing ones, the creator for meetings.
     */
    private EKMeetMember currentMember;
    /**
     * Session key read from the intent extra "sessionID"; every event handler compares incoming
     * records against it.
     */
    private String sessionId;
    /**
     * Members shown in the horizontal strip, without the creator when the creator is the first
     * entry.
     */
    private List<EKMeetMember> members = new ArrayList<>();

    private MeetMemberAdapter2 membersAdapter;
    /**
     * Summary row for the session; its record type decides the header layout, the data source and
     * which call button is visible.
     */
    private CallHistoryBean callRecord;

    /**
     * Each of these four handlers runs on the main thread for its own EventBus tag; inserts and
     * deletes share one reload because a full re-query reflects either change.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "DbEkCALLInsert")
    private void InsertListAction(DbEkCall dbEkCall) {
        refreshRecords(false, dbEkCall, null);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DbEkMeetInsert")
    private void InsertListAction(MeetingRecord meetingRecord) {
        refreshRecords(true, null, meetingRecord);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DbEkCALLDelete")
    private void DeleteListAction(DbEkCall dbEkCall) {
        refreshRecords(false, dbEkCall, null);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "DbEkMeetDelete")
    private void DeleteListAction(MeetingRecord meetingRecord) {
        refreshRecords(true, null, meetingRecord);
    }

    /**
     * Reloads from the database instead of patching the list, so insert and delete need no
     * separate handling. isMeet decides which argument is read: meeting events pass a null call
     * and call events pass a null meeting, so only the matching argument may be touched. Events
     * for other sessions are ignored.
     */
    private void refreshRecords(boolean isMeet, DbEkCall dbEkCall, MeetingRecord meetingRecord) {
        if (isMeet) {
            if (meetingRecord.getSessionId().equals(sessionId)) {
                // Clearing and refilling keeps the same list object the adapter holds; assigning a
                // new list here would leave the adapter showing the old rows.
                records.clear();
                records.addAll(EkMeetDao.findBySessionId(sessionId));
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            if (dbEkCall.getSessionId().equals(sessionId)) {
                records.clear();
                records.addAll(EkCallDao.findBySessionId(sessionId));
                recordAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onContentViewReady(View viewContent) {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        sessionId = getIntent().getStringExtra("sessionID");

        // The summary row is used without a null check, so a session id with no stored record
        // stops the screen here; initMembers runs before the branches below read the call or
        // meeting data from it.
        callRecord = CallHistoryDao.findBySessionId(sessionId);
        callRecord.initMembers();
        setTitle(getString(R.string.dial_record));

        listView = (ListView) viewContent.findViewById(R.id.list_detail);
        // Inflated without a parent because the ListView takes ownership when it is added as a
        // header after the adapter is set.
        headerView = LayoutInflater.from(this).inflate(R.layout.act_call_history_detail_head, null);
        avatarView = (CompositionAvatarView) headerView.findViewById(R.id.img_head);
        nameText = (TextView) headerView.findViewById(R.id.text_name);
        companyText = (TextView) headerView.findViewById(R.id.text_company);
        callImage = (ImageView) headerView.findViewById(R.id.img_call);
        callText = (TextView) headerView.findViewById(R.id.text_call);
        membersRecycler = (RecyclerView) headerView.findViewById(R.id.recycle_record_members);

        // Call sessions hide the member strip and bottom section, list DbEkCall rows, and show the
        // single-call icon.
        if (callRecord.getRecordType() == CallHistoryBean.RECORDTYPE_CALL) {

            membersRecycler.setVisibility(View.GONE);
            headerView.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
            records.addAll(EkCallDao.findBySessionId(sessionId));
            recordAdapter = new RecordAdapter(this, records, false);
            DbEkCall dbEkCall = callRecord.getDbEkCall();
            if (dbEkCall.isCallIn()) {
                currentMember = dbEkCall.getCaller();

                // Contact type 0 binds avatar, name and company itself. Type 1 binds only the
                // avatar and builds the name lines here: display name "A" with phone "123" shows
                // "A" over "123"; an empty display name, or one equal to the phone, shows only
                // "123" and hides the second line. Other types leave the header text unset.
                if (currentMember.getContactType() == 0) {
                    currentMember.bindView(avatarView, nameText, companyText);
                } else if (currentMember.getContactType() == 1) {
                    currentMember.bindView(avatarView);
                    if (!TextUtils.isEmpty(currentMember.getDisplayName()) && !currentMember.getDisplayName().equals(currentMember.getUserPhone())) {
                        nameText.setText(currentMember.getDisplayName());
                        companyText.setText(currentMember.getUserPhone());
                        companyText.setVisibility(View.VISIBLE);
                    } else {
                        companyText.setVisibility(View.GONE);
                        nameText.setText(currentMember.getUserPhone());
                    }

                }

            } else {
                // Same contact-type handling as the caller branch, applied to the called party of
                // an outgoing call.
                currentMember = dbEkCall.getCalled();

                if (currentMember.getContactType() == 0) {
                    currentMember.bindView(avatarView, nameText, companyText);
                } else if (currentMember.getContactType() == 1) {
                    currentMember.bindView(avatarView);
                    if (!TextUtils.isEmpty(currentMember.getDisplayName()) && !currentMember.getDisplayName().equals(currentMember.getUserPhone())) {
                        nameText.setText(currentMember.getDisplayName());
                        companyText.setText(currentMember.getUserPhone());
                        companyText.setVisibility(View.VISIBLE);
                    } else {
                        companyText.setVisibility(View.GONE);
                        nameText.setText(currentMember.getUserPhone());
                    }
                }

            }

            // Call sessions offer the single-call icon; meeting sessions swap it for the
            // multi-party text button.
            callImage.setVisibility(View.VISIBLE);
            callText.setVisibility(View.GONE);
        } else if (callRecord.getRecordType() == CallHistoryBean.RECORDTYPE_MEET) {
            // Meeting sessions show the creator in the header and the other members in a
            // horizontal strip, and list MeetingRecord rows.
            membersRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            membersRecycler.setLayoutManager(layoutManager);

            members.addAll(callRecord.getDbEkMeeting().getMeetMemberList());
            // The creator is dropped only when it is the first entry, matched by account:
            // [creator, B, C] becomes [B, C], while [B, creator] stays as it is. The size and null
            // checks guard the empty list and a missing first entry.
            if (members.size() > 0 && members.get(0) != null && members.get(0).getAccount().equals(callRecord.getDbEkMeeting().getCreatorMember().getAccount())) {
                members.remove(0);
            }
            membersAdapter = new MeetMemberAdapter2(this, members, true);
            membersAdapter.setListener(new MeetMemberAdapter2.OnMemberActionListener() {
                @Override
                public void onDeleteMember(int position) {

                }

                @Override
                public void onRemoveMember(final int position) {

                }

                @Override
                public void onAddMember() {

                }

                @Override
                public void onItemClick(int position) {
                    // position indexes the members list, which already excludes a removed creator;
                    // only contact type 0 members open a user detail page.
                    if (members.get(position).getContactType() == 0) {
                        //进入用户详情
                        ActivityNavigator.openUserDetail(ACT_CallHistoryDetail.this, members.get(position).getAccount(), true);
                    }

                }

                @Override
                public void onSwipeChanged(boolean isOpen) {
                }
            });
            membersRecycler.setAdapter(membersAdapter);

            records.addAll(EkMeetDao.findBySessionId(sessionId));
            recordAdapter = new RecordAdapter(this, records, true);
            currentMember = callRecord.getDbEkMeeting().getCreatorMember();

            // The matcher writes the name itself with the sponsor label appended in brackets, so a
            // creator named "X" appears as "X[" + sponsor label + "]".
            currentMember.bindView(avatarView, nameText, companyText, null, new EKSuperUser.TextMatcher() {
                @Override
                public boolean matchText(TextView tv, String name) {
                    String cname = name + "[" + getResources().getString(R.string.doudouphone_sponsor) + "]";
                    nameText.setText(cname);
                    return true;
                }
            });

            callImage.setVisibility(View.GONE);
            callText.setVisibility(View.VISIBLE);
        }
        // Both branches create recordAdapter; a record type matching neither leaves it null here.
        listView.setAdapter(recordAdapter);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void bindListeners() {
        avatarView.setOnClickListener(this);
        // titleLeftLayout comes from ACT_Base and acts as the back control.
        titleLeftLayout.setOnClickListener(this);
        callImage.setOnClickListener(this);
        callText.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.act_call_history_detail;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view identity, so each branch matches exactly one of the views registered
        // in bindListeners.
        if (v == titleLeftLayout) {
            onBackPressed();

        } else if (v == avatarView) {
            // Only contact type 0 has a user detail page; taps on other contact types do nothing.
            if (currentMember.getContactType() == 0) {
                //进入用户详情
                ActivityNavigator.openUserDetail(this, currentMember.getAccount(), true);
            }
        } else if (v == callImage) {
            //进行单呼
            callLauncher.callRecord(this, callRecord, true);
        } else if (v == callText) {
            //多方呼叫
            callLauncher.callRecord(this, callRecord, false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering lets the bus drop its reference to this activity so no reload runs on a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row per record, grouped by the label from formatChineseRelativeTime: the date text
     * appears only on the first row of each group and the divider only on the last. isMeetingMode
     * fixes the item type the rows are cast to.
     */
    class RecordAdapter extends BaseAdapter {
        private List items;
        private Context context;
        private boolean isMeetingMode = false;

        public RecordAdapter(Context c, List items, boolean isMeetBean) {
            this.context = c;
            this.items = items;
            this.isMeetingMode = isMeetBean;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the ListView shows only the header.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids of their own; the position serves as the id.
            return items == null ? -1 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (items == null) {
                return null;
            }
            View view = null;
            // Reuses a recycled row when the ListView offers one, so every visibility and color
            // below must be set on both branches to clear the previous row's state.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_record_detail, null);
            } else {
                view = convertView;
            }
            // findViewCached keeps child lookups on the row, so recycled rows skip repeated
            // findViewById walks.
            TextView textDate = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_date);
            ImageView imgStatus = (ImageView) ViewHolderUtils.findViewCached(view, R.id.img_status);
            TextView textCallType = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_calltype);
            TextView textTime = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_time);
            TextView textLastTime = (TextView) ViewHolderUtils.findViewCached(view, R.id.text_last_time);
            View bottomLine = ViewHolderUtils.findViewCached(view, R.id.layout_line);

            if (isMeetingMode) {
                MeetingRecord bean = (MeetingRecord) items.get(position);
                textDate.setText(DateUtils.formatChineseRelativeTime(bean.getMtStartTime()));
                // With labels [today, today, yesterday], row 0 shows its date, row 1 hides it and
                // row 2 shows it again; row 0 then hides the divider because row 1 shares its
                // label, while rows 1 and 2 show it.
                if (position == 0) {
                    textDate.setVisibility(View.VISIBLE);
                } else {
                    if (DateUtils.formatChineseRelativeTime(bean.getMtStartTime()).equals(DateUtils.formatChineseRelativeTime(((MeetingRecord) items.get(position - 1)).getMtStartTime()))) {
                        textDate.setVisibility(View.GONE);
                    } else {
                        textDate.setVisibility(View.VISIBLE);
                    }
                }

                if (position == items.size() - 1) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    if (DateUtils.formatChineseRelativeTime(bean.getMtStartTime()).equals(DateUtils.formatChineseRelativeTime(((MeetingRecord) items.get(position + 1)).getMtStartTime()))) {
                        bottomLine.setVisibility(View.GONE);
                    } else {
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                }

                // Icon reflects direction, incoming versus outgoing.
                if (bean.isCallIn()) {
                    imgStatus.setImageResource(R.drawable.record_callin_selector);
                } else {
                    imgStatus.setImageResource(R.drawable.record_callout_selector);
                }
                textCallType.setText(CallTextUtils.getBracketedTypeName(context, bean));
                textTime.setText(DateUtils.formatTime(new Date(bean.getMtStartTime())));

                // Missed records turn red and enable the status icon so its selector drawable
                // shows the enabled-state image; all others are gray with the icon disabled.
                if (!bean.isMissCall()) {
                    textCallType.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    textTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    imgStatus.setEnabled(false);
                } else {
                    textCallType.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    textTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    imgStatus.setEnabled(true);
                }
                // The duration or status text is parsed as HTML, so markup from CallTextUtils is
                // rendered rather than shown raw.
                textLastTime.setText(Html.fromHtml(CallTextUtils.getDurationOrStatus(context, bean)));

            } else {
                // Call rows follow the same grouping, icon and color rules, keyed on the call
                // start time instead of the meeting start time.
                DbEkCall bean = (DbEkCall) items.get(position);
                textDate.setText(DateUtils.formatChineseRelativeTime(bean.getCallStartTime()));
                if (position == 0) {
                    textDate.setVisibility(View.VISIBLE);
                } else {
                    if (DateUtils.formatChineseRelativeTime(bean.getCallStartTime()).equals(DateUtils.formatChineseRelativeTime(((DbEkCall) items.get(position - 1)).getCallStartTime()))) {
                        textDate.setVisibility(View.GONE);
                    } else {
                        textDate.setVisibility(View.VISIBLE);
                    }
                }

                if (position == items.size() - 1) {
                    bottomLine.setVisibility(View.VISIBLE);
                } else {
                    if (DateUtils.formatChineseRelativeTime(bean.getCallStartTime()).equals(DateUtils.formatChineseRelativeTime(((DbEkCall) items.get(position + 1)).getCallStartTime()))) {
                        bottomLine.setVisibility(View.GONE);
                    } else {
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                }

                if (bean.isCallIn()) {
                    imgStatus.setImageResource(R.drawable.record_callin_selector);
                } else {
                    imgStatus.setImageResource(R.drawable.record_callout_selector);
                }
                textCallType.setText(CallTextUtils.getBracketedTypeName(context, bean));
                textTime.setText(DateUtils.formatTime(new Date(bean.getCallStartTime())));
                if (!bean.isMissCall()) {
                    textCallType.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    textTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    imgStatus.setEnabled(false);
                } else {
                    textCallType.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    textTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    imgStatus.setEnabled(true);
                }
                textLastTime.setText(Html.fromHtml(CallTextUtils.getDurationOrStatus(context, bean)));
                // Normal calls hide the duration or status line and other call types show it;
                // meeting rows never change this line's visibility.
                if (bean.getCallType() == DbEkCall.CALLTYPE_NORMAL) {
                    textLastTime.setVisibility(View.GONE);
                } else {
                    textLastTime.setVisibility(View.VISIBLE);
                }


            }
            return view;
        }
    }

}
