/*
 * Schedules a multi-party voice or video meeting for a chosen start time. The screen offers six
 * preset start times and a custom time from a date-time picker, with a type picker between voice
 * and video. The listeners on the slot rows, the custom row and the picker all write one shared
 * field, select_time. On confirm, that field becomes the meeting's start time, the end time is set
 * ten minutes later, the member count and start time are checked, and the meeting is created
 * through MeetingManager. On success the screen closes with RESULT_OK; on failure it shows the
 * error and stays open.
 */
package com.evdalix.ekinglink.meeting.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.evdalix.ekinglink.widget.datepicker.DateTimePickerDialog;
import com.im.cache.ImErrorHelper;
import com.im.message.MeetingManager;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 预定会议
 */
public class ACT_Mt_Create1 extends ACT_Base implements View.OnClickListener {

    /**
     * Meeting being built; created in loadData only if still null, then filled with members, group
     * ids and external XML from the intent, and given its type by the type dialog.
     */
    private EKMeeting meeting;

    private View createTypeLayout;
    private TextView createTypeText;

    /**
     * layout_times, text_times, img_times and times are parallel arrays: index i is the same
     * preset slot in every one, so all four must keep length 6.
     */
    private View[] layout_times = new View[6];
    private TextView[] text_times = new TextView[6];
    private ImageView[] img_times = new ImageView[6];
    private View layout_custom_time;
    private View layout_time_select;
    private TextView text_custom;
    private ImageView img_custom;
    private View layout_bottom;
    /**
     * Epoch-millisecond start time of each preset slot, filled by initTimeTexts and copied into
     * select_time when a slot row is tapped.
     */
    private long[] times = new long[6];
    /**
     * Used only to parse the fixed lower and upper bounds passed to the date-time picker.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Start time that confirm will use; set to times[0] by initTimeTexts, then replaced by a
     * tapped slot or an accepted picker time.
     */
    private long select_time = 0;
    /**
     * Shared between showCustomTime, refreshCustomTimeText and the picker's initial selection, so
     * the picker opens on the last custom time shown or picked.
     */
    private Calendar calendar;

    public ACT_Mt_Create1() {
        calendar = Calendar.getInstance();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mt_act_create1;
    }

