/*
 * An abstract fragment that shows a paged, searchable list of meetings and lets the user open,
 * join or recall one. Subclasses supply the network request through buildRequest. Pull-to-refresh,
 * load-more and each edit of the search box all go through loadMeetings, which parses the reply
 * into MemberListLoader rows in dataList, the same list the adapter reads. Adapter callbacks lead
 * to confirm dialogs, the member picker, meeting detail or the meeting manager. Screens started
 * with codes 800 and 802 report back through handleActivityResult, which is not an
 * onActivityResult override and so runs only when a host forwards results to it. recallMeeting
 * carries the chosen meeting from pickMembers to createMeeting across the picker round trip.
 */
package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.api.SoapRequest;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.AudioFocusManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.meeting.adapter.MeetingListAdapter;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_Detail;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_List;
import com.evdalix.ekinglink.meeting.data.MeetingItem;
import com.evdalix.ekinglink.meeting.data.MeetingStatus;
import com.evdalix.ekinglink.meeting.data.MemberListLoader;
import com.evdalix.ekinglink.meeting.parser.MeetingInfoParser;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.VoiceInputHelper;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.blur.MyBlurLayout;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.refreshandload.MaterialRefreshLayout;
import com.evdalix.ekinglink.widget.refreshandload.RefreshListener;
import com.im.cache.ImErrorHelper;
import com.im.message.MeetingManager;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public abstract class FRA_Mt_List extends FRA_Base implements TextWatcher, View.OnClickListener,
        MeetingListAdapter.OnMeetingActionListener {
    private MaterialRefreshLayout refreshLayout;
    private EditText searchEditText;
    private Button searchButton;
    private View voiceInputView;
    /**
     * Shown while dataList has rows and hidden in favour of noDataView when it is empty;
     * appendMeetings switches between the two.
     */
    protected ListView listView;
    /**
     * This exact list instance is handed to the adapter, so rows are always changed in place and
     * followed by notifyDataSetChanged rather than the field being replaced.
     */
    protected List<MemberListLoader<EKMeeting>> dataList = new ArrayList<>();
    /**
     * A one-based page number for the next loadMeetings call. Load-more raises it before the
     * request and failures lower it again. Refresh and new searches reset it to 1, which also
     * makes the reply replace the list instead of extending it.
     */
    protected int pageIndex = 1;
    /**
     * The keyword passed to buildRequest. It is rewritten on every text change in the search box.
     */
    protected String searchText = "";
    protected View noDataView;
    protected View progressView;
    /**
     * Non-null while a request is pending. Every new load cancels it first, so at most one list
     * request runs at a time, and each callback sets it back to null.
     */
    protected Call currentCall = null;
    protected MeetingListAdapter adapter;
    /**
     * Set when the user confirms a recall. createMeeting later reads its title, description and
     * type when the picker returns. It is not cleared afterwards.
     */
    protected EKMeeting recallMeeting = null;
    /**
     * Raised once per loadMeetings request and captured by that request's callbacks. A failing
     * reply rolls back pageIndex only if its serial still matches, so a superseded request cannot
     * undo the page step of a newer one.
     */
    private int loadSerial = 0;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipe_common_data);
        listView = (ListView) view.findViewById(R.id.listview_listdata);

        progressView = view.findViewById(R.id.me_progress);
        noDataView = view.findViewById(R.id.me_text_nodata_tip);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // BOTH enables pull-down refresh and pull-up load-more, and the two handlers below serve
        // them.
        refreshLayout.setMode(MaterialRefreshLayout.RefreshMode.BOTH);
        refreshLayout.setMaterialRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 1 makes the reply handler clear dataList before appending, so
                // a refresh replaces the list.
                pageIndex = 1;
                loadMeetings(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The page number is advanced before the request unless one is still in flight,
                // and the next page is appended when its response arrives.
                if (currentCall == null)
                    pageIndex++;
                loadMeetings(false);
            }
        });

        // The adapter keeps a reference to dataList itself, which is why later code only mutates
        // that list.
        adapter = new MeetingListAdapter(getActivity(), dataList);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        searchButton = (Button) view.findViewById(R.id.btn_search);
        voiceInputView = view.findViewById(R.id.img_voiceinput);
        searchButton.setOnClickListener(this);
        // Searching is driven by text changes, not this button, and onClick does nothing.
        searchButton.setVisibility(View.GONE);
        searchButton.setEnabled(true);
        searchEditText.setHint(R.string.contact_search);
        searchEditText.addTextChangedListener(this);

        // A blur layout is only available when the host is an ACT_Base. Any other host passes null
        // to the voice helper.
        MyBlurLayout blurLayout = (context instanceof ACT_Base)
                ? ((ACT_Base) context).getBlurLayout()
                : null;
        VoiceInputHelper voiceInputHelper = new VoiceInputHelper(getActivity());
        voiceInputHelper.attach(voiceInputView, blurLayout, new VoiceInputHelper.RecognitionListener() {
            @Override
            public void onRecognized(String text) {
                // Replace the current selection (or insert at the cursor) with the recognized text
                int start = Math.max(searchEditText.getSelectionStart(), 0);
                int end = Math.max(searchEditText.getSelectionEnd(), 0);
                // getSelectionStart and getSelectionEnd return -1 with no cursor, so the clamps
                // above turn that into 0. Ordering the two handles a backwards selection: start 7
                // and end 3 becomes replace(3, 7, …). The replacement fires onTextChanged, which
                // starts a new search.
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                searchEditText.getText().replace(min, max, text, 0, text.length());
            }

            @Override
            public void onError() {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is dismissed as soon as the user drags or flings the list, not when
                // scrolling settles.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                        scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /** Loads page 1 again, as a pull-to-refresh does. */
    public void refresh() {
        // Unlike refreshList, this fetches only the first page of 20, so rows loaded from later
        // pages disappear.
        pageIndex = 1;
        loadMeetings(false);
    }

    public void hideSoftInput() {
        // Any exception from hiding the keyboard is printed and swallowed, so it cannot escape the
        // scroll listener.
        try {
            KeyboardUtils.setKeyboardHidden(context, searchEditText, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mt_fra_list;
    }

    @Override
    protected void initData() {
        // The first load passes true so the full progress view is shown instead of the
        // showProgress hook.
        loadMeetings(true);
    }

    @Override
    protected void initListeners() {

    }

    private void showLoading() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Builds the request for the given page, page size and keyword. Returning null makes
     * loadMeetings and refreshList do nothing: no indicator, no cancel and no page rollback.
     */
    public abstract NetRequest buildRequest(int pageIndex,
                                            int pageSize,
                                            String keyword);

    /**
     * Requests page pageIndex of size 20 for searchText. Success either replaces the list (page 1)
     * or appends to it, and failure undoes a load-more page step. isFirst only chooses which
     * progress indicator is shown and later hidden.
     */
    public void loadMeetings(final boolean isFirst) {
        NetRequest request = buildRequest(pageIndex, 20, searchText);
        if (request != null) {
            // The serial is taken before the call so both callbacks can tell whether a newer
            // loadMeetings has started since.
            final int serial = ++loadSerial;
            if (isFirst)
                showLoading();
            else
                showProgress(true);

            // Cancelling the old call keeps a slow earlier page or search from landing after this
            // one.
            if (currentCall != null) {
                currentCall.cancel();
                currentCall = null;
            }

            currentCall = request.execute(
                    MainApplication.getInstance(), false,
                    new MessageListener() {
                        @Override
                        public void onMessage(String responseData) {
                            // currentCall is cleared first so a following load-more advances the
                            // page again, and the indicators stop whatever the reply contains.
                            currentCall = null;
                            finishLoading(isFirst);
                            // An empty reply changes neither dataList nor pageIndex.
                            if (TextUtils.isEmpty(responseData)) {
                            } else {
                                // Any non-empty Errorcode other than "0" counts as failure. A
                                // missing tag is treated the same as "0" and parsed as data.
                                String errorCode = DeviceUtils.extractTag(responseData, "Errorcode");
                                if (!TextUtils.isEmpty(errorCode) && !errorCode.equals("0")) {
                                    // Undoes a load-more step, e.g. pageIndex went 2→3 for the
                                    // request and returns to 2, so the next load-more asks for
                                    // page 3 again. Page 1 is never lowered.
                                    if (serial == loadSerial && pageIndex > 1)
                                        pageIndex--;
                                    finishLoading(isFirst);
                                } else {
                                    MeetingInfoParser parser = new MeetingInfoParser(MainApplication.getInstance(), new SoapRequest());
                                    parser.parse(responseData);
                                    List<EKMeeting> meetings = parser.getList();
                                    List<MemberListLoader<EKMeeting>> loaders = new ArrayList<>();
                                    if (meetings != null) {
                                        for (EKMeeting meeting : meetings) {
                                            loaders.add(new MemberListLoader<EKMeeting>(meeting, meeting));
                                        }
                                    }
                                    // Only a first-page reply replaces existing rows, so a new
                                    // search or refresh shows just its results while later pages
                                    // extend the list.
                                    if (pageIndex == 1) {
                                        dataList.clear();
                                    }
                                    appendMeetings(loaders);
                                }
                            }
                        }

                        @Override
                        public void onEvent(String event, String status,
                                            String responseData) {
                            // A transport event is handled like an error reply: the page step is
                            // rolled back for the latest request and the indicators stop.
                            if (serial == loadSerial && pageIndex > 1)
                                pageIndex--;
                            currentCall = null;
                            finishLoading(isFirst);
                        }
                    });
        }
    }

    /**
     * Reloads every row shown so far in one request for page 1, with the page size rounded up to
     * whole pages of 20. Example: 45 rows gives ((45+19)/20)*20 = 60, and 0 rows gives 20.
     * pageIndex is left alone, so load-more continues from the same page. loadSerial is not
     * raised, but the pending loadMeetings call is still cancelled.
     */
    public void refreshList() {
        int nPageSize = 20;
        int nCurSize = dataList.size();
        // Reload everything shown so far in one request, rounded up to whole pages
        if (nCurSize == 0) {
            nCurSize += nPageSize;
        } else {
            nCurSize = ((nCurSize + nPageSize - 1) / nPageSize) * nPageSize;
        }

        NetRequest request = buildRequest(1, nCurSize, searchText);
        if (request != null) {
            showProgress(true);
            if (currentCall != null) {
                currentCall.cancel();
                currentCall = null;
            }

            currentCall = request.execute(
                    MainApplication.getInstance(), false,
                    new MessageListener() {
                        @Override
                        public void onMessage(String responseData) {
                            currentCall = null;
                            finishLoading(false);
                            if (TextUtils.isEmpty(responseData)) {
                            } else {
                                String errorCode = DeviceUtils.extractTag(responseData, "Errorcode");
                                if (!TextUtils.isEmpty(errorCode) && !errorCode.equals("0")) {
                                    finishLoading(false);
                                } else {
                                    MeetingInfoParser parser = new MeetingInfoParser(MainApplication.getInstance(), new SoapRequest());
                                    parser.parse(responseData);
                                    List<EKMeeting> meetings = parser.getList();
                                    List<MemberListLoader<EKMeeting>> loaders = new ArrayList<>();
                                    if (meetings != null) {
                                        for (EKMeeting meeting : meetings) {
                                            loaders.add(new MemberListLoader<EKMeeting>(meeting, meeting));
                                        }
                                    }
                                    // The whole list is replaced regardless of pageIndex, since
                                    // the single request covered all loaded pages.
                                    dataList.clear();
                                    appendMeetings(loaders);
                                }
                            }
                        }

                        @Override
                        public void onEvent(String event, String status,
                                            String responseData) {
                            currentCall = null;
                            finishLoading(false);
                        }
                    });
        }
    }

    /**
     * Both the refresh and load-more animations are stopped whichever gesture started the request.
     * isFirst only picks the progress view or the showProgress hook.
     */
    private void finishLoading(boolean isFirst) {
        if (isFirst)
            hideLoading();
        else
            showProgress(false);
        refreshLayout.finishRefresh();
        refreshLayout.finishRefreshLoadMore();
    }

    /**
     * Does nothing in this class. loadMeetings and refreshList call it with true at start and
     * finishLoading with false at the end.
     */
    public void showProgress(boolean isOnlyNeedProgress) {

    }

    /**
     * A null or empty batch adds nothing, but the empty view and the adapter are still updated.
     * This is how a first-page reply with no meetings shows the no-data tip after the list was
     * cleared.
     */
    public void appendMeetings(List<MemberListLoader<EKMeeting>> arrayList) {
        if (arrayList != null && arrayList.size() > 0) {
            dataList.addAll(arrayList);
        }
        if (dataList != null && dataList.size() <= 0) {
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke, and every voice insertion, restarts the search from page 1. The
        // previous pending request is cancelled inside loadMeetings.
        searchText = s.toString();
        pageIndex = 1;
        loadMeetings(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The dialog text depends on the meeting type, and types other than multi-voice and
     * multi-video get an empty message. Confirming goes on to the member picker.
     */
    @Override
    public void onRecallClick(final EKMeeting meetingItem) {
        String contentInfo = "";
        if (meetingItem.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            contentInfo = getActivity().getString(R.string.doudouphone_call_meet_net);
        } else if (meetingItem.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
            contentInfo = getActivity().getString(R.string.doudouphone_call_p2p_net);
        }
        ACT_DoudouPhone.showConfirmDialog(getActivity(), contentInfo, true, new ACT_DoudouPhone.ConfirmCallback() {
            @Override
            public void onConfirm() {
                pickMembers(meetingItem);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void pickMembers(final EKMeeting meetingItem) {
        // Members with contact type 0 are passed to the picker by account as phone numbers,
        // leaving out the current user. All other members are preselected as contacts built from
        // their loaded contact data.
        ArrayList<String> phoneNumbers = new ArrayList<>();
        List<PickerIntents.ContactItem> selectedContacts = new ArrayList<>();
        for (EKMeetMember member : meetingItem.getMembers()) {
            if (member.getContactType() == 0) {
                if (!member.getAccount().equals(UserSession.getCurrentUserAccount()))
                    phoneNumbers.add(member.getAccount());
                continue;
            }
            selectedContacts.add(new PickerIntents.ContactItem(member.loadContact(context),
                    member.getAccount()));
        }
        // Kept so createMeeting can copy this meeting's settings when result code 802 comes back.
        recallMeeting = meetingItem;

        // The current user is always included, at most 22 people can be chosen, and the result
        // returns under request code 802.
        PickerIntents.builder()
                .setTitle(getString(R.string.conference_choose_user))
                .setMaxNumNotice(getString(R.string.meeting_max_members_notice))
                .setPhoneNumbers(phoneNumbers)
                .addIncludeItems(selectedContacts)
                .addForceIncludeIds(UserSession.getCurrentUserAccount())
                .setShowColleagues()
                .setShowDial()
                .setLimitMax(22)
                .startPicker(getActivity(), 802);
    }

    /**
     * Uses the same type-dependent confirmation as recall, but confirming joins the existing
     * meeting.
     */
    @Override
    public void onJoinClick(final EKMeeting meetingItem) {
        String contentInfo = "";
        if (meetingItem.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            contentInfo = getActivity().getString(R.string.doudouphone_call_meet_net);
        } else if (meetingItem.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
            contentInfo = getActivity().getString(R.string.doudouphone_call_p2p_net);
        }
        ACT_DoudouPhone.showConfirmDialog(getActivity(), contentInfo, true, new ACT_DoudouPhone.ConfirmCallback() {
            @Override
            public void onConfirm() {
                joinMeeting(meetingItem);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDetailClick(EKMeeting meeting) {
        // ACT_Mt_Detail.start needs an Activity, so other hosts ignore the click. Code 800 brings
        // edits or removals back to handleActivityResult.
        if (meeting == null || !(context instanceof Activity)) {
            return;
        }
        LifecycleTracker.reportEvent("点击会议详情", "");
        ACT_Mt_Detail.start((Activity) context, meeting, 800);
    }

    /**
     * Queries the conference state first and joins only when it is neither NORMAL, shown as not
     * yet begun, nor FINISH. The loading dialog is shown again with a new message between steps
     * and dismissed on every ending path.
     */
    private void joinMeeting(final EKMeeting meetingItem) {
        LoadingDialog.showDialogOnMainThread(context, getString(R.string.mt_getting_status), false);

        MeetingManager.getInstance().queryMeetingConfState(
                context, meetingItem.getMeetingId(), getString(R.string.mt_getstatus_fail),
                new MeetingManager.QueryStateListener() {
                    @Override
                    public void onQuerySuccess(MeetingItem state) {
                        // The conference id is copied from the state before the status checks, so
                        // the meeting object is updated even when joining stops.
                        meetingItem.setConfId(state.getName());
                        if (state.getStatus() == MeetingStatus.NORMAL) {
                            LoadingDialog.dismiss();
                            ToastHelper.getInstance().show(getString(R.string.mt_is_not_begin));
                            return;
                        }
                        if (state.getStatus() == MeetingStatus.FINISH) {
                            LoadingDialog.dismiss();
                            ToastHelper.getInstance().show(getString(R.string.mt_is_finish));
                            return;
                        }
                        LoadingDialog.showDialogOnMainThread(context, getString(R.string.mt_joining), false);
                        MeetingManager.getInstance().joinMeeting(context, meetingItem, true, new MeetingManager.EnterListener() {
                            @Override
                            public void onEnterSuccess(EKMeeting meetingItem, Intent conferenceIntent) {
                                LoadingDialog.dismiss();
                                // A voice-only participant who did not create the meeting gets
                                // only a toast to wait for a phone call. Everyone else takes audio
                                // focus and opens the conference screen, under code 801 when the
                                // host is an Activity.
                                if (meetingItem.isVoiceOnly() && !meetingItem.isCreator()) {
                                    ToastHelper.getInstance().show(getString(R.string.mt_join_success_wait_phone));
                                } else {
                                    AudioFocusManager.getInstance().requestFocus(context);
                                    if (context instanceof Activity) {
                                        ActivityNavigator.startActivityForResult((Activity) context,
                                                conferenceIntent, 801);
                                    } else {
                                        ActivityNavigator.startActivity(context, conferenceIntent);
                                    }
                                }
                            }

                            @Override
                            public void onEnterFailure(ECError reason, String requestId) {
                                LoadingDialog.dismiss();
                                ImErrorHelper.showError(context, requestId, reason);
                            }
                        });
                    }

                    @Override
                    public void onQueryFailure(ECError reason, String requestId) {
                        LoadingDialog.dismiss();
                        ImErrorHelper.showError(context, requestId, reason);
                    }
                });
    }

    // Request codes: 800 meeting detail, 801 entering a meeting, 802 member picker
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // A RESULT_OK from the detail screen (code 800) swaps the edited meeting into its row,
        // matched by meeting id. A missing extra returns early, and any exception here, such as a
        // null intent, is printed and ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 800) {
            try {
                EKMeeting item = intent.getParcelableExtra("extra_str_mt");
                if (item == null) {
                    return;
                }
                for (MemberListLoader<EKMeeting> loader : dataList) {
                    if (loader.getMeeting().getMeetingId().equals(item.getMeetingId())) {
                        loader.setMeeting(item);
                        loader.setData(item);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == 100
                && requestCode == 800) {
            // Result code 100 from the detail screen removes the matching meeting from the list by
            // id.
            try {
                EKMeeting item = intent.getParcelableExtra("extra_str_mt");
                if (item == null) {
                    return;
                }
                for (MemberListLoader<EKMeeting> loader : dataList) {
                    if (loader.getMeeting().getMeetingId().equals(item.getMeetingId())) {
                        // Breaking right after the removal keeps the for-each loop from throwing a
                        // ConcurrentModificationException.
                        dataList.remove(loader);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 802) {
            // A picker result starts a new meeting with the picked people. createMeeting is still
            // called when nothing was picked, with an empty member list.
            createMeeting(buildMembers(PickerIntents.takePickedItems()));
        }
    }
/**
 * Maps each picked item to a meeting member whose kind is 1 for selectable items and 0 otherwise.
 * A null or empty input returns an empty list.
 */
private List<EKMeetMember> buildMembers(List<PickerIntents.PickerItem> results) {
        List<EKMeetMember> members = new ArrayList<>();
        if (results == null || results.isEmpty()) {
            return members;
        }
        for (PickerIntents.PickerItem item : results) {
            int kind = PickerIntents.isSelectableItem(item) ? 1 : 0;
            members.add(new EKMeetMember(item.getId(), item.getName(), kind));
        }
        return members;
    }
/**
 * Creates a multi-voice meeting with the default voice title and an empty description. When a
 * recall is pending, it uses the title, description and type of recallMeeting instead.
 */
private void createMeeting(List<EKMeetMember> members) {
        String title = context.getResources()
                .getString(R.string.conference_create_type_voice);
        String description = "";
        ECMeetingManager.ECMeetingType type = ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE;
        if (recallMeeting != null) {
            title = recallMeeting.getDisplayTitle();
            description = recallMeeting.getDescription();
            type = recallMeeting.getMeetingType();
        }
        MeetingManager.getInstance().createMeeting(
                context, title, description, type, "", members,
                new MeetingManager.CreateCallback() {
                    @Override
                    public void onStart() {
                        LoadingDialog.showDialogOnMainThread(context,
                                getString(R.string.meet_opening), false);
                    }

                    @Override
                    public void onProgress() {
                        LoadingDialog.showDialogOnMainThread(context,
                                getString(R.string.mt_joining), false);
                    }

                    @Override
                    public boolean handleIntent(Intent intent) {
                        if (context instanceof Activity) {
                            if (context instanceof ACT_Mt_List) {
                                ((ACT_Mt_List) context).refreshFragments();
                            }
                            ActivityNavigator.startActivityForResult((Activity) context,
                                    intent, 801);
                        } else {
                            ActivityNavigator.startActivity(context, intent);
                        }
                        return true;
                    }

                    @Override
                    public void onSuccess(EKMeeting createdMeeting) {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(ECError reason, String responseData) {
                        LoadingDialog.dismiss();
                        ImErrorHelper.showError(context, responseData, reason);
                    }
                });
    }
}
