/*
 * Gathers a set of members in a four-column grid and starts a one-to-one voice, video or phone
 * call, or a voice or video meeting, with them. Each static start helper goes through one of two
 * builders that drop the first entry matching the current user from the caller's list and pack it,
 * with the P2P flag, group id, extra XML and member limit, into the intent. onContentViewReady
 * reads those extras and loadData builds the shared members list: current user first, then the
 * passed members, then an add tile, then an optional delete tile. The adapter callbacks, the
 * picker result and the touch handlers edit that one list, and updateCallButtons recounts it to
 * choose the phone bar or the meeting bar and which buttons are live. Creating a meeting posts
 * message 1 to the handler, which finishes the page with RESULT_OK.
 */
package com.evdalix.ekinglink.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.MeetMemberAdapter2;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.NetworkUtils;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.CallHelper;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;
import com.evtavia.javabean.GroupMemberItem;
import com.im.message.MeetingManager;
import com.im.message.VoipCallManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择成员后发起语音、视频、普通电话或会议的页面,可以添加联系人
 */

public class ACT_DoudouPhone extends ACT_Base implements View.OnClickListener, MeetMemberAdapter2.OnMemberActionListener {

    /**
     * Shared grid data, kept in the order current user, real members, add tile, then the delete
     * tile as the last entry when shown. The adapter, the call starters and updateCallButtons all
     * read this same list, so entries must be moved in place rather than replaced.
     */
    private List<EKMeetMember> members = new ArrayList<>();
    private RecyclerView memberRecyclerView;
    private MeetMemberAdapter2 memberAdapter;
    /**
     * The phone bar holds the network, video and normal call buttons; the meeting bar holds the
     * meeting voice and meeting video buttons. updateCallButtons shows exactly one of the two
     * bars.
     */
    private View bottomPhoneLayout, bottomMeetingLayout, netCallLayout, videoCallLayout, normalCallLayout, meetPhoneLayout, meetVideoLayout; // 音视频电话布局，会议布局
    private ImageView netCallImage, videoCallImage, normalCallImage, meetPhoneImage, meetVideoImage;
    private TextView netCallText, videoCallText, normalCallText, meetPhoneText, meetVideoText;
    private Handler handler;
    /**
     * Places the one-to-one calls, by account or by phone number depending on the member's contact
     * type.
     */
    private CallHelper callManager = new CallHelper();
    /**
     * Set from the intent; when true and at most two people are listed, the one-to-one phone bar
     * is shown instead of the meeting bar.
     */
    private boolean supportP2P = true;
    /**
     * Passed to the adapter and the picker as the selection limit; onContentViewReady caps it at
     * 22.
     */
    private int maxMembers; // 最大添加用户数量
    /**
     * Marker entry for the add tile; it is always re-appended after the real members so new picks
     * land before it.
     */
    private EKMeetMember addMemberItem = new EKMeetMember("__ADDMEMBER_ACCOUNT", false);
    /**
     * Marker entry for the delete tile; the loops in this class skip markers by comparing account
     * strings with this entry and the add tile.
     */
    private EKMeetMember deleteMemberItem = new EKMeetMember("__DELETEMEMBER_ACCOUNT", false);
    /**
     * Only the group start helpers put this extra; for the other starts getStringExtra gives null,
     * which onAddMember handles through TextUtils.isEmpty.
     */
    private String groupId = "";
    private String externalXml = "";
    /**
     * The member count at or below which the delete tile is hidden and delete mode ends: 2 for P2P
     * starts, 1 for group starts.
     */
    private int minMembers = 2;
    private static final String EXTRA_SUPPORT_P2P = "EXTRA_SUPPORT_P2P";
    private static final String EXTRA_HAVE_GROUPID = "EXTRA_HAVE_GROUPID";
    private static final String EXTRA_MAX_PEOPLE_NUM = "EXTRA_MAX_PEOPLE_NUM";
    private static final String EXTRA_EXTERNALXML = "EXTRA_EXTERNALXML";

    /**
     * Group start with no extra XML.
     */
    public static void startWithGroup(Context from, ArrayList<EKMeetMember> members, String groupId, int maxMembers) {
        startWithGroupAndXml(from, members, groupId, maxMembers, "");
    }

    /**
     * Removes only the first entry whose account equals the current user, changing the caller's
     * own list; loadData adds the user back at the front, so this keeps the user from appearing
     * twice.
     */
    public static void startWithGroupAndXml(Context from, ArrayList<EKMeetMember> members, String groupId, int maxMembers, String externalXml) {
        if (members != null) {
            for (EKMeetMember lc : members) {
                if (UserSession.getCurrentUserAccount().equals(lc.getAccount())) {
                    members.remove(lc);
                    // Leaving the loop right after the removal avoids the
                    // ConcurrentModificationException the for-each iterator would throw on its
                    // next step.
                    break;
                }
            }
        }
        Intent intent = new Intent(from, ACT_DoudouPhone.class);
        intent.putParcelableArrayListExtra("EXTRA_ID_List", members);
        // Group starts turn P2P off, so updateCallButtons shows the meeting bar and minMembers
        // becomes 1.
        intent.putExtra(EXTRA_SUPPORT_P2P, false);
        intent.putExtra(EXTRA_HAVE_GROUPID, groupId);
        intent.putExtra(EXTRA_EXTERNALXML, externalXml);
        // The limit is stored as given; onContentViewReady clamps it to 22.
        intent.putExtra(EXTRA_MAX_PEOPLE_NUM, maxMembers);
        ActivityNavigator.startActivity(from, intent);
    }

