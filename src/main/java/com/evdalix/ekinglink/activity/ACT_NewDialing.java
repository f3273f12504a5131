/*
 * Runs a dialing screen that swaps two fragments in one container: call history, shown first, and
 * a contact list with a dial keyboard opened by the call button. The contact list reports input
 * and scrolling back through PhoneListListener, and those callbacks switch the bottom bar between
 * the normal area and the call-type choice. Normal and network calls each pass a confirm dialog
 * and a runtime permission before CallHelper places them with the typed text. The contacts button
 * opens a picker whose result, under request code 34, is handed to ACT_DoudouPhone as a member
 * list. Call history is marked read on first resume and again on destroy.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_BaseRecord;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.dao.CallHistoryDao;
import com.evdalix.ekinglink.fragment.FRA_PhoneDialog;
import com.evdalix.ekinglink.fragment.FRA_PhoneList;
import com.evdalix.ekinglink.fragment.FRA_PhoneRecord;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.AppSettings;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evtavia.javabean.EKMeetMember;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 拨号界面
 */
public class ACT_NewDialing extends ACT_BaseRecord implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FRA_PhoneList.PhoneListListener {

    /**
     * callAreaView and callSelectView are shown alternately: the first while the dial input is
     * empty, the second once it has text.
     */
    private View callAreaView;
    private View callSelectView;
    private View contactButton;
    private View callButton;
    private View meetingButton;

    private ImageView normalCallIcon;
    private ImageView netCallIcon;

    FrameLayout fragmentContainer;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private FRA_PhoneList phoneListFragment;
    private FRA_PhoneRecord phoneRecordFragment;
    private ImageView dialIcon;
    private TextView dialText;
    /**
     * Set in onCreate so the next onResume runs initData and setListeners once; in this class
     * nothing sets it again.
     */
    protected boolean needsRefresh = false;

    private CallHelper callHelper = new CallHelper();
    /**
     * keyboardVisible tracks whether the contact list's dial keyboard is open, and
     * contactListShown tells onBackPressed whether back should return to history.
     */
    boolean keyboardVisible = false;
    boolean contactListShown = false;

    /**
     * Message 0 toggles the dial keyboard together with the dial icon and text color, e.g. the
     * first call-button click shows it and a second click while the list is open hides it. It uses
     * phoneListFragment, which showContactList creates before the message is sent.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (!keyboardVisible) {
                    dialIcon.setImageResource(R.drawable.icon_dial_keyboard_press);
                    dialText.setTextColor(getResources().getColor(R.color.doudouphone_bottom_color_blue));
                    phoneListFragment.showDialKeyboard();
                    keyboardVisible = true;
                } else {
                    dialIcon.setImageResource(R.drawable.icon_dial_keyboard);
                    dialText.setTextColor(getResources().getColor(R.color.doudouphone_bottom_color_gray));
                    phoneListFragment.hideDialKeyboard();
                    keyboardVisible = false;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutId());

        initView();

        needsRefresh = true;


        // The flag is cleared before the dialog is shown, so the dialog appears on the first
        // launch only.
        if (AppSettings.isFirstStartDoudouPhone(this)) {
            AppSettings.setFirstStartDoudouPhone(this, false);
            FRA_PhoneDialog dialDialog = new FRA_PhoneDialog();
            dialDialog.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Click listeners are attached here, so the buttons do nothing before the first resume,
        // and the flag keeps them from being attached again on later resumes.
        if (needsRefresh) {
            initData();
            setListeners();
            needsRefresh = false;
        }
    }

    protected void initView() {
        setTitle("兜兜电话");
        callAreaView = findViewById(R.id.layout_call_area);
        callSelectView = findViewById(R.id.layout_call_select);
        contactButton = findViewById(R.id.layout_dial_contact);
        callButton = findViewById(R.id.layout_dial_call);
        meetingButton = findViewById(R.id.layout_dial_meeting);
        normalCallIcon = (ImageView) findViewById(R.id.img_dial_call_normal);
        netCallIcon = (ImageView) findViewById(R.id.img_dial_call_net);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // History is the starting fragment.
        showRecordList();

        dialIcon = (ImageView) findViewById(R.id.img_dial_call);
        dialText = (TextView) findViewById(R.id.text_dial_call);
        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_content);
    }

    /**
     * Marks all call history read; runs on the first resume and again in onDestroy.
     */
    protected void initData() {
        CallHistoryDao.markAllRead();
    }

    @Override
    public void onBackPressed() {
        // While the contact list is open, back returns to history and resets the keyboard state
        // instead of closing the screen.
        if (contactListShown) {
            onTitleLeftClicked();
        } else {
            super.onBackPressed();
        }

    }

