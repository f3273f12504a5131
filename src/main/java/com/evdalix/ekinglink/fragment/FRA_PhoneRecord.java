/*
 * Shows the locally stored call history as a list of one-to-one call rows (type 0) and meeting
 * rows (type 1), read from CallHistoryDao in pages of 20. The fragment keeps one records list that
 * the inner adapter also holds, so every load changes it in place and then notifies the adapter.
 * Insert, update and delete events arrive through EventBus (registered in initData, unregistered
 * in onDestroy), and each one reloads the list from offset 0. Tapping a row places a call through
 * CallHelper, the detail icon opens the session's history screen, and a long press offers
 * deletion.
 */
package com.evdalix.ekinglink.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_CallHistoryDetail;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.dao.CallHistoryDao;
import com.evdalix.ekinglink.javabean.CallHistoryBean;
import com.evdalix.ekinglink.javabean.EKSuperUser;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evdalix.ekinglink.util.CallTextUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.multipleheadview.AvatarGroupLoader;
import com.evdalix.ekinglink.widget.multipleheadview.CompositionAvatarView;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FRA_PhoneRecord extends FRA_Base implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,SelectionCallback {

    public ImageView titleLeftImage;
    public TextView titleText;
    public TextView titleLeftText;
    public TextView titleRightText;
    public  TextView titleRight2Text;
    public ImageView titleRightImage;
    public ImageView titleRight2Image;

    public LinearLayout layoutTitleLeft;
    public LinearLayout layoutTitleRight;
    private PhoneRecordAdapter adapter;

    private MaterialRefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;

    /**
     * Shared by reference with PhoneRecordAdapter, so it must be cleared and refilled, never
     * reassigned, or the list view would keep showing the old instance.
     */
    private List<CallHistoryBean> records = new ArrayList<>();

    /**
     * Places the call or meeting again when a row is tapped; see onItemClick.
     */
    private CallHelper router = new CallHelper();
    /**
     * Opened in ACT_OpenWebUrl when the right side of the title bar is tapped.
     */
    private String helpUrl = "http://callhelp.example/Mobile/CallSpec/CallSpec.html";

    @Override
    protected int getLayoutId() {
        return R.layout.fra_phonerecord;
    }


    @Override
    protected void initView(View fragmentRootView, Bundle savedInstanceState) {

        // Title views must be bound first: setTitle writes to titleText, and initListeners
        // attaches clicks to the two title layouts.
        bindTitleViews(fragmentRootView);
        setTitle(getResources().getString(R.string.doudouphone_name));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(getResources().getString(R.string.call_tips_describe));


        refreshLayout = (MaterialRefreshLayout) fragmentRootView.findViewById(R.id.swipe_common_data);
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.DISABLED);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Appends the next page, using the number of rows already loaded as the offset:
                // with 40 rows it asks for rows 40 to 59. loadRecords fetches synchronously, so
                // both finish calls run after the rows are in.
                loadRecords(false,records.size(),20);
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });

        listView = (ListView) fragmentRootView.findViewById(R.id.listview_listdata);
        // Receives this fragment as its SelectionCallback, so the row's detail icon reaches
        // onSelected.
        adapter = new PhoneRecordAdapter(getActivity(), records,this);
        listView.setAdapter(adapter);
        emptyView = fragmentRootView.findViewById(R.id.layout_empty);

        // ListView shows the empty layout whenever the adapter reports zero rows.
        listView.setEmptyView(emptyView);
        // First page: the offset is 0 because records starts empty.
        loadRecords(true,records.size(),20);
    }

    @Override
    protected void initData() {
        // Pairs with the unregister in onDestroy; without it the three @Subscriber methods below
        // receive no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListeners() {
        layoutTitleRight.setOnClickListener(this);
        layoutTitleLeft.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * With initialList true the list is cleared before fetching, so an empty or null page leaves it
     * empty. Otherwise the page is appended. The adapter is notified even when nothing was
     * fetched, so a cleared list shows the empty view.
     */
    public void loadRecords(boolean initialList,int offset, int limit) {

        if (initialList) {
            records.clear();
        }
        // findPage returns the rows directly, so the load runs on the caller's thread, which is
        // the main thread for the event handlers.
        List<CallHistoryBean> newRecords = CallHistoryDao.findPage(offset, limit);
        if (newRecords != null && !newRecords.isEmpty()) {
            //初始化每条记录的成员
            for (CallHistoryBean newRecord : newRecords) {
                // Each fetched bean is prepared with initMembers before it joins the list, so the
                // adapter only binds prepared beans.
                newRecord.initMembers();
            }
            records.addAll(newRecords);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View view) {

        // The left title area acts as back. The right one opens the help page, titled with the
        // same text as the title button.
        if (view == layoutTitleLeft) {
            getActivity().onBackPressed();
        } else if (view == layoutTitleRight) {
            Intent intent = new Intent(getActivity(), ACT_OpenWebUrl.class);
            intent.putExtra("TITLE_KEY",getResources().getString(R.string.call_tips_describe));
            intent.putExtra("URL_KEY",helpUrl);
            ActivityNavigator.startActivity(getActivity(),  intent);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CallHistoryBean record = records.get(position);
        // A meeting row (type 1) passes false and a call row (type 0) passes true as the last
        // callRecord argument; any other type does nothing.
        if(record.getRecordType() == 1){
            router.callRecord(getContext(),record,false);
        }else if(record.getRecordType() == 0){
            router.callRecord(getContext(),record,true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The header count is subtracted to turn the list position into a records index. Returning
        // true consumes the press, so onItemClick does not also fire.
        CallHistoryBean bean = records.get(position - listView.getHeaderViewsCount());
        showDeleteDialog(bean);
        return true;
    }

    /**
     * Each handler rebuilds the list from offset 0 with the current row count as limit, so the
     * number of loaded rows is kept; the event's bean is not read. With 40 rows shown, a delete
     * calls findPage(0, 40), which refills to 40 if older rows exist.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "CallHistoryDelete")
    private void onCallHistoryDeleted(CallHistoryBean bean) {
        loadRecords(true,0, records.size());
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "CallHistoryUpdate")
    private void onCallHistoryUpdated(CallHistoryBean bean) {
        loadRecords(true,0, records.size());
    }
    @Subscriber(mode = ThreadMode.MAIN, tag = "CallHistoryInsert")
    private void onCallHistoryInserted(CallHistoryBean bean) {
        // The limit grows by one so the loaded window gains a row for the insert: with 40 shown
        // this calls findPage(0, 41).
        loadRecords(true,0, records.size()+1);
    }

    @Override
    public void onSelected(int position, CallHistoryBean itemData) {
        // The session id is read from records at the bound position; the itemData argument is not
        // used.
        String sessionId = records.get(position).getSessionId();
        Intent intent = new Intent(getActivity(), ACT_CallHistoryDetail.class);
        intent.putExtra("sessionID", sessionId);
        ActivityNavigator.startActivity(getActivity(), intent);
    }

    /**
     * Binds records to rows with two view types, so ListView only recycles a convertView for a row
     * of the same record type.
     */
    class PhoneRecordAdapter extends BaseAdapter {

        /**
         * The same list instance as the fragment's records.
         */
        List<CallHistoryBean> records;
        SelectionCallback listener;
        Context context;
        public PhoneRecordAdapter(Context context, List<CallHistoryBean> items, SelectionCallback listener) {
            this.records = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int position) {
            return records == null ? null : records.get(position);
        }

        @Override
        public int getItemViewType(int position) {

            CallHistoryBean item = records.get(position);
            if (item != null) {
                return item.getRecordType();
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is reloaded.
            return records == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (records == null) {

                return null;
            }

            CallHistoryBean record = records.get(position);
            // A new row is inflated from the layout matching its type. Recycling is only by type,
            // because getItemViewType keeps the two layouts apart.
            if (convertView == null) {
                if(record.getRecordType() == 0){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_phone_record,
                            null);
                }else if(record.getRecordType() == 1){
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_meet_record,
                            null);
                }

            }

            // Each of these six ids is used for both row types, so both row layouts must contain
            // all of them.
            View headImageView = ViewHolderUtils.findViewCached(convertView, R.id.image_contact_head);
            TextView titleView = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_phone_record_title);
            ImageView recordTypeImageView = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.img_phone_record_status);
            TextView description = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_phone_record_status);
            TextView recordTime = (TextView) ViewHolderUtils.findViewCached(convertView, R.id.text_phone_record_time);
            ImageView detailImageView = (ImageView) ViewHolderUtils.findViewCached(convertView, R.id.img_phone_record_detail);
                // A new listener is set on every bind, so the captured position and record match
                // the row the recycled view now shows.
                detailImageView.setOnClickListener(new DetailClickListener(position, record));


            if (record.getRecordType() == 0) {
                EKMeetMember member;
                // An incoming call shows the caller and an outgoing call shows the called party,
                // each with its own direction icon.
                if (record.getDbEkCall().isCallIn()) {
                    member = record.getDbEkCall().getCaller();
                    recordTypeImageView.setImageResource(R.drawable.record_callin_selector);
                } else {
                    member = record.getDbEkCall().getCalled();
                    recordTypeImageView.setImageResource(R.drawable.record_callout_selector);
                }

                member.bindView((CompositionAvatarView) headImageView, titleView, null, null, new EKSuperUser.TextMatcher() {
                    @Override
                    public boolean matchText(TextView nameView, String name) {
                        // Only a missed count above 1 is appended: 3 gives "Name(3)", while 0 or 1
                        // gives just the name.
                        if (record.getMissCallCount()>1){
                            titleView.setText(name +"("+record.getMissCallCount()+")" );
                            return true;
                        }else {
                            titleView.setText(name);
                            return true;
                        }
                    }
                });

                // Missed calls enable the direction icon, switching the selector's state, and turn
                // all three texts red. Otherwise the icon is disabled, the title is black and the
                // texts are gray. Every branch sets every color because a recycled row keeps the
                // previous row's colors.
                if(record.isMissCall()){
                    recordTypeImageView.setEnabled(true);
                    titleView.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    description.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    recordTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                }else {
                    recordTypeImageView.setEnabled(false);
                    titleView.setTextColor(getResources().getColor(R.color.black));
                    description.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    recordTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));

                }


                description.setText(CallTextUtils.getBracketedTypeName(this.context,record.getDbEkCall()));

            } else if (record.getRecordType() == 1) {
                record.getDbEkMeeting().getMeetMemberList();
                // Meeting avatars are composed from the meeting's member list, and the session id
                // is passed to the loader.
                AvatarGroupLoader avatarGroupLoader = new AvatarGroupLoader(context, (CompositionAvatarView) headImageView, record.getSessionId());
                avatarGroupLoader.load(record.getDbEkMeeting().getMeetMemberList());
                // The title is chosen by comparing the stored meeting type with ECMeetingType
                // ordinals, so stored values follow that enum's order; any other type leaves the
                // title text unchanged.
                if (record.getDbEkMeeting().getMtType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal()) {
                    String titleName = String.format(getResources().getString(R.string.doudouphone_msg_voicemeet_withstatus),
                            CallTextUtils.getBracketedStatus(this.context,record.getDbEkMeeting()));
                    titleView.setText(titleName);
                } else if (record.getDbEkMeeting().getMtType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO.ordinal()) {
                    String titleName = String.format(getResources().getString(R.string.doudouphone_msg_videomeet_withstatus),
                            CallTextUtils.getBracketedStatus(this.context,record.getDbEkMeeting()));
                    titleView.setText(titleName);
                }

                if (record.getDbEkMeeting().getMtStatus() == MeetingStatus.BEGINING.getValue()){
                    titleView.setTextColor(getResources().getColor(R.color.doudouphone_bottom_color_blue));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.black));
                }


                description.setText(CallTextUtils.getBracketedTypeName(this.context,record.getDbEkMeeting()));
                if(record.getDbEkMeeting().isCallIn()){
                 recordTypeImageView.setImageResource(R.drawable.record_callin_selector);
                } else{
                    recordTypeImageView.setImageResource(R.drawable.record_callout_selector);
                }

                // This block sets the final colors and overrides the title color chosen above.
                // Missed meetings are red; otherwise the title is blue while the status is
                // BEGINING and black after that.
                if(record.isMissCall()){
                    recordTypeImageView.setEnabled(true);
                    titleView.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    description.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                    recordTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_red));
                }else {
                    recordTypeImageView.setEnabled(false);
                    titleView.setTextColor(getResources().getColor(record.getDbEkMeeting().getMtStatus() == MeetingStatus.BEGINING.getValue() ? R.color.doudouphone_bottom_color_blue : R.color.black));
                    description.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));
                    recordTime.setTextColor(getResources().getColor(R.color.doudouphone_text_color_gray));

                }

            }

            // Both row types share the relative start-time label.
            recordTime.setText(DateUtils.formatRelativeTime(record.getCallStartTime()));


            return convertView;
        }

        /**
         * Holds the position and record captured when the row was bound and hands them to the
         * adapter's SelectionCallback.
         */
        class DetailClickListener implements View.OnClickListener {
            private int position;
            private CallHistoryBean itemData;

            public DetailClickListener(int position, CallHistoryBean itemData) {
                this.position = position;
                this.itemData = itemData;
            }

            @Override
            public void onClick(View v) {
                listener.onSelected(position, itemData);
            }

        }


    }

    /**
     * Looks up the title bar's views from the fragment root; a field stays null if the layout
     * lacks its id.
     */
    private void bindTitleViews(View view) {
        this.titleText = (TextView) view.findViewById(R.id.text_title);
        titleLeftText = (TextView) view.findViewById(R.id.text_title_left);
        titleRightText = (TextView) view.findViewById(R.id.text_title_right);
        titleRight2Text = (TextView) view.findViewById(R.id.text_title_right2);
        titleLeftImage = (ImageView) view.findViewById(R.id.image_title_left);
        titleRightImage = (ImageView) view.findViewById(R.id.image_title_right);
        titleRight2Image = (ImageView) view.findViewById(R.id.image_title_right2);
        layoutTitleLeft = (LinearLayout) view.findViewById(R.id.layout_title_left);
        layoutTitleRight = (LinearLayout) view.findViewById(R.id.layout_title_right);
    }


    public void setTitle(CharSequence title) {
        this.titleText.setText(title);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no event reaches the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showDeleteDialog(final CallHistoryBean record) {
        // A one-entry menu, so index 0 is its only item.
        final String[] stringItems = new String[1];
        stringItems[0] = getResources().getString(R.string.phonecall_delete);

        final CommonDialog dialog = new CommonDialog(getActivity());

        dialog.showItemList(getActivity(), stringItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                switch (position) {
                    case 0:
                        LifecycleTracker.reportEvent("点击删除记录", "");
                        // The dialog only deletes through the DAO and does not reload anything
                        // itself; the row disappears when a CallHistoryDelete event reaches
                        // onCallHistoryDeleted.
                        CallHistoryDao.delete(record);
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.hideTitle();
    }
}