    /**
     * P2P start with no extra XML and the default limit of 22.
     */
    public static void startWithP2P(Context from, ArrayList<EKMeetMember> members, boolean supportP2P) {
        startWithP2PAndXml(from, members, supportP2P, "");
    }

    /**
     * Routes to startWithMaxMembers with the default limit of 22.
     */
    public static void startWithP2PAndXml(Context from, ArrayList<EKMeetMember> members, boolean supportP2P, String externalXml) {
        startWithMaxMembers(from, members, supportP2P, 22, externalXml);
    }

    /**
     * Same intent as startWithP2P but started for a result, so the caller learns through RESULT_OK
     * when a meeting was created or request 49156 returned OK.
     */
    public static void startForResult(Activity from, ArrayList<EKMeetMember> members, boolean supportP2P, int requestCode) {
        startForResultWithMax(from, members, supportP2P, requestCode, 22, "");
    }

    /**
     * Builds the intent with buildIntentWithMax and starts it for a result under requestCode.
     */
    public static void startForResultWithMax(Activity from, ArrayList<EKMeetMember> members, boolean supportP2P, int requestCode, int maxMembers, String externalXml) {
        Intent intent = buildIntentWithMax(from, members, supportP2P, maxMembers, externalXml);
        ActivityNavigator.startActivityForResult(from, intent, requestCode);
    }

    /**
     * Builds the intent with buildIntentWithMax and starts it without expecting a result.
     */
    public static void startWithMaxMembers(Context from, ArrayList<EKMeetMember> members, boolean supportP2P, int maxMembers, String externalXml) {
        Intent intent = buildIntentWithMax(from, members, supportP2P, maxMembers, externalXml);
        ActivityNavigator.startActivity(from, intent);
    }

    /**
     * Returns the intent without starting it, with the default limit of 22, for callers that start
     * it themselves.
     */
    public static Intent buildIntent(Context from, ArrayList<EKMeetMember> members, boolean supportP2P, String externalXml) {
        return buildIntentWithMax(from, members, supportP2P, 22, externalXml);
    }

    /**
     * Shared builder for every non-group start; it strips the current user the same way as
     * startWithGroupAndXml but sets no group id extra.
     */
    public static Intent buildIntentWithMax(Context from, ArrayList<EKMeetMember> members, boolean supportP2P, int maxMembers, String externalXml) {
        if (members != null) {
            for (EKMeetMember lc : members) {
                if (UserSession.getCurrentUserAccount().equals(lc.getAccount())) {
                    members.remove(lc);
                    break;
                }
            }
        }
        Intent intent = new Intent(from, ACT_DoudouPhone.class);
        intent.putParcelableArrayListExtra("EXTRA_ID_List", members);
        intent.putExtra(EXTRA_SUPPORT_P2P, supportP2P);
        intent.putExtra(EXTRA_EXTERNALXML, externalXml);
        intent.putExtra(EXTRA_MAX_PEOPLE_NUM, maxMembers);
        return intent;
    }

    @Override
    public int getStatusBarColor() {
        // Black status bar to match the dark background set in initTitleBar.
        return ContextCompat.getColor(this,R.color.black);
    }

    @Override
    protected void onContentViewReady(View contentView) {

        // Title bar styling runs first, before the intent extras are read.
        initTitleBar();
        // A missing flag counts as P2P.
        supportP2P = getIntent().getBooleanExtra(EXTRA_SUPPORT_P2P, true);
        groupId = getIntent().getStringExtra(EXTRA_HAVE_GROUPID);
        externalXml = getIntent().getStringExtra(EXTRA_EXTERNALXML);
        maxMembers = getIntent().getIntExtra(EXTRA_MAX_PEOPLE_NUM, 22);
        // Any caller value above 22 is clamped, for example 30 becomes 22; smaller values pass
        // through unchanged.
        maxMembers = Math.min(maxMembers, 22);
        // P2P pages keep at least the user and one other before the delete tile is hidden; group
        // pages keep at least one.
        if (supportP2P) {
            minMembers = 2;
        } else {
            minMembers = 1;
        }
        memberRecyclerView = (RecyclerView) findViewById(R.id.create_group_recycle_view);
        bottomPhoneLayout = findViewById(R.id.layout_bottom_phone);
        bottomMeetingLayout = findViewById(R.id.layout_bottom_meeting);
        netCallLayout = findViewById(R.id.layout_net_call);
        videoCallLayout = findViewById(R.id.layout_video_call);
        normalCallLayout = findViewById(R.id.layout_normal_call);
        meetPhoneLayout = findViewById(R.id.layout_meet_phone);
        meetVideoLayout = findViewById(R.id.layout_meet_video);
        netCallImage = (ImageView) findViewById(R.id.img_net_call);
        videoCallImage = (ImageView) findViewById(R.id.img_video_call);
        normalCallImage = (ImageView) findViewById(R.id.img_normal_call);
        meetPhoneImage = (ImageView) findViewById(R.id.img_meet_phone);
        meetVideoImage = (ImageView) findViewById(R.id.img_meet_video);
        netCallText = (TextView) findViewById(R.id.text_net_call);
        videoCallText = (TextView) findViewById(R.id.text_video_call);
        normalCallText = (TextView) findViewById(R.id.text_normal_call);
        meetPhoneText = (TextView) findViewById(R.id.text_meet_phone);
        meetVideoText = (TextView) findViewById(R.id.text_meet_video);
        // Handler() with no looper binds to the creating thread's looper; message 1 is sent 500 ms
        // after a meeting is created and ends the page with RESULT_OK for startForResult callers.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_doudou_phone;
    }