    /**
     * Binds views in this order: initTimeTexts sets the default select_time, and initTimeImages
     * then marks slot 0 as selected to match it.
     */
    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_schedule_title);
        titleRightText.setText(getString(R.string.common_sure));
        titleRightText.setVisibility(View.VISIBLE);

        createTypeLayout = findViewById(R.id.layout_mt_create_type);
        createTypeText = (TextView) findViewById(R.id.text_mt_create_type);
        layout_time_select = findViewById(R.id.layout_time_select);
        text_custom = (TextView) findViewById(R.id.text_mt_custom_time);
        layout_bottom = findViewById(R.id.layout_bottom);
        initTimeViews();
        initTimeTexts();
        initTimeImages();
        // The custom-time panel starts hidden and appears only after the custom row is tapped.
        hideBottomLayout();
    }

    @Override
    protected void loadData() {
        if (meeting == null) {
            // Defaults to a multi-voice meeting; the type dialog can switch it to video later.
            meeting = EKMeeting.createOutgoingMeeting(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, false);

            // 开始时间对齐到15分钟刻度，约半小时之后
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int minute = calendar.get(Calendar.MINUTE);
            // minute % 15 is 0 to 14, so 16 to 30 minutes are added and the result lands on a
            // quarter hour. For example, 10:37 gives 37 % 15 = 7, and adding 23 reaches 11:00;
            // 10:45 gives 0, and adding 30 reaches 11:15.
            minute = 30 - minute % 15;
            calendar.add(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            meeting.setStartTime(calendar.getTimeInMillis());
        }

        // Invited members from the intent are appended to the meeting's member list; a missing
        // extra adds nobody.
        List<EKMeetMember> extraMembers = getIntent().getParcelableArrayListExtra("EXTRA_ID_List");
        if (null != extraMembers) {
            for (EKMeetMember meetMember : extraMembers) {
                meeting.getMembers().add(meetMember);
            }
        }
        String group_list = getIntent().getStringExtra("EXTRA_GROUPID_LIST");
        // A missing group-id extra is stored as an empty string, not null.
        if (group_list == null) {
            group_list = "";
        }
        meeting.setGroupId(group_list);

        //发起方的名字存入externalxml字段
        String externalXml = getIntent().getStringExtra("EXTRA_EXTERNALXML");
        if (externalXml == null) {
            externalXml = "";
        }
        meeting.setExternalXml(externalXml);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightText.setOnClickListener(this);
        createTypeLayout.setOnClickListener(this);
        layout_time_select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == titleRightText) {
            // Confirm overwrites any start time set in loadData with select_time and fixes the
            // length at 10 minutes (600,000 ms).
            meeting.setStartTime(select_time);
            meeting.setEndTime(select_time + 10 * 60 * 1000);
            if (meeting != null) {
                // Reports an analytics event whose name depends on whether the meeting is voice or
                // video; other types report nothing.
                if (meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
                    LifecycleTracker.reportEvent("\u9884\u5b9a\u7535\u8bdd\u4f1a\u8bae", "");
                } else if (meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO) {
                    LifecycleTracker.reportEvent("\u9884\u5b9a\u89c6\u9891\u4f1a\u8bae", "");
                }
                // At least two members are required; a null list or one with 0 or 1 entry stops
                // here with a toast.
                if (null == meeting.getMembers() || meeting.getMembers().size() <= 1) {
                    ToastHelper.getInstance().show(getString(R.string.mt_member_nonull));
                    return;
                }
                // select_time may have been fixed when the screen opened, so a preset slot can be
                // in the past by confirm time; this rejects it.
                if (meeting.getStartTime() < System.currentTimeMillis()) {
                    ToastHelper.getInstance().show(getString(R.string.mt_start_time_less_curtime));
                    return;
                }
                // The callback drives the loading dialog: onStart and onProgress show it with
                // different messages, and onSuccess and onFailure dismiss it.
                MeetingManager.getInstance().createMeetingOnServer(this, meeting, getString(R.string.mt_schedule_fail),
                        new MeetingManager.CreateCallback() {
                            @Override
                            public void onStart() {
                                LoadingDialog.showDialogOnMainThread(ACT_Mt_Create1.this, getString(R.string.mt_schedule_opening), false);
                            }

                            @Override
                            public void onProgress() {
                                LoadingDialog.showDialogOnMainThread(ACT_Mt_Create1.this, getString(R.string.mt_joining), false);
                            }

                            @Override
                            public void onSuccess(EKMeeting meeting) {
                                LoadingDialog.dismiss();
                                ToastHelper.getInstance().show(getString(R.string.mt_schedule_success));
                                // Tells the calling screen that a meeting was scheduled before
                                // this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(ECError error, String msg) {
                                LoadingDialog.dismiss();
                                ImErrorHelper.showError(ACT_Mt_Create1.this, msg, error);
                            }
                        });
            }

        } else if (v == layout_time_select) {
            long current_time = System.currentTimeMillis();
            long max_time = System.currentTimeMillis();
            try {
                // Bounds for the picker's selectable range; if parsing throws, both bounds stay at
                // the current time.
                max_time = sdf.parse("2099-12-31 23:59").getTime();
                current_time = sdf.parse("1900-01-01 00:00").getTime();
            } catch (Exception e) {
            }

            DateTimePickerDialog dataTimePickerDialog = new DateTimePickerDialog(this,
                    new DateTimePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(long timeMillis) {
                            // Past times are refused with a toast, and select_time keeps its
                            // previous value.
                            if (timeMillis < System.currentTimeMillis()) {
                                ToastHelper.getInstance().show(getString(R.string.mt_start_time_less_curtime));
                            } else {
                                select_time = timeMillis;
                                refreshCustomTimeText();
                            }
                        }
                    }, current_time, max_time);
            dataTimePickerDialog.setCancelable(true);
            dataTimePickerDialog.setCanceledOnTouchOutside(true);
            // Starts the picker at the shared calendar, which holds the last custom time shown or
            // picked.
            dataTimePickerDialog.setSelectedTime(calendar.getTimeInMillis());
        } else if (v == createTypeLayout) {
            showMeetingTypeDialog();
        }
    }

    private void initTimeViews() {
        layout_times[0] = findViewById(R.id.layout_mt_time1);
        layout_times[1] = findViewById(R.id.layout_mt_time2);
        layout_times[2] = findViewById(R.id.layout_mt_time3);
        layout_times[3] = findViewById(R.id.layout_mt_time4);
        layout_times[4] = findViewById(R.id.layout_mt_time5);
        layout_times[5] = findViewById(R.id.layout_mt_time6);
        layout_custom_time = findViewById(R.id.layout_mt_time_custom);
        for (int i = 0; i < layout_times.length; i++) {
            final int index = i;
            layout_times[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a preset hides the custom panel, shows only this slot's check mark,
                    // and makes this slot's time the one confirm will use.
                    hideBottomLayout();
                    for (int j = 0; j < img_times.length; j++) {
                        img_times[j].setVisibility(View.GONE);
                        img_custom.setVisibility(View.GONE);
                        img_times[index].setVisibility(View.VISIBLE);
                    }
                    select_time = times[index];
                }
            });
        }
        // Shows the custom panel and check mark and hides every preset check; select_time is not
        // changed here and only changes when the picker accepts a time.
        layout_custom_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int j = 0; j < img_times.length; j++) {
                    showCustomTime();
                    img_times[j].setVisibility(View.GONE);
                    img_custom.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Displays a default custom time computed with the same quarter-hour rounding as the first
     * preset, and leaves the shared calendar at that time for the picker.
     */
    private void showCustomTime() {
        layout_bottom.setVisibility(View.VISIBLE);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minute = calendar.get(Calendar.MINUTE);
        minute = 30 - minute % 15;
        calendar.add(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        text_custom.setText(DateUtils.formatDateWithYear(calendar.getTimeInMillis()));
    }

    private void hideBottomLayout() {
        layout_bottom.setVisibility(View.GONE);
    }

    /**
     * Builds the six presets from a rounded base time t0, at offsets of 0, 15 min, 30 min, 1 h, 2
     * h and 4 h after it. For example, a base of 11:00 gives 11:00, 11:15, 11:30, 12:00, 13:00 and
     * 15:00.
     */
    private void initTimeTexts() {
        text_times[0] = (TextView) findViewById(R.id.text_mt_time1);
        text_times[1] = (TextView) findViewById(R.id.text_mt_time2);
        text_times[2] = (TextView) findViewById(R.id.text_mt_time3);
        text_times[3] = (TextView) findViewById(R.id.text_mt_time4);
        text_times[4] = (TextView) findViewById(R.id.text_mt_time5);
        text_times[5] = (TextView) findViewById(R.id.text_mt_time6);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minute = calendar.get(Calendar.MINUTE);
        minute = 30 - minute % 15;
        calendar.add(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        String min = calendar.get(Calendar.MINUTE) + "";
        // The rounded minute is 0, 15, 30 or 45, so only 0 needs padding to ":00"; the hour is
        // never zero-padded, for example 9:15.
        if (!min.trim().equals("0")) {
            text_times[0].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[0].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[0] = calendar.getTimeInMillis();
        // The first slot is the default choice, matching the check mark that initTimeImages shows
        // on slot 0.
        select_time = times[0];
        calendar.add(Calendar.MINUTE, 15);
        min = calendar.get(Calendar.MINUTE) + "";
        if (!min.trim().equals("0")) {
            text_times[1].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[1].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[1] = calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 15);
        min = calendar.get(Calendar.MINUTE) + "";
        if (!min.trim().equals("0")) {
            text_times[2].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[2].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[2] = calendar.getTimeInMillis();
        // Accumulated offsets: the two 15-minute steps, then 30 minutes, 1 hour and 2 hours, put
        // slots 3 to 5 at 1 h, 2 h and 4 h after the base time.
        calendar.add(Calendar.MINUTE, 30);
        min = calendar.get(Calendar.MINUTE) + "";
        if (!min.trim().equals("0")) {
            text_times[3].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[3].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[3] = calendar.getTimeInMillis();
        calendar.add(Calendar.HOUR, 1);
        min = calendar.get(Calendar.MINUTE) + "";
        if (!min.trim().equals("0")) {
            text_times[4].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[4].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[4] = calendar.getTimeInMillis();
        calendar.add(Calendar.HOUR, 2);
        min = calendar.get(Calendar.MINUTE) + "";
        if (!min.trim().equals("0")) {
            text_times[5].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        } else {
            text_times[5].setText(calendar.get(Calendar.HOUR_OF_DAY) + ":00");
        }
        times[5] = calendar.getTimeInMillis();
    }

    private void initTimeImages() {
        img_times[0] = (ImageView) findViewById(R.id.img_mt_time1);
        // Only slot 0's check mark is made visible here, matching select_time = times[0].
        img_times[0].setVisibility(View.VISIBLE);
        img_times[1] = (ImageView) findViewById(R.id.img_mt_time2);
        img_times[2] = (ImageView) findViewById(R.id.img_mt_time3);
        img_times[3] = (ImageView) findViewById(R.id.img_mt_time4);
        img_times[4] = (ImageView) findViewById(R.id.img_mt_time5);
        img_times[5] = (ImageView) findViewById(R.id.img_mt_time6);
        img_custom = (ImageView) findViewById(R.id.img_mt_custom);
    }

    /**
     * Keeps the shared calendar in step with the picked time so the picker reopens on it.
     */
    private void refreshCustomTimeText() {
        calendar.setTimeInMillis(select_time);
        text_custom.setText(DateUtils.formatDateWithYear(select_time));
    }

    private void showMeetingTypeDialog() {
        final String[] list = {
                getString(R.string.conference_create_type_voice),
                getString(R.string.conference_create_type_video),
        };
        final CommonDialog dialog = new CommonDialog(ACT_Mt_Create1.this);
        dialog.showItemList(ACT_Mt_Create1.this, list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped text is compared with the voice label, and any other item means
                // video; with two items, position 1 always selects video.
                if (list[position].equals(getString(R.string.conference_create_type_voice))) {
                    meeting.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
                    dialog.dismiss();
                    updateTypeText();
                } else {
                    meeting.setMeetingType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO);
                    dialog.dismiss();
                    updateTypeText();
                }
            }
        });

        dialog.hideTitle();
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Any type other than multi-voice is labelled as video.
     */
    private void updateTypeText() {
        if (meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE) {
            createTypeText.setText(getString(R.string.conference_create_type_voice));
        } else {
            createTypeText.setText(getString(R.string.conference_create_type_video));
        }
    }

}