    protected void setListeners() {
        contactButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        meetingButton.setOnClickListener(this);
        normalCallIcon.setOnClickListener(this);
        netCallIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == contactButton) {
            // Opens the picker with the current user forced into the selection and at most 22
            // picks; the result returns to onActivityResult under request code 34.
            PickerIntents.builder()
                    .setTitle(getString(R.string.main_tab_contact_book))
                    .setMaxNumNotice(getString(R.string.meeting_max_members_notice))
                    .addForceIncludeIds(UserSession.getCurrentUserAccount(), new String[0])
                    .setShowColleagues()
                    .setLimitMax(22)
                    .startPicker(this, 34);
        } else if (v == meetingButton) {
            // Starts ACT_DoudouPhone with no member list.
            ACT_DoudouPhone.startWithP2P(ACT_NewDialing.this, null, false);
        } else if (v == callButton) {
            // The keyboard toggle is posted after the contact list is shown, so each further click
            // on this button flips the keyboard again.
            showContactList();
            uiHandler.sendEmptyMessage(0);

            contactListShown = true;
        } else if (v == normalCallIcon) {
            // Confirm first, then request CALL_PHONE; only a grant places the call, and there is
            // no denial handler here, unlike the network call below.
            ACT_DoudouPhone.showConfirmDialog(this, getResources().getString(R.string.doudouphone_call_p2p_normal), false, new ACT_DoudouPhone.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    LifecycleTracker.reportEvent("点击普通电话", "");
                    final String target = "";
                    AndPermission.with(ACT_NewDialing.this)
                            .runtime()
                            .permission(Manifest.permission.CALL_PHONE)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    // Dials the typed text with callDirect and clears the input
                                    // once CallHelper reports the call finished.
                                    callHelper.callDirect(ACT_NewDialing.this, target, phoneListFragment.getInputText(), new CallHelper.OnCallFinishedListener() {
                                        @Override
                                        public void onFinished() {
                                            phoneListFragment.clearInput();
                                        }
                                    });
                                }
                            }).start();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (v == netCallIcon) {
            // Same flow as the normal call but with RECORD_AUDIO and callNumber; a denial shows a
            // missing-permission toast.
            ACT_DoudouPhone.showConfirmDialog(this, getResources().getString(R.string.doudouphone_call_p2p_net), true, new ACT_DoudouPhone.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    LifecycleTracker.reportEvent("点击语音电话", "");
                    final String target = "";
                    AndPermission.with(ACT_NewDialing.this)
                            .runtime()
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .onGranted(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    callHelper.callNumber(ACT_NewDialing.this, target, phoneListFragment.getInputText(), new CallHelper.OnCallFinishedListener() {
                                        @Override
                                        public void onFinished() {
                                            phoneListFragment.clearInput();
                                        }
                                    });
                                }
                            })
                            .onDenied(new Action<List<String>>() {
                                @Override
                                public void onAction(List<String> permissions) {
                                    ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                                }
                            }).start();
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    /**
     * Adds the contact list fragment on first use only and registers this screen as its listener;
     * later calls just hide the others and show it. When it is already visible the transaction is
     * never committed, so nothing changes.
     */
    private void showContactList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (phoneListFragment == null) {
            phoneListFragment = new FRA_PhoneList();
            phoneListFragment.setListener(this);
            transaction.add(R.id.fragment_content, phoneListFragment);
        }
        if (!phoneListFragment.isVisible()) {
            hideFragments(transaction);
            transaction.show(phoneListFragment);
            transaction.commit();
        }
    }

    /**
     * Same pattern as showContactList for the history fragment, which needs no listener.
     */
    private void showRecordList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        if (phoneRecordFragment == null) {
            phoneRecordFragment = new FRA_PhoneRecord();
            transaction.add(R.id.fragment_content, phoneRecordFragment);
        }
        if (!phoneRecordFragment.isVisible()) {
            hideFragments(transaction);
            transaction.show(phoneRecordFragment);
            transaction.commit();
        }
    }

    /**
     * Hides every fragment created so far, so only the one shown next stays visible in the shared
     * container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (phoneListFragment != null) {
            transaction.hide(phoneListFragment);
        }

        if (phoneRecordFragment != null) {
            transaction.hide(phoneRecordFragment);
        }
    }

    /**
     * Called by the contact list once its input has text: the call-type choice replaces the normal
     * bottom area.
     */
    @Override
    public void onInputNotEmpty() {
        callAreaView.setVisibility(View.GONE);
        callSelectView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInputEmpty() {
        callAreaView.setVisibility(View.VISIBLE);
        callSelectView.setVisibility(View.GONE);
    }

    /**
     * Closes the keyboard and restores the normal bottom area; resetting keyboardVisible makes the
     * next call-button click open the keyboard again, while the dial icon and text color are left
     * as they are.
     */
    @Override
    public void onStarClicked() {
        phoneListFragment.hideDialKeyboard();
        keyboardVisible = false;
        onInputEmpty();
    }

    /**
     * Same reset as onStarClicked, triggered when the contact list scrolls.
     */
    @Override
    public void onListScrolled() {
        onInputEmpty();
        phoneListFragment.hideDialKeyboard();
        keyboardVisible = false;
    }

    /**
     * Full reset back to history: bottom area, dial icon and color, keyboard and both flags. It
     * needs phoneListFragment to exist, which holds once the contact list has been shown.
     */
    @Override
    public void onTitleLeftClicked() {
        onInputEmpty();
        dialIcon.setImageResource(R.drawable.icon_dial_keyboard);
        dialText.setTextColor(getResources().getColor(R.color.doudouphone_bottom_color_gray));
        phoneListFragment.hideDialKeyboard();

        keyboardVisible = false;
        contactListShown = false;
        showRecordList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks are handled; a cancelled picker leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 34: {
                    ArrayList<EKMeetMember> list = new ArrayList<>();
                    List<PickerIntents.PickerItem> memberList = PickerIntents.takePickedItems();
                    for (PickerIntents.PickerItem item : memberList) {
                        // Each picked item becomes a member flagged 1 when PickerIntents marks it
                        // selectable and 0 otherwise.
                        int isSelectable = PickerIntents.isSelectableItem(item) ? 1:0;
                        list.add(new EKMeetMember(item.getId(), item.getName(), isSelectable));
                    }
                    ACT_DoudouPhone.startWithP2P(ACT_NewDialing.this, list, true);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallHistoryDao.markAllRead();
    }

    protected int getContentLayoutId() {
        return R.layout.act_ui_newdialing;
    }

}
