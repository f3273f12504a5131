/*
 * Edits a meeting's type, start and end times, title, agenda and member list, keeping one
 * EKMeeting object as the state that every handler reads and writes. The meeting comes from the
 * fragment arguments, or else initData builds a new voice meeting that starts at the next quarter
 * hour. initView binds the views, initData fills them from the meeting, and initListeners wires
 * the click handlers and text watchers that write edits back into it. The owning screen must
 * forward activity results to handleActivityResult, which rebuilds the member list and redraws the
 * member row. A head-change listener is registered for the fragment's lifetime and removed in
 * onDestroy.
 */
package com.evdalix.ekinglink.meeting.fragment;

import com.evdalix.ekinglink.util.KeyboardUtils;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.javabean.ContactItem;
import com.evdalix.ekinglink.meeting.activity.ACT_Mt_MemberList;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.picker.PickerIntents.PickerItem;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.datepicker.DateTimePickerDialog;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FRA_Mt_Detail extends FRA_Base implements View.OnClickListener {

    /**
     * imageMemberMore and imageMemberAdd sit at the end of the member row, and refreshMemberViews
     * changes their visibility and layout widths.
     */
    private View layoutCreateType, layoutCreateBeginTime, layoutCreateEndTime, layoutMember, layoutMemberParent, imageMemberMore, imageMemberAdd;
    private TextView textCreateType, textCreateBeginTime, textCreateEndTime, textMemberNum;
    private EditText editTitle, editAgenda;
    private LinearLayout layoutMemberContainer;

    /**
     * The meeting under edit, changed in place by every listener, so getMeeting hands out the live
     * object with all edits applied.
     */
    private EKMeeting meeting;
    /**
     * handleActivityResult switches on these codes, so they must stay distinct compile-time
     * constants to be valid case labels.
     */
    private final int pickMemberRequestCode = 3;
    private final int memberListRequestCode = 4;
    private final SimpleDateFormat displayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * Used only to parse the fixed outer bounds passed to the date-time pickers, read in the
     * default time zone.
     */
    private final SimpleDateFormat parseTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Redraws the whole member row when a head change is reported for an account in the meeting;
     * empty accounts and non-members are ignored.
     */
    private OnTextListener memberChangeListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            if (TextUtils.isEmpty(account)) return;
            // One match is enough, because the whole row is rebuilt once and the loop then stops.
            for (EKMeetMember member : meeting.getMembers()) {
                if (account.equals(member.getAccount())) {
                    refreshMemberViews(meeting.getMembers());
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only while no meeting is held, so a meeting this instance already has
        // survives a view recreation instead of being reset to the original argument.
        if (meeting == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("extra_str_mt")) {
                    meeting = bundle.getParcelable("extra_str_mt");
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mt_fra_editdetail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        layoutCreateType = view.findViewById(R.id.layout_mt_create_type);
        layoutCreateBeginTime = view.findViewById(R.id.layout_mt_create_begintime);
        layoutCreateEndTime = view.findViewById(R.id.layout_mt_create_endtime);
        layoutMember = view.findViewById(R.id.layout_mt_member);
        layoutMemberParent = view.findViewById(R.id.layout_member_parent);
        imageMemberMore = view.findViewById(R.id.image_mt_member_more);
        imageMemberAdd = view.findViewById(R.id.image_mt_member_add);
        textCreateType = (TextView) view.findViewById(R.id.text_mt_create_type);
        textCreateBeginTime = (TextView) view.findViewById(R.id.text_mt_create_begintime);
        textCreateEndTime = (TextView) view.findViewById(R.id.text_mt_create_endtime);
        textMemberNum = (TextView) view.findViewById(R.id.text_mt_member_num);
        editTitle = (EditText) view.findViewById(R.id.edit_mt_title);
        editAgenda = (EditText) view.findViewById(R.id.edit_mt_agenda);
        layoutMemberContainer = (LinearLayout) view.findViewById(R.id.layout_mt_member_parent);
    }

    @Override
    protected void initData() {
        // With no meeting passed in, start a voice meeting rounded up to the next quarter hour. At
        // 10:07 the step adds 15 - 7 = 8 minutes, giving 10:15. At 10:30 it adds a full 15, giving
        // 10:45, so the start is always after the current time. Seconds are zeroed but
        // milliseconds are kept, and the end is set to start + 600000 ms (10 minutes).
        if (meeting == null) {
            meeting = EKMeeting.createOutgoingMeeting(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, false);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.MINUTE, 15 - (c.get(Calendar.MINUTE) % 15));
            c.set(Calendar.SECOND, 0);
            meeting.setStartTime(c.getTimeInMillis());
            meeting.setEndTime(c.getTimeInMillis() + 60000 * 10);
        }
        updateTypeText();
        updateTimeTexts();
        refreshMemberViews(meeting.getMembers());
        updateTitleAndAgenda();
    }

    @Override
    protected void initListeners() {
        layoutCreateType.setOnClickListener(this);
        layoutCreateBeginTime.setOnClickListener(this);
        layoutCreateEndTime.setOnClickListener(this);
        layoutMember.setOnClickListener(this);
        layoutMemberParent.setOnClickListener(this);
        imageMemberAdd.setOnClickListener(this);

        // Every edit is written back to the meeting. The equality check skips the write when the
        // text already matches, as when updateTitleAndAgenda loads the stored title.
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String title = s.toString();
                if (!title.equals(meeting.getTitleOrEmpty())) {
                    meeting.setTitle(title);
                }
            }
        });

        editAgenda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String desc = s.toString();
                // A null description never equals the text, so the first callback stores it even
                // when it is empty.
                if (!desc.equals(meeting.getDescription())) {
                    meeting.setDescription(desc);
                }
            }
        });
        // The same field instance must be removed in onDestroy, which is why the listener is held
        // in a field rather than created inline.
        ListenerRegistry.getHeadChangeListeners().addFirst(memberChangeListener);
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getHeadChangeListeners().remove(memberChangeListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (layoutCreateType == v) {
            showTypeDialog();
        } else if (layoutCreateBeginTime == v) {  //开始时间
            // After parsing, beginTime holds the latest bound (2099-12-31 23:59) and endTime the
            // earliest (1900-01-01 00:00). They are passed as endTime, beginTime, so the dialog
            // gets the early bound first; if parsing throws, both stay at the current time.
            long beginTime = System.currentTimeMillis(),
                    endTime = System.currentTimeMillis();
            try {
                beginTime = parseTimeFormat.parse("2099-12-31 23:59").getTime();
                endTime = parseTimeFormat.parse("1900-01-01 00:00").getTime();
            } catch (Exception e) {

            }
            DateTimePickerDialog mDateTimePickerDialog = new DateTimePickerDialog(context, new DateTimePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(long time) {
                    // A start earlier than now is rejected with a toast and changes nothing. An
                    // accepted start resets the end to start + 600000 ms, dropping any end chosen
                    // before.
                    if (time < System.currentTimeMillis()) {
                        ToastHelper.getInstance().show(getString(R.string.mt_start_time_less_curtime));
                        return;
                    }
                    meeting.setStartTime(time);
                    meeting.setEndTime(time + 60000 * 10);
                    updateTimeTexts();
                }
            }, endTime, beginTime);
            mDateTimePickerDialog.setCancelable(true);
            mDateTimePickerDialog.setCanceledOnTouchOutside(true);
            mDateTimePickerDialog.setSelectedTime(meeting.getStartTime());
        } else if (layoutCreateEndTime == v) {
            long beginTime = System.currentTimeMillis(),
                    endTime = System.currentTimeMillis();
            try {
                beginTime = parseTimeFormat.parse("2099-12-31 23:59").getTime();
                endTime = parseTimeFormat.parse("1900-01-01 00:00").getTime();
            } catch (Exception e) {

            }
            DateTimePickerDialog mDateTimePickerDialog = new DateTimePickerDialog(context, new DateTimePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(long time) {
                    // Only an end strictly before the start is rejected, so an end equal to the
                    // start is accepted; the end is not checked against the current time.
                    if (time < meeting.getStartTime()) {
                        ToastHelper.getInstance().show(getString(R.string.mt_end_time_less_starttime));
                        return;
                    }
                    meeting.setEndTime(time);
                    updateTimeTexts();
                }
            }, endTime, beginTime);
            mDateTimePickerDialog.setCancelable(true);
            mDateTimePickerDialog.setCanceledOnTouchOutside(true);
            mDateTimePickerDialog.setSelectedTime(meeting.getEndTime());
        } else if (imageMemberAdd == v) {
            LifecycleTracker.reportEvent("点击添加与会人员", "");
            // The picked people come back through handleActivityResult under
            // pickMemberRequestCode.
            meeting.chooseMembersToAdd(getActivity(), pickMemberRequestCode);
        } else if (layoutMember == v || layoutMemberParent == v) {
            LifecycleTracker.reportEvent("点击与会人员", "");
            // The edited member list comes back under memberListRequestCode as a meeting in the
            // "extra_str_mt" extra.
            ACT_Mt_MemberList.start(getActivity(), meeting, true, memberListRequestCode);
        }
    }

    public void hideKeyboard() {
        // Any failure while hiding the keyboard is printed and swallowed, so callers never see it.
        try {
            KeyboardUtils.setKeyboardHidden(context, editTitle, true);
            KeyboardUtils.setKeyboardHidden(context, editAgenda, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTypeDialog() {
        // Position 0 is voice and 1 is video, which matches the label check in onItemClick.
        final String[] items = {getString(R.string.conference_create_type_voice),
                getString(R.string.conference_create_type_video)};
        final CommonDialog dialog = new CommonDialog(context);
        dialog.showItemList(context, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is decided by comparing the label with the voice string, and any
                // other label counts as video. Both branches then refresh the type text and reload
                // the title and agenda fields.
                if (items[position].equals(getString(R.string.conference_create_type_voice))) {
                    meeting.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
                    dialog.dismiss();
                    updateTypeText();
                    updateTitleAndAgenda();
                } else {
                    meeting.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO);
                    dialog.dismiss();
                    updateTypeText();
                    updateTitleAndAgenda();
                }
            }
        });
        dialog.hideTitle();
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void updateTypeText() {
        // Any type other than MULTI_VOICE is shown with the video label.
        if (meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            textCreateType.setText(getString(R.string.conference_create_type_voice));
        } else {
            textCreateType.setText(getString(R.string.conference_create_type_video));
        }
    }

    private void updateTimeTexts() {
        // Both labels are read from the meeting, so this must run after every change to the start
        // or end time.
        textCreateBeginTime.setText(DateUtils.formatDateWithYear(meeting.getStartTime()));
        textCreateEndTime.setText(DateUtils.formatDateWithYear(meeting.getEndTime()));
    }

    private void updateTitleAndAgenda() {
        editTitle.setText(meeting.getTitleOrEmpty());
        // Puts the cursor after the reloaded title so typing continues at the end.
        editTitle.setSelection(editTitle.getText().length());
        editAgenda.setText(meeting.getDescription());
    }

    public String getMeetingName() {
        return meeting.getDisplayTitle();
    }

    /**
     * Rebuilds the member row from scratch, adding member views until the next one would not fit
     * and then showing the "more" icon. A null list leaves the row empty and the member count text
     * unchanged.
     */
    private void refreshMemberViews(List<EKMeetMember> members) {
        layoutMemberContainer.removeAllViews();
        if (members == null) return;
        textMemberNum.setText(members.size() + "人");
        // The usable row is the screen width less 20dp. The add and more icons each reserve their
        // measured width plus a 4dp and 8dp margin.
        int containerWidth = DensityUtil2.getScreenWidth(context) - DensityUtil2.dip2px(context, 20f);
        int addWidth = DensityUtil2.getViewWidth(imageMemberAdd) + DensityUtil2.dip2px(context, 4f);
        int moreWidth = DensityUtil2.getViewWidth(imageMemberMore) + DensityUtil2.dip2px(context, 8f);

        // Add member views until the row is full, then show the "more" icon
        int memberViewTotalW = 0;
        boolean stop = false;
        // The add icon is shown for every list, including an empty one.
        imageMemberAdd.setVisibility(View.VISIBLE);
        List<View> memberViews = new ArrayList<>();
        if (members.size() > 0) {
            for (int i = 0; i < members.size(); i++) {
                EKMeetMember member = members.get(i);
                View member_view = LayoutInflater.from(context).inflate(R.layout.view_chat_group_member, null);
                // Type 1 members are resolved at once with loadContact. With no contact found, the
                // default head is shown, with the display name or the account when the name is
                // empty.
                if (member.getContactType() == 1) {
                    ContactItem c = member.loadContact(context);
                    ImageView image_member = (ImageView) member_view.findViewById(R.id.image_group_member);
                    TextView text_member = (TextView) member_view.findViewById(R.id.text_group_member);
                    if (c == null) {
                        image_member.setImageResource(R.drawable.main_default_contact_head);
                        if (TextUtils.isEmpty(member.getDisplayName())) {
                            text_member.setText(member.getAccount());
                        } else {
                            text_member.setText(member.getDisplayName());
                        }
                    } else {
                        ImageFillUtils.fillUserAvatar(context, image_member, c);
                        text_member.setText(c.getUserName());
                    }
                } else {
                    // Other members are resolved through AccountLoader, which is given this
                    // member's view as extra so its callbacks fill that same view. onPending shows
                    // the raw account until the contact loads.
                    new AccountLoader<>(context, member.getAccount(), member, member_view).load(new AccountLoader.LoadCallback<EKMeetMember>() {
                        @Override
                        public void onLoaded(ChatContact chatContact, View extra, EKMeetMember item) {
                            if (extra != null) {
                                ImageView image_member = (ImageView) extra.findViewById(R.id.image_group_member);
                                TextView text_member = (TextView) extra.findViewById(R.id.text_group_member);
                                if (text_member != null) {
                                    text_member.setText(chatContact.getUserName());
                                }
                                if (image_member != null) {
                                    ImageFillUtils.fillImUser(context, image_member, chatContact);
                                }
                            }
                        }

                        @Override
                        public void onPending(String account, View extra, EKMeetMember item) {
                            TextView text_member = (TextView) extra.findViewById(R.id.text_group_member);
                            if (text_member != null) {
                                text_member.setText(account);
                            }
                        }
                    });
                }
                layoutMemberContainer.addView(member_view);
                memberViews.add(member_view);
                int w = DensityUtil2.getViewWidth(member_view);
                memberViewTotalW += w;
                // When the last member has been added, everything fits, so the "more" icon is
                // hidden.
                if (i == members.size() - 1) {
                    imageMemberMore.setVisibility(View.GONE);
                } else {
                    // memberViewTotalW already includes w, so adding w again reserves room for one
                    // more view of the same width. Example: with a 1000 px row, add 60, more 50
                    // and members 100 px each, eight members give 800 and 100 + 60 + 50 + 800 =
                    // 1010 > 1000, so the row stops. If the eighth is second to last, 100 + 60 +
                    // 800 = 960 fits, so the ninth is still added instead of the "more" icon.
                    int totalWidth = w + addWidth + memberViewTotalW;
                    int moreTotalWidth = w + addWidth + moreWidth + memberViewTotalW;
                    if (i == members.size() - 2 && containerWidth >= totalWidth) {
                        continue;
                    }
                    if (containerWidth >= moreTotalWidth) {
                        continue;
                    } else {
                        imageMemberMore.setVisibility(View.VISIBLE);
                        stop = true;
                        break;
                    }
                }
            }
        } else {
            imageMemberMore.setVisibility(View.GONE);
        }
        // When the row is cut short, each shown member plus the more and add icons gets width 0
        // and weight 0.5, so they share the row equally.
        if (stop) {
            for (View view : memberViews) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    lp.width = 0;
                    ((LinearLayout.LayoutParams) lp).weight = 0.5f;
                    view.setLayoutParams(lp);
                }
            }
            ViewGroup.LayoutParams lp = imageMemberMore.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                lp.width = 0;
                ((LinearLayout.LayoutParams) lp).weight = 0.5f;
                imageMemberMore.setLayoutParams(lp);
            }
            lp = imageMemberAdd.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                lp.width = 0;
                ((LinearLayout.LayoutParams) lp).weight = 0.5f;
                imageMemberAdd.setLayoutParams(lp);
            }
        } else {
            // When all members fit, the more icon goes back to wrap-content and the add icon is
            // made square by copying its height into its width, both with no weight.
            ViewGroup.LayoutParams lp = imageMemberMore.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams) lp).weight = 0f;
                imageMemberMore.setLayoutParams(lp);
            }
            lp = imageMemberAdd.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                lp.width = lp.height;
                ((LinearLayout.LayoutParams) lp).weight = 0f;
                imageMemberAdd.setLayoutParams(lp);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled, and other request codes fall through the switch
     * unchanged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case pickMemberRequestCode:  //人员变更回调
                    List<PickerItem> pickerItemList = PickerIntents.takePickedItems();
                    List<EKMeetMember> liseSelectedMember;
                    // A null or empty pick gives an empty selection, which leaves only the current
                    // user's entry, if there is one.
                    if (pickerItemList == null || pickerItemList.isEmpty()) {
                        liseSelectedMember = new ArrayList<>();
                    } else {
                        liseSelectedMember = convertPickedMembers(pickerItemList);
                    }

                    //当前用户
                    EKMeetMember mCurrentMember = null;
                    // The current user's existing entry is kept and placed first. The list is then
                    // cleared and refilled with that entry plus the picks, so the picks replace
                    // all other members. Picked entries are not checked for duplicates, so a pick
                    // of the current user is added after the kept entry.
                    for (EKMeetMember mt : meeting.getMembers()) {
                        if (mt.getAccount().equals(UserSession.getCurrentUserAccount())) {
                            mCurrentMember = mt;
                            break;
                        }
                    }

                    meeting.getMembers().clear();

                    if (mCurrentMember != null) {
                        meeting.getMembers().add(mCurrentMember);
                    }
                    meeting.getMembers().addAll(liseSelectedMember);
                    refreshMemberViews(meeting.getMembers());
                    break;
                case memberListRequestCode:  //人员列表回调
                    // Only the member list is copied, into the existing list, so the type, times,
                    // title and agenda edited here are kept. A missing extra leaves the members
                    // unchanged.
                    EKMeeting returnMeeting = data.getParcelableExtra("extra_str_mt");
                    if (returnMeeting != null) {
                        meeting.getMembers().clear();
                        meeting.getMembers().addAll(returnMeeting.getMembers());
                        refreshMemberViews(meeting.getMembers());
                    }
                    break;
            }
        }
    }

    /**
     * Builds each member from the picked item's id and name. The third argument is 1 for items
     * isSelectableItem accepts and 0 otherwise, and refreshMemberViews uses it to choose
     * loadContact or AccountLoader.
     */
    private List<EKMeetMember> convertPickedMembers(List<PickerItem> pickerItemList) {
        List<EKMeetMember> list = new ArrayList<>();
        for (PickerItem item : pickerItemList) {
            boolean isSelected = PickerIntents.isSelectableItem(item);
            list.add(new EKMeetMember(item.getId(), item.getName(), isSelected ? 1 : 0));
        }
        return list;
    }

    public EKMeeting getMeeting() {
        return meeting;
    }

}
