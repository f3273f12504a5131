/*
 * Shows one meeting's details and runs the actions its state allows. The meeting arrives as a
 * parcelable extra under "extra_str_mt". loadData stores it in the meeting field, and refreshView
 * sets every visible control from its kind (NORMAL, BEGINING or FINISH) and from whether the
 * current user created it. Clicks then go through onClick to one of three places: MeetingManager
 * for joining, cancelling or deleting; ACT_Mt_Edit as request 7 for editing; or a member picker as
 * request 9 that starts a new meeting from this one. The caller gets RESULT_OK after an edit, 101
 * after a new meeting is started, and 100 after a cancel or delete, each with the meeting under
 * "extra_str_mt".
 */
package com.evdalix.ekinglink.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.application.MainApplication;
import com.evdalix.ekinglink.base.AudioFocusManager;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.meeting.data.MeetingItem;
import com.evdalix.ekinglink.meeting.data.MemberListLoader;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.EtcTextView;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.im.message.MeetingManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ACT_Mt_Detail extends ACT_Base implements View.OnClickListener
{
    private View timeLayout, timeDivider, deleteLayout, creatorLayout,
            membersLayout, membersArrow;
    private TextView timeText, typeText, creatorText, meetingTitleText, agendaText,
            deleteText;


    /**
     * The meeting on show. It is null until loadData reads the extra and is replaced when an edit
     * returns, so every click branch checks it for null before using it.
     */
    private EKMeeting meeting;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
    /**
     * The only format refreshView uses for the start time: two-digit month and day with their
     * markers, then 24-hour hours and minutes, in the device's default locale and time zone.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "MM月dd日 HH:mm");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Shows member names joined by "、". The MemberListLoader in refreshView fills it
     * asynchronously, so it can change after refreshView returns.
     */
    private EtcTextView membersText;
    /**
     * One button whose action depends on the meeting kind: join when BEGINING, cancel when NORMAL.
     * refreshView makes it visible only for BEGINING.
     */
    private Button joinOrCancelButton;

    /**
     * Opens the detail screen for a result. The caller's onActivityResult gets RESULT_OK, 100 or
     * 101 from this activity, with the current meeting under "extra_str_mt".
     */
    public static void start(Activity activity, EKMeeting meeting,
                             int requestCode) {
        Intent intent = new Intent(activity, ACT_Mt_Detail.class);
        intent.putExtra("extra_str_mt", meeting);
        ActivityNavigator.startActivityForResult(activity, intent, requestCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mt_act_detail;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_detail);
        // A default label only. refreshView relabels or hides this view once the meeting is known.
        titleRightText.setText(getString(R.string.mt_btn_edit));
        timeLayout = findViewById(R.id.layout_mt_time);
        timeDivider = findViewById(R.id.view_line_mt_time);
        deleteLayout = findViewById(R.id.layout_mt_delete);
        creatorLayout = findViewById(R.id.layout_mt_creator);
        membersLayout = findViewById(R.id.layout_mt_members);
        membersArrow = findViewById(R.id.image_mt_members_rightarrow);
        timeText = (TextView) findViewById(R.id.text_mt_time);
        typeText = (TextView) findViewById(R.id.text_mt_type);
        creatorText = (TextView) findViewById(R.id.text_mt_creator);
        meetingTitleText = (TextView) findViewById(R.id.text_mt_title);
        agendaText = (TextView) findViewById(R.id.text_mt_agenda);
        membersText = (EtcTextView) findViewById(R.id.text_mt_members);
        joinOrCancelButton = (Button) findViewById(R.id.btn_mt_joinorcancle);
        deleteText = (TextView) findViewById(R.id.text_mt_delete);

    }

    @Override
    protected void loadData() {
        // With no meeting extra, refreshView is not run, so the title, join and delete controls
        // keep whatever state the layout gives them.
        meeting = getIntent().getParcelableExtra("extra_str_mt");
        if (meeting != null) {
            refreshView();
        }
    }

    @Override
    protected void bindListeners() {
        // membersLayout is not bound here. refreshView attaches its listener only after the loader
        // reports at least one member name, and removes it otherwise.
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        creatorLayout.setOnClickListener(this);
        joinOrCancelButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 7 is the edit screen. The edited meeting replaces the field and is set at once
        // as this activity's RESULT_OK result, so the caller sees the edit even if the user then
        // leaves with Back.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            EKMeeting modifiedMt = data
                    .getParcelableExtra("extra_str_mt");
            if (modifiedMt != null) {
                meeting = modifiedMt;
                Intent resultData = new Intent();
                resultData.putExtra("extra_str_mt", meeting);
                setResult(Activity.RESULT_OK, resultData);
                refreshView();
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Request 9 is the member picker opened from a finished meeting. The picked items are
            // taken from PickerIntents, converted to members, and used to create a new meeting
            // with this meeting's title, agenda and type.
            final List<PickerIntents.PickerItem> pickerItems = PickerIntents
                    .takePickedItems();
            createMeeting(convertToMembers(pickerItems));
            // Result 101 is set as soon as the creation call is made, before its callback reports
            // success or failure. It carries the existing meeting, not the new one.
            Intent resultData = new Intent();
            resultData.putExtra("extra_str_mt", meeting);
            setResult(101, resultData);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleLeftLayout) {
            onBackPressed();
        } else if (view == titleRightText) {
            if (meeting != null) {
                // 重播会议点击事件
                LifecycleTracker.reportEvent("点击重播会议", "");
                // For a FINISH meeting the title button means recall: it picks members for a new
                // meeting as request 9. Any other kind opens the editor as request 7. refreshView
                // shows the button only for FINISH, or for NORMAL when the user is the creator.
                // The recall event above is reported on every click, before this branch.
                if (meeting
                        .getKind() == com.evdalix.ekinglink
                        .meeting.data.MeetingStatus.FINISH) {

                    meeting.chooseMembersToAdd(ACT_Mt_Detail.this, 9);
                } else {
                    LifecycleTracker.reportEvent("点击编辑", "");
                    ACT_Mt_Edit.start(this, meeting, 7);
                }

            }

        } else if (view == creatorLayout) {
            if (meeting != null) {
                String creatorId = meeting.getCreator();
                // An empty or null creator id opens nothing.
                if (!TextUtils.isEmpty(creatorId)) {
                    com.evdalix.ekinglink.util.ActivityNavigator
                            .openUserDetail(this, creatorId, true);
                }
            }
        } else if (view == membersLayout) {
            if (meeting != null) {
                LifecycleTracker.reportEvent("点击会议成员", "");
                // This branch runs only while refreshView has attached the listener, which happens
                // only for a non-empty member list. The list screen opens with false and request
                // 8.
                ACT_Mt_MemberList.start(this, meeting, false, 8);
            }

        } else if (view == joinOrCancelButton) {
            // 加入 or 取消
            if (meeting != null) {
                LifecycleTracker.reportEvent("点击加入会议", "");
                // A BEGINING meeting is joined only after the server confirms its live state. A
                // server status of NORMAL or FINISH stops the join with a message; any other
                // status goes on to joinMeeting.
                if (meeting
                        .getKind() == com.evdalix.ekinglink
                        .meeting.data.MeetingStatus.BEGINING) {
                    // This loading dialog stays open through the query. It is either dismissed on
                    // every stopping path or replaced by the joining message when the join goes
                    // ahead.
                    LoadingDialog.showDialogOnMainThread(this,
                            getString(R.string.mt_getting_status), false);
                    MeetingManager.getInstance().queryMeetingConfState(
                            this,
                            meeting.getMeetingId(),
                            getString(R.string.mt_getstatus_fail),
                            new MeetingManager.QueryStateListener()
                            {
                                @Override
                                public void onQuerySuccess(
                                        MeetingItem meetingItem) {
                                    // The conference id is copied from the queried item's name
                                    // before the status is checked, so the meeting gets it even
                                    // when the join is then refused.
                                    meeting.setConfId(meetingItem.getName());
                                    if (meetingItem
                                            .getStatus() == com.evdalix.ekinglink
                                            .meeting.data.MeetingStatus.NORMAL) {
                                        LoadingDialog.dismiss();
                                        // 提示：会议未开始
                                        ToastHelper
                                                .getInstance()
                                                .show(getString(R.string.mt_is_not_begin));
                                    } else if (meetingItem
                                            .getStatus() == com.evdalix.ekinglink
                                            .meeting.data.MeetingStatus.FINISH) {
                                        LoadingDialog.dismiss();
                                        // 提示：会议已结束
                                        ToastHelper
                                                .getInstance()
                                                .show(getString(R.string.mt_is_finish));
                                    } else {
                                        // Shows the dialog again with the joining text while it is
                                        // still open from the query. The join callbacks below are
                                        // the ones that dismiss it.
                                        LoadingDialog
                                                .showDialogOnMainThread(
                                                        ACT_Mt_Detail.this,
                                                        getString(R.string.mt_joining),
                                                        false);
                                        // The join runs with true as its third argument. Which
                                        // screen comes next is decided in onEnterSuccess from the
                                        // meeting it returns.
                                        MeetingManager.getInstance()
                                                .joinMeeting(
                                                        ACT_Mt_Detail.this,
                                                        meeting, true,
                                                        new MeetingManager.EnterListener()
                                                        {
                                                            @Override
                                                            public void onEnterSuccess(
                                                                    EKMeeting meeting,
                                                                    Intent intent) {
                                                                LoadingDialog
                                                                        .dismiss();
                                                                // Inside this callback, meeting is the parameter,
                                                                // which hides the field of the same name. A
                                                                // voice-only join by someone who is not the creator
                                                                // shows the wait-for-phone message and opens no
                                                                // screen. Any other join takes audio focus and opens
                                                                // the intent the join returned.
                                                                if (meeting
                                                                        .isVoiceOnly()
                                                                        && !meeting
                                                                        .isCreator()) {
                                                                    // 手机呼入模式下本地呼入成功后等待回呼
                                                                    ToastHelper
                                                                            .getInstance()
                                                                            .show(getString(R.string.mt_join_success_wait_phone));
                                                                } else {
                                                                    // Audio focus is requested before the meeting screen
                                                                    // starts.
                                                                    AudioFocusManager
                                                                            .getInstance()
                                                                            .requestFocus(
                                                                                    ACT_Mt_Detail.this);
                                                                    ActivityNavigator
                                                                            .startActivity(
                                                                                    ACT_Mt_Detail.this,
                                                                                    intent);
                                                                }
                                                            }

                                                            @Override
                                                            public void onEnterFailure(
                                                                    ECError error,
                                                                    String type) {
                                                                // A failed join dismisses the dialog and shows the
                                                                // error type and ECError through ImErrorHelper. The
                                                                // meeting keeps the conference id set during the
                                                                // query.
                                                                LoadingDialog
                                                                        .dismiss();
                                                                ImErrorHelper
                                                                        .showError(
                                                                                ACT_Mt_Detail.this,
                                                                                type,
                                                                                error);
                                                            }

                                                        });
                                    }
                                }

                                @Override
                                public void onQueryFailure(ECError error,
                                                           String type) {
                                    // A failed query dismisses the dialog and shows the error. The
                                    // meeting field is left as it was.
                                    LoadingDialog.dismiss();
                                    ImErrorHelper.showError(
                                            ACT_Mt_Detail.this, type,
                                            error);
                                }
                            });

                } else if (meeting
                        .getKind() == com.evdalix.ekinglink
                        .meeting.data.MeetingStatus.NORMAL) {
                    // For a NORMAL meeting this button cancels it through deleteMeeting. The
                    // success and failure handling is the same as the cancel path under
                    // deleteLayout.
                    LoadingDialog.showDialogOnMainThread(this,
                            getString(R.string.mt_cancleing), false);
                    MeetingManager
                            .getInstance()
                            .deleteMeeting(
                                    this,
                                    meeting.getMeetingId(),
                                    getString(R.string.mt_cancle_fail),
                                    new MeetingManager.DeleteListener()
                                    {
                                        @Override
                                        public void onDeleteSuccess() {
                                            LoadingDialog.dismiss();
                                            ToastHelper
                                                    .getInstance()
                                                    .show(getString(R.string.mt_cancle_success));
                                            // Result 100 tells the caller the meeting is gone, and
                                            // the activity closes straight after setting it.
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra(
                                                    "extra_str_mt",
                                                    meeting);
                                            setResult(100, resultIntent);
                                            finish();
                                        }

                                        @Override
                                        public void onDeleteFailure(
                                                ECError error, String type) {
                                            LoadingDialog.dismiss();
                                            ImErrorHelper.showError(
                                                    ACT_Mt_Detail.this,
                                                    type, error);
                                        }
                                    });

                }

            }


        } else if (view == deleteLayout) {
            if (meeting != null) {
                // deleteLayout cancels a NORMAL meeting and deletes the record of any other kind.
                // Both paths call deleteMeeting with the meeting id; they differ only in the
                // tracked event and the messages shown.
                if (meeting
                        .getKind() == com.evdalix.ekinglink
                        .meeting.data.MeetingStatus.NORMAL) {
                    LifecycleTracker.reportEvent("点击取消会议", "");
                    LoadingDialog.showDialogOnMainThread(this,
                            getString(R.string.mt_cancleing), false);
                    MeetingManager
                            .getInstance()
                            .deleteMeeting(
                                    this,
                                    meeting.getMeetingId(),
                                    getString(R.string.mt_cancle_fail),
                                    new MeetingManager.DeleteListener()
                                    {
                                        @Override
                                        public void onDeleteSuccess() {
                                            LoadingDialog.dismiss();
                                            ToastHelper
                                                    .getInstance()
                                                    .show(getString(R.string.mt_cancle_success));
                                            // Same result as every other delete path: code 100
                                            // with the meeting, then finish.
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra(
                                                    "extra_str_mt",
                                                    meeting);
                                            setResult(100, resultIntent);
                                            finish();
                                        }

                                        @Override
                                        public void onDeleteFailure(
                                                ECError error, String type) {
                                            LoadingDialog.dismiss();
                                            ImErrorHelper.showError(
                                                    ACT_Mt_Detail.this,
                                                    type, error);
                                        }
                                    });
                } else {
                    // Every kind except NORMAL ends up here. refreshView shows this layout in that
                    // case only for FINISH, where it is labelled as delete.
                    LifecycleTracker.reportEvent("点击删除会议记录", "");
                    LoadingDialog.showDialogOnMainThread(this,
                            getString(R.string.mt_deleteing), false);
                    MeetingManager
                            .getInstance()
                            .deleteMeeting(
                                    this,
                                    meeting.getMeetingId(),
                                    getString(R.string.mt_delete_fail),
                                    new MeetingManager.DeleteListener()
                                    {
                                        @Override
                                        public void onDeleteSuccess() {
                                            LoadingDialog.dismiss();
                                            ToastHelper
                                                    .getInstance()
                                                    .show(getString(R.string.mt_delete_success));
                                            // Result 100 here too, so the caller cannot tell a
                                            // cancel from a deleted record by result code alone.
                                            Intent resultIntent = new Intent();
                                            resultIntent.putExtra(
                                                    "extra_str_mt",
                                                    meeting);
                                            setResult(100, resultIntent);
                                            finish();
                                        }

                                        @Override
                                        public void onDeleteFailure(
                                                ECError error, String type) {
                                            LoadingDialog.dismiss();
                                            ImErrorHelper.showError(
                                                    ACT_Mt_Detail.this,
                                                    type, error);
                                        }
                                    });
                }

            }
        }
    }

    /**
     * Rebuilds every view that depends on the meeting field; it is called from loadData and after
     * an edit returns. The creator and member names are filled asynchronously, so those views may
     * change after this method returns.
     */
    private void refreshView() {
        if (meeting != null) {
            // 设置标题右按钮
            if (meeting
                    .getKind() == com.evdalix.ekinglink
                    .meeting.data.MeetingStatus.NORMAL
                    && meeting.isCreator()) {
                // 未开始且自己是创建者才有编辑功能
                titleRightText.setText(getString(R.string.mt_btn_edit));
                titleRightText.setVisibility(View.VISIBLE);
            } else if (meeting
                    .getKind() == com.evdalix.ekinglink
                    .meeting.data.MeetingStatus.FINISH) {
                // 已结束的会议显示重播会议
                titleRightText.setText(getString(R.string.mt_recall_meeting));
                titleRightText.setVisibility(View.VISIBLE);
            } else {
                titleRightText.setVisibility(View.GONE);
            }
            // 设置底部按钮
            if (meeting
                    .getKind() == com.evdalix.ekinglink
                    .meeting.data.MeetingStatus.BEGINING) {
                // 如果是进行中的会议，显示 加入会议 按钮，隐藏 删除会议 按钮
                joinOrCancelButton.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
            } else if (meeting
                    .getKind() == com.evdalix.ekinglink
                    .meeting.data.MeetingStatus.FINISH) {
                // 如果是已结束的会议，显示删除按钮，隐藏加入会议按钮
                deleteText.setText(getText(R.string.mt_delete_btn_label));
                joinOrCancelButton.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                // The kinds left over (NORMAL and any other value) hide the join button. The
                // cancel entry is shown only to the creator.
                joinOrCancelButton.setVisibility(View.GONE);
                if (meeting.isCreator()) {
                    // 即将开始才有显示取消会议按钮
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteText.setText(getText(R.string.mt_cancle));
                } else {
                    deleteLayout.setVisibility(View.GONE);
                }
            }
            // 会议信息
            timeLayout.setVisibility(View.VISIBLE);
            timeDivider.setVisibility(View.VISIBLE);
            // The start time is used as epoch milliseconds by Date.
            long meetingTime = meeting.getStartTime();
            Date meetingDate = new Date(meetingTime);
            timeText.setText(dateTimeFormat.format(meetingDate));
            meetingTitleText.setText(meeting.getDisplayTitle());
            agendaText.setText(meeting.getDescription());
            // Only MEETING_MULTI_VIDEO maps to the video label; every other meeting type shows the
            // voice label.
            int typeStringRes = meeting
                    .getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO ? R.string.conference_create_type_video
                    : R.string.conference_create_type_voice;
            typeText.setText(getString(typeStringRes));
            // With no creator id, creatorText keeps whatever text it already had.
            if (!TextUtils.isEmpty(meeting.getCreator())) {
                // The loader gets the meeting as bind data and creatorText as its target view.
                // Both callbacks below write a name followed by the creator hint string.
                AccountLoader<EKMeeting> creatorLoader = new AccountLoader<>(
                        this, meeting.getCreator(), meeting, creatorText);
                creatorLoader
                        .load(new AccountLoader.LoadCallback<EKMeeting>()
                        {
                            @Override
                            public void onLoaded(
                                    ChatContact chatContact,
                                    View targetView,
                                    final EKMeeting bindData) {
                                if (targetView != null
                                        && targetView instanceof TextView) {
                                    ((TextView) targetView)
                                            .setText(chatContact.getUserName()
                                                    + MainApplication
                                                    .getInstance()
                                                    .getString(
                                                        R.string.mt_creator_hint));
                                }
                            }

                            @Override
                            public void onPending(String id,
                                                  View targetView, EKMeeting bindData) {
                                // Until the contact is resolved, the raw creator id is shown with
                                // the hint; onLoaded then replaces it with the user name.
                                if (targetView != null
                                        && targetView instanceof TextView) {
                                    ((TextView) targetView).setText(id
                                            + MainApplication
                                            .getInstance()
                                            .getString(
                                                    R.string.mt_creator_hint));
                                }
                            }
                        });
            }
            // The meeting is passed as both the member source and the bind data.
            // setExcludeSelf(true) leaves the current user out of the names.
            MemberListLoader<EKMeeting> memberLoader = new MemberListLoader<>(
                    meeting, meeting, membersText);
            memberLoader.setExcludeSelf(true).loadNames(
                    new MemberListLoader.NameCallback()
                    {
                        @Override
                        public void onNamesReady(List nameList,
                                                 View targetView, Object meeting) {
                            if (targetView != null
                                    && targetView instanceof EtcTextView) {
                                // The member row becomes clickable, and shows its arrow, only when
                                // at least one other name comes back. A null or empty list removes
                                // the listener, so onClick's membersLayout branch cannot run.
                                if (nameList != null && nameList.size() > 0) {
                                    membersArrow.setVisibility(View.VISIBLE);
                                    membersLayout
                                            .setOnClickListener(ACT_Mt_Detail.this);
                                } else {
                                    membersArrow.setVisibility(View.GONE);
                                    membersLayout.setOnClickListener(null);
                                }
                                // 会议成员列表
                                ((EtcTextView) targetView).setData(nameList, "、");
                            }
                        }
                    });
        } else {
            // With no meeting, every action control is hidden; the info rows are left untouched.
            titleRightText.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            joinOrCancelButton.setVisibility(View.GONE);
        }

    }

    /**
     * 会议成员转化
     */
    private List<EKMeetMember> convertToMembers(
            final List<PickerIntents.PickerItem> pickerItems) {
        // Null or empty input gives an empty, non-null list. Each picked item becomes one member
        // with its id and name. The role is 1 when PickerIntents.isSelectableItem accepts the item
        // and 0 otherwise, so one selectable item followed by one that is not gives roles 1 and 0,
        // in picker order.
        List<EKMeetMember> members = new ArrayList<EKMeetMember>();
        if (pickerItems != null && !pickerItems.isEmpty()) {
            for (PickerIntents.PickerItem item : pickerItems) {
                int role = PickerIntents.isSelectableItem(item) ? 1 : 0;
                EKMeetMember member = new EKMeetMember(item.getId(), item.getName(), role);
                members.add(member);
            }
        }
        return members;
    }

    /**
     *从所选成员生成会议
     */
    private void createMeeting(List<EKMeetMember> members) {
        // 会议名称
        String meetingName = getString(R.string.conference_create_type_voice);
        // These defaults apply only when meeting is null: the voice-type label as name, an empty
        // agenda and MEETING_MULTI_VOICE. Otherwise the current meeting's title, description and
        // type are reused.
        String agenda = "";
        ECMeetingManager.ECMeetingType meetingType = ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE;
        if (meeting != null) {
            meetingName = meeting.getDisplayTitle();
            agenda = meeting.getDescription();
            meetingType = meeting.getMeetingType();
        }
        // The loading dialog tracks progress. onStart shows the opening message and onProgress
        // switches it to the joining message; success and failure both dismiss it.
        MeetingManager.getInstance().createMeeting(this, meetingName, agenda,
                meetingType, "", members, new MeetingManager.CreateCallback()
                {
                    @Override
                    public void onStart() {
                        LoadingDialog.showDialogOnMainThread(ACT_Mt_Detail.this,
                                getString(R.string.meet_opening), false);
                    }

                    @Override
                    public void onProgress() {
                        LoadingDialog.showDialogOnMainThread(ACT_Mt_Detail.this,
                                getString(R.string.mt_joining), false);
                    }

                    @Override
                    public boolean handleIntent(Intent enterIntent) {
                        // The enter intent is started from this activity, and true is returned to
                        // MeetingManager.
                        ActivityNavigator.startActivity(ACT_Mt_Detail.this,
                                enterIntent);
                        return true;
                    }

                    @Override
                    public void onSuccess(EKMeeting meeting) {
                        // The new meeting given here is not stored; the field and the result
                        // already set still hold the finished meeting.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(ECError error, String msg) {
                        LoadingDialog.dismiss();
                        // A failed creation shows the message and ECError. Result 101 was already
                        // set in onActivityResult and is not withdrawn.
                        ImErrorHelper.showError(ACT_Mt_Detail.this, msg,
                                error);
                    }
                });
    }
}