    @Override
    protected void loadData() {
        // The current user is always the first grid entry; the start helpers removed it from the
        // passed list so it is not added twice.
        members.add(new EKMeetMember(UserSession.getCurrentUserAccount()));
        List<EKMeetMember> passedMembers = getIntent().getParcelableArrayListExtra("EXTRA_ID_List");
        if (passedMembers != null) {
            for (EKMeetMember item : passedMembers) {
                members.add(item);
            }
        }
        // The add tile follows the real members; onActivityResult removes and re-appends it so it
        // stays after new members.
        members.add(addMemberItem);
        // Only real entries sit before the add tile here, so size minus one counts the current
        // user plus the passed members. The delete tile appears only when that count exceeds
        // minMembers. For example, with minMembers 2, the user plus two others gives 3 and shows it,
        // while the user plus one other gives 2 and does not.
        if(members.size()-1 > minMembers){
            members.add(deleteMemberItem);
        }
        // Four members per grid row.
        memberRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        memberAdapter = new MeetMemberAdapter2(this, members, false);
        memberAdapter.setListener(this);
        // Tells the adapter the selection limit that also bounds the picker.
        memberAdapter.setMaxCount(maxMembers);
        memberRecyclerView.setAdapter(memberAdapter);
        // Treats a touch on the grid as a tap when the finger stayed within 50 px on both axes
        // from the down point, and then leaves delete mode. For example, a down at (100,100) that
        // drifts to (130,160) has a largest dy of 60, so it counts as a scroll and delete mode
        // stays.
        memberRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float startX = 0, startY = 0;
            private float maxDx = 0, maxDy = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(maxDx<50 && maxDy<50){
                        addDeleteMember();
                    }
                    // Resets the tracked start point and largest offsets so the next gesture
                    // starts fresh.
                    maxDx = maxDy = startX = startY = 0;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    maxDx = Math.max(maxDx, Math.abs(event.getX() - startX));
                    maxDy = Math.max(maxDy, Math.abs(event.getY() - startY));
                }
                // Returning false lets the RecyclerView still scroll and dispatch item clicks.
                return false;
            }
        });
    }

    /*退出删除状态时重新加入删除按钮*/
    private void addDeleteMember() {
        // Acts only while the adapter is in delete mode; onDeleteMember removed the delete tile on
        // entering that mode, so this puts a new tile back at the end and then redraws the whole
        // grid in normal mode.
        if (memberAdapter.getDeletable()) {
            memberAdapter.notifyItemInserted(members.size() + 1);
            members.add(new EKMeetMember("__DELETEMEMBER_ACCOUNT"));
            memberAdapter.notifyItemRangeChanged(members.size()-1,members.size());
            memberAdapter.setDeletable(false);
            memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindListeners() {
        // Every bottom button goes to onClick, which switches on the view id.
        bottomPhoneLayout.setOnClickListener(this);
        bottomMeetingLayout.setOnClickListener(this);
        netCallLayout.setOnClickListener(this);
        videoCallLayout.setOnClickListener(this);
        normalCallLayout.setOnClickListener(this);
        meetPhoneLayout.setOnClickListener(this);
        meetVideoLayout.setOnClickListener(this);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // A tap on the title bar leaves delete mode.
        titleRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeleteMember();
            }
        });
        // Any touch on either bottom bar leaves delete mode first; returning false keeps the click
        // going through to onClick.
        bottomPhoneLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addDeleteMember();
                return false;
            }
        });
        bottomMeetingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                addDeleteMember();
                return false;
            }
        });
        // Sets the bars and button states from the current members list.
        updateCallButtons();
    }

    private void initTitleBar() {
        // Transparent title over the dark page background, with a white back icon and white title
        // text.
        titleRoot.setBackgroundColor(Color.TRANSPARENT);
        baseRoot.setBackgroundResource(R.drawable.meet_video_bg);
        titleLeftImage.setVisibility(View.VISIBLE);
        titleLeftImage.setImageResource(R.drawable.ic_back);
        // Pads the back icon by 16 dp on the left and 18 dp on the right, converted to pixels.
        titleLeftImage.setPadding(DensityUtil2.dip2px(this, 16),0,DensityUtil2.dip2px(this, 18),0);
        titleText.setTextColor(getResources().getColor(R.color.white));
        setTitle(getString(R.string.doudouphone_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and screens leave the list as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Result of the member picker started by onAddMember with this request code.
            case 49153: {
                // Records the size before the picks are appended; for example [me, A, add] gives 1
                // and a first inserted position of 2.
                int oldMembers = members.size() - 2;
                // The picked items are appended after the current tiles; the tiles are moved back
                // to the end below.
                List<PickerIntents.PickerItem> addIds = PickerIntents.takePickedItems();
                int linkType = 0;
                for (PickerIntents.PickerItem item : addIds) {
                    // Selectable picker items become contact type 1, others 0; type 0 members are
                    // called by account and type 1 members by phone number, and any type 1 member
                    // disables the one-to-one video button.
                    linkType = PickerIntents.isSelectableItem(item) ? 1 : 0;
                    members.add(new EKMeetMember(item.getId(), item.getName(), linkType));
                }
                int start = oldMembers + 1;
                // Taking both tiles out and re-adding them keeps them after the newly added
                // members.
                members.remove(addMemberItem);
                members.remove(deleteMemberItem);
                // A fresh pick always returns the grid to normal mode.
                memberAdapter.setDeletable(false);
                members.add(addMemberItem);
                // Same rule as loadData; for example [me, A, B, add] has 3 real entries, more than
                // a minMembers of 2, so the delete tile returns and the first inserted position
                // moves by one.
                if (members.size() - 1 > minMembers) {
                    members.add(deleteMemberItem);
                    start ++;
                }
                // The adapter recounts its entries before the inserts are announced, and a full
                // refresh follows.
                memberAdapter.recountMembers();
                memberAdapter.notifyItemRangeInserted(start, members.size());
                memberAdapter.notifyDataSetChanged();
                // The new member count may switch between the phone bar and the meeting bar.
                updateCallButtons();
            }
            break;
            // Any screen started with this request code that returns OK ends this page with OK
            // too.
            case 49156: {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title back button behaves like the system back key.
            case R.id.layout_title_left:
                onBackPressed();
                break;
            // Voice call: with checkWifi true the confirm step is skipped on WiFi and blocked with
            // a toast when offline; the microphone permission is then requested and startNetCall
            // runs only if it is granted.
            case R.id.layout_net_call: // 语音通话
                LifecycleTracker.reportEvent("点击语音电话", "");
                showConfirmDialog(ACT_DoudouPhone.this, getResources().getString(R.string.doudouphone_call_p2p_net), true, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        AndPermission.with(ACT_DoudouPhone.this)
                                .runtime()
                                .permission(Manifest.permission.RECORD_AUDIO)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> grantedPermissions) {
                                        startNetCall();
                                    }
                                })
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> deniedPermissions) {
                                        ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                                    }
                                })
                                .start();
                    }

                    @Override
                    public void onCancel() {

                    }

                });
            break;
            // Video call: the same network confirm as the voice call, then camera and microphone
            // are requested together.
            case R.id.layout_video_call: // 视频通话
                LifecycleTracker.reportEvent("点击视频电话", "");
                showConfirmDialog(ACT_DoudouPhone.this, getResources().getString(R.string.doudouphone_call_p2p_net), true, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        AndPermission.with(ACT_DoudouPhone.this)
                                .runtime()
                                .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> grantedPermissions) {
                                        // The granted branch still checks each permission on its
                                        // own, camera before microphone, and shows the toast for
                                        // the first one missing instead of starting the call.
                                        if (AndPermission.hasPermissions(ACT_DoudouPhone.this, new String[]{Manifest.permission.CAMERA})) {
                                            if (AndPermission.hasPermissions(ACT_DoudouPhone.this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                                                startVideoCall();
                                            } else {
                                                ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                                            }
                                        } else {
                                            ToastHelper.getInstance().show(getString(R.string.permission_miss_camarapermisson));
                                        }
                                    }
                                })
                                .onDenied(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> deniedPermissions) {
                                        // On denial the toast names the camera when it is missing,
                                        // otherwise the microphone when that is missing, and stays
                                        // silent when both are held.
                                        if (AndPermission.hasPermissions(ACT_DoudouPhone.this, new String[]{Manifest.permission.CAMERA})) {
                                            if (!AndPermission.hasPermissions(ACT_DoudouPhone.this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                                                ToastHelper.getInstance().show(getString(R.string.permission_miss_audiopermisson));
                                            }
                                        } else {
                                            ToastHelper.getInstance().show(getString(R.string.permission_miss_camarapermisson));
                                        }
                                    }
                                })
                                .start();
                    }

                    @Override
                    public void onCancel() {

                    }

                });
                break;
            // Normal phone call: checkWifi is false, so the confirm dialog is always shown, and
            // the event is reported only after the user confirms.
            case R.id.layout_normal_call: // 普通电话
                showConfirmDialog(ACT_DoudouPhone.this, getResources().getString(R.string.doudouphone_call_p2p_normal), false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        LifecycleTracker.reportEvent("点击普通电话", "");
                        // Only a granted CALL_PHONE leads anywhere; no denied handler is set, so a
                        // refusal just leaves the page as it is.
                        AndPermission.with(ACT_DoudouPhone.this)
                                .runtime()
                                .permission(Manifest.permission.CALL_PHONE)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> grantedPermissions) {
                                        // 呼叫除开添加和删除，和自己外的另一个用户账号进行通话. 即members中只剩下一个成员时可以呼叫。
                                        EKMeetMember member = null;
                                        // The loop keeps overwriting the chosen entry, so the last
                                        // non-tile member other than the user is called; with no
                                        // such member nothing happens.
                                        for (EKMeetMember m : members) {
                                            if (!m.getAccount().equals(addMemberItem.getAccount()) && !m.getAccount().equals(deleteMemberItem.getAccount()) && !m.getAccount().equals(UserSession.getCurrentUserAccount())) {
                                                member = m;
                                            }
                                        }
                                        if (member != null) {
                                            // Contact type 0 is dialled by account; any other type
                                            // is dialled directly by display name and phone
                                            // number, and the page finishes when the call helper
                                            // reports the call is done.
                                            if (member.getContactType() == 0) {
                                                callManager.callAccount(ACT_DoudouPhone.this, member.getAccount(), new CallHelper.OnCallFinishedListener() {
                                                    @Override
                                                    public void onFinished() {
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                callManager.callDirect(ACT_DoudouPhone.this, member.getDisplayName(), member.getUserPhone(), new CallHelper.OnCallFinishedListener() {
                                                    @Override
                                                    public void onFinished() {
                                                        finish();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                })
                                .start();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Voice meeting: always asks for confirmation, then checks for no active system call,
            // no VoIP call in progress, a connected IM session and a mobile number on the user's
            // profile, stopping with a toast at the first failed check.
            case R.id.layout_meet_phone: // 创建语音会话类型会议
                LifecycleTracker.reportEvent("点击电话会议", "");

                showConfirmDialog(ACT_DoudouPhone.this, getResources().getString(R.string.doudouphone_call_meet_net), false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (VoipCallManager.getInstance().isSystemCallActive()) {
                            ToastHelper.getInstance().show(getString(R.string.lab_system_calling));
                            return;
                        }

                        if (VoipCallManager.getInstance().isInCall()) {
                            ToastHelper.getInstance().show(getString(R.string.lab_calling));
                            return;
                        }

                        if (!LoginState.isImConnected()) {
                            ToastHelper.getInstance().show(getString(R.string.common_loginstatu_error));
                            return;
                        }

                        if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
                            ToastHelper.getInstance().show(getString(R.string.meeting_cur_user_phone_null));
                            return;
                        }
                        // The meeting gets every real member except the user, who takes part as
                        // its creator.
                        List<EKMeetMember> users = new ArrayList<>();
                        for (EKMeetMember member : members) {
                            if (!member.getAccount().equals(addMemberItem.getAccount()) && !member.getAccount().equals(deleteMemberItem.getAccount()) && !member.getAccount().equals(UserSession.getCurrentUserAccount())) {
                                users.add(member);
                            }
                        }
                        startVoiceMeeting(users);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            // Video meeting: same checks as the voice meeting, but with the network-aware confirm
            // that skips the dialog on WiFi and refuses when offline.
            case R.id.layout_meet_video: // 创建视频会议
                LifecycleTracker.reportEvent("点击视频会议", "");

                showConfirmDialog(ACT_DoudouPhone.this, getResources().getString(R.string.doudouphone_call_p2p_net), true, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (VoipCallManager.getInstance().isSystemCallActive()) {
                            ToastHelper.getInstance().show(getString(R.string.lab_system_calling));
                            return;
                        }

                        if (VoipCallManager.getInstance().isInCall()) {
                            ToastHelper.getInstance().show(getString(R.string.lab_calling));
                            return;
                        }

                        if (!LoginState.isImConnected()) {
                            ToastHelper.getInstance().show(getString(R.string.common_loginstatu_error));
                            return;
                        }

                        if (TextUtils.isEmpty(UserSession.getUserDetail().getMobile())) {
                            ToastHelper.getInstance().show(getString(R.string.meeting_cur_user_phone_null));
                            return;
                        }
                        List<EKMeetMember> users = new ArrayList<>();
                        for (EKMeetMember member : members) {
                            if (!member.getAccount().equals(addMemberItem.getAccount()) && !member.getAccount().equals(deleteMemberItem.getAccount()) && !member.getAccount().equals(UserSession.getCurrentUserAccount())) {
                                users.add(member);
                            }
                        }
                        startVideoMeeting(users);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs after the microphone permission is granted; the same call-state and login checks as the
     * meetings, without the mobile number check.
     */
    private void startNetCall() {
        if (VoipCallManager.getInstance().isSystemCallActive()) {
            ToastHelper.getInstance().show(getString(R.string.lab_system_calling));
            return;
        }

        if (VoipCallManager.getInstance().isInCall()) {
            ToastHelper.getInstance().show(getString(R.string.lab_calling));
            return;
        }

        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().show(getString(R.string.common_loginstatu_error));
            return;
        }
        // 呼叫除开添加和删除，和自己外的另一个用户账号进行通话. 即members中只剩下一个成员时可以呼叫。
        EKMeetMember member = null;
        for (EKMeetMember m : members) {
            if (!m.getAccount().equals(addMemberItem.getAccount()) && !m.getAccount().equals(deleteMemberItem.getAccount()) && !m.getAccount().equals(UserSession.getCurrentUserAccount())) {
                member = m;
            }
        }
        if (member != null) {
            // Type 0 members get a VoIP voice call by account; others get a phone call to their
            // number.
            if (member.getContactType() == 0) {
                callManager.callVoice(this, member.getAccount(), member.getDisplayName());
            } else {
                callManager.callNumber(this, member.getDisplayName(), member.getUserPhone(), null);
            }
            // The page closes only when a member was found and a call was started; otherwise it
            // stays open with no message.
            finish();

        }
    }

    /**
     * Runs after camera and microphone are confirmed; the same three call-state checks as
     * startNetCall.
     */
    private void startVideoCall() {
        if (VoipCallManager.getInstance().isSystemCallActive()) {
            ToastHelper.getInstance().show(getString(R.string.lab_system_calling));
            return;
        }

        if (VoipCallManager.getInstance().isInCall()) {
            ToastHelper.getInstance().show(getString(R.string.lab_calling));
            return;
        }

        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().show(getString(R.string.common_loginstatu_error));
            return;
        }
        // 呼叫除开添加和删除，和自己外的另一个用户账号进行通话. 即members中只剩下一个成员时可以呼叫。
        EKMeetMember member = null;
        for (EKMeetMember m : members) {
            if (!m.getAccount().equals(addMemberItem.getAccount()) && !m.getAccount().equals(deleteMemberItem.getAccount()) && !m.getAccount().equals(UserSession.getCurrentUserAccount())) {
                member = m;
            }
        }
        // Only account contacts (type 0) can be video called; with a phone-number contact nothing
        // happens, which matches the video button being disabled for them in updateCallButtons.
        if (member != null && member.getContactType() == 0) {
            callManager.callVideo(this, member.getAccount(), member.getDisplayName());
            finish();
        }
    }

    /**
     * 更新通话按钮
     */
    private int updateCallButtons() {
        // p2pVideo turns false as soon as any member other than the user has contact type 1.
        boolean p2pVideo = true;
        // Counts every real entry including the user and skips both tiles; for example [me, A,
        // add, delete] counts 2.
        int count = 0;
        for (EKMeetMember lc : members) {
            if (lc.getAccount().equals(addMemberItem.getAccount()) || lc.getAccount().equals(deleteMemberItem.getAccount())) {
                continue;
            }
            count++;
            if (lc.getAccount().equals(UserSession.getCurrentUserAccount())) {
                continue;
            }
            if (lc.getContactType() == 1) {
                p2pVideo = false;
                continue;
            }
        }
        // The phone bar is used only on P2P pages with at most the user and one other; for example
        // a P2P page with me plus two others counts 3 and switches to the meeting bar.
        if (supportP2P && count <= 2) {
            bottomMeetingLayout.setVisibility(View.GONE);
            bottomPhoneLayout.setVisibility(View.VISIBLE);
            // A count below 2 means only the user is listed, so every one-to-one button is greyed
            // and unclickable.
            if (count < 2) {
                netCallImage.setEnabled(false);
                netCallText.setTextColor(getResources().getColor(R.color.gray));
                netCallLayout.setClickable(false);
                videoCallImage.setEnabled(false);
                videoCallText.setTextColor(getResources().getColor(R.color.gray));
                videoCallLayout.setClickable(false);
                normalCallImage.setEnabled(false);
                normalCallText.setTextColor(getResources().getColor(R.color.gray));
                normalCallLayout.setClickable(false);
            } else {
                // With a phone-number contact present, voice and normal calls stay usable and only
                // video is disabled.
                if (!p2pVideo) {
                    netCallImage.setEnabled(true);
                    netCallText.setTextColor(getResources().getColor(R.color.white));
                    normalCallImage.setEnabled(true);
                    normalCallText.setTextColor(getResources().getColor(R.color.white));
                    videoCallImage.setEnabled(false);
                    videoCallText.setTextColor(getResources().getColor(R.color.gray));
                    videoCallLayout.setClickable(false);
                    netCallLayout.setClickable(true);
                    normalCallLayout.setClickable(true);
                } else {
                    netCallImage.setEnabled(true);
                    netCallText.setTextColor(getResources().getColor(R.color.white));
                    videoCallImage.setEnabled(true);
                    videoCallText.setTextColor(getResources().getColor(R.color.white));
                    normalCallImage.setEnabled(true);
                    normalCallText.setTextColor(getResources().getColor(R.color.white));
                    videoCallLayout.setClickable(true);
                    netCallLayout.setClickable(true);
                    normalCallLayout.setClickable(true);
                }
            }
        } else {
            bottomMeetingLayout.setVisibility(View.VISIBLE);
            bottomPhoneLayout.setVisibility(View.GONE);
            // Meetings also need at least one person besides the user.
            if (count < 2) {
                meetPhoneImage.setEnabled(false);
                meetPhoneText.setTextColor(getResources().getColor(R.color.gray));
                meetVideoImage.setEnabled(false);
                meetVideoText.setTextColor(getResources().getColor(R.color.gray));
                meetPhoneLayout.setClickable(false);
                meetVideoLayout.setClickable(false);
            } else {
                meetPhoneImage.setEnabled(true);
                meetPhoneText.setTextColor(getResources().getColor(R.color.white));
                meetVideoImage.setEnabled(true);
                meetVideoText.setTextColor(getResources().getColor(R.color.white));
                meetPhoneLayout.setClickable(true);
                meetVideoLayout.setClickable(true);
            }
        }
        // With only the user left, the meeting voice button is greyed again and a delete tile at
        // the end of the list is dropped.
        if (count == 1) {
            meetPhoneImage.setEnabled(false);
            meetPhoneText.setTextColor(getResources().getColor(R.color.gray));
            if(members.get(members.size()-1) == deleteMemberItem){
                members.remove(deleteMemberItem);
            }
        }
        // The returned count is what the remove handlers compare with minMembers.
        return count;
    }

    /**
     * Creates an instant multi-party video meeting under the optional group id and extra XML,
     * inviting the given members.
     */
    private void startVideoMeeting(List<EKMeetMember> users) {
        MeetingManager.getInstance().createInstantMeeting(
                ACT_DoudouPhone.this,
                getResources().getString(R.string.conference_create_type_video), "",
                ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO, groupId, externalXml, users,
                new MeetingManager.CreateCallback() {

                    @Override
                    public void onStart() {
                        // The loading dialog is shown through the main-thread helper because these
                        // callbacks may arrive off the UI thread.
                        LoadingDialog.showDialogOnMainThread(ACT_DoudouPhone.this, getString(R.string.meet_opening), false);
                    }

                    @Override
                    public void onProgress() {
                        LoadingDialog.showDialogOnMainThread(ACT_DoudouPhone.this, getString(R.string.mt_joining), false);

                    }

                    @Override
                    public void onSuccess(EKMeeting meeting) {
                        // On success the page waits 500 ms and then closes through the handler
                        // with RESULT_OK.
                        LoadingDialog.dismiss();
                        if (null != handler) {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }

                    @Override
                    public void onFailure(ECError error, String errorDesciption) {
                        // On failure the dialog closes, the error is shown and the page stays open
                        // so the user can retry.
                        LoadingDialog.dismiss();
                        ImErrorHelper.showError(ACT_DoudouPhone.this, errorDesciption, error);
                    }
                });

    }

    /**
     * Same flow as startVideoMeeting but for a multi-party voice meeting.
     */
    private void startVoiceMeeting(List<EKMeetMember> users) {
        MeetingManager.getInstance().createInstantMeeting(
                ACT_DoudouPhone.this,
                getResources().getString(R.string.conference_create_type_voice), "",
                ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, groupId,externalXml, users,
                new MeetingManager.CreateCallback() {

                    @Override
                    public void onStart() {
                        LoadingDialog.showDialogOnMainThread(ACT_DoudouPhone.this, getString(R.string.meet_opening), false);
                    }

                    @Override
                    public void onProgress() {
                        LoadingDialog.showDialogOnMainThread(ACT_DoudouPhone.this, getString(R.string.mt_joining), false);

                    }

                    @Override
                    public void onSuccess(EKMeeting meeting) {
                        LoadingDialog.dismiss();
                        if (null != handler) {
                            handler.sendEmptyMessageDelayed(1, 500);
                        }
                    }

                    @Override
                    public void onFailure(ECError error, String errorDesciption) {
                        LoadingDialog.dismiss();
                        ImErrorHelper.showError(ACT_DoudouPhone.this, errorDesciption, error);
                    }
                });
    }

    @Override
    public void onItemClick(int position) {
        // Taps are ignored while in delete mode; otherwise only account contacts (type 0) open the
        // user detail page.
        if (!memberAdapter.getDeletable()) {
            if (members.get(position).getContactType() == 0) {
                com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(this, members.get(position).getAccount(), true);
            }
        }

    }

    @Override
    public void onAddMember() {
        // Every real entry's account, the current user included, is handed to the picker as
        // preselected.
        ArrayList<String> preselected = new ArrayList<>();
        for (EKMeetMember member : members) {
            if(!member.getAccount().equals(addMemberItem.getAccount()) && !member.getAccount().equals(deleteMemberItem.getAccount())){
                preselected.add(member.getAccount());
            }
        }
        // With no group id, or a group id not found by GroupRepository, the picker opens without a
        // group section.
        if (TextUtils.isEmpty(groupId) || GroupRepository.getGroup(groupId)==null) {
            PickerIntents.builder().setTitle(getString(R.string.conference_choose_user))
                    .setMaxNumNotice(getString(R.string.meeting_max_members_notice))
                    .addForceIncludeIds(UserSession.getCurrentUserAccount(), preselected.toArray(new String[preselected.size()]))
                    .setShowColleagues()
                    .setShowDial()
                    .setUseChatSession()
                    .setLimitMax(maxMembers)
                    .startPicker(this, 49153);
        } else {
            // Group members are loaded first so the picker can show them as a related section;
            // preselected2 is a copy of the accounts used inside that callback.
            List<ChatGroupMember> chatGroupMembers = GroupMemberRepository.getMembers(groupId);
            ArrayList<String> preselected2 = new ArrayList<>();
            preselected2.addAll(preselected);
            GroupMemberItem.loadMembers(this, chatGroupMembers, true, new GroupMemberItem.MemberListCallback() {
                @Override
                public void onMembersLoaded(List<GroupMemberItem> items) {
                    List<String> relatedAccounts = new ArrayList<>();
                    for (GroupMemberItem item : items) {
                        if(!item.getContact().getUserAccount().equals(UserSession.getCurrentUserAccount())) {
                            relatedAccounts.add(item.getContact().getUserAccount());
                        }else {
                            // The current user is moved to the front of the related list; every
                            // other member keeps its loaded order.
                            relatedAccounts.add(0,item.getContact().getUserAccount());
                        }
                    }
                    // Same picker as the no-group branch plus the group section; both use request
                    // 49153 and the member limit.
                    PickerIntents.builder().setTitle(getString(R.string.conference_choose_user))
                            .setMaxNumNotice(getString(R.string.meeting_max_members_notice))
                            .addForceIncludeIds(UserSession.getCurrentUserAccount(), preselected2.toArray(new String[preselected2.size()]))
                            .setShowColleagues()
                            .setShowDial()
                            .setUseChatSession()
                            .setRelatedIds(relatedAccounts, getString(R.string.group_chat_detail_member))
                            .setLimitMax(maxMembers)
                            .startPicker(ACT_DoudouPhone.this, 49153);
                }
            });
        }
        // Runs as soon as the picker is launched; onActivityResult updates the buttons again when
        // picks come back.
        updateCallButtons();
    }


    @Override
    public void onRemoveMember(int position) {
        Log.e("interesting","name is "+members.get(position).getDisplayName());
        // Removes the tapped member by adapter position, which matches the members index since the
        // adapter shares this list.
        members.remove(position);
        // The adapter recounts before the removal is announced so its item count matches the
        // shortened list.
        memberAdapter.recountMembers();
        memberAdapter.notifyItemRemoved(position);
        memberAdapter.notifyItemRangeChanged(position,members.size());
        // For example, with minMembers 2 and a drop to the user plus one other, the count is 2 and
        // delete mode ends.
        if (updateCallButtons() <= minMembers) { // 人数不多于最少人数时，不能再删除
            memberAdapter.setDeletable(false);
        }
        // Refreshes the button states again after delete mode may have been turned off.
        updateCallButtons();
    }

    @Override
    public void onDeleteMember(int position) {
        // This removes the last entry, which is the delete tile while it is shown. Delete mode
        // turns on only when more than minMembers real members remain.
        members.remove(members.size()-1);
        // Turning delete mode on needs more than minMembers real members; for example with
        // minMembers 1 and [me, A, add, delete], the tile is removed and the count of 2 enables
        // it.
        if (updateCallButtons() <= minMembers) { // 人数不多于最少人数时，不能再删除
            memberAdapter.setDeletable(false);
        } else {
            // The adapter recounts to cover the removed delete tile before the grid is redrawn in
            // delete mode.
            memberAdapter.setDeletable(true);
            memberAdapter.recountMembers();
        }
        memberAdapter.notifyItemRemoved(position);
        // Announces the removal and a changed range from two positions before the tapped tile,
        // then redraws the whole grid.
        memberAdapter.notifyItemRangeChanged(position-2,members.size());
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwipeChanged(boolean swipeStatus){
        // When a swipe ends, the grid leaves delete mode the same way as a tap.
        if(!swipeStatus){
            addDeleteMember();
        }

    }

    /**
     * onConfirm runs from the positive button or from the WiFi shortcut in showConfirmDialog;
     * onCancel runs only from the negative button.
     */
    public interface ConfirmCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Static so any screen can use the same confirm flow; content is the message shown in the
     * dialog.
     */
    public static void showConfirmDialog(Context context, String content, boolean checkWifi, final ConfirmCallback callback) {
        // With checkWifi set: no network shows a toast and calls neither callback, and WiFi
        // confirms at once without a dialog. Any other network type, or checkWifi false,
        // shows the confirm dialog.
        if (checkWifi) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
                    callback.onConfirm();
                    return;
                }
            } else {
                ToastHelper.getInstance().show(context.getString(R.string.common_network_fail));
                return;
            }
        }
        // The positive button calls onConfirm and the negative button calls onCancel, each before
        // the dialog is dismissed.
        new MaterialDialog.Builder(context)
                .title(R.string.common_notice_title)
                .autoDismiss(true)
                .content(content)
                .negativeText(R.string.common_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onCancel();
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.common_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
