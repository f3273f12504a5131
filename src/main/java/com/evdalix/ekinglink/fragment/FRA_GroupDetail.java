/*
 * Shows one chat group or discussion and lets the user act on it: name, note, owner, a one-row
 * strip of members, switches for notifications and the watermark, and a button to join, quit or
 * dissolve. The group, a membership flag and an inviter account come from the fragment arguments
 * unless setGroup supplied them first. initView hides the member-only rows for outsiders, and
 * initData binds the group fields and, for members, loads the member list from
 * GroupMemberRepository. Clicks go through onClick to dialogs, other screens or GroupManager
 * requests, whose callbacks show a toast and may close the activity. Note edits and invite picks
 * return only through handleActivityResult, which the host calls.
 */
package com.evdalix.ekinglink.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_GroupChatEdit;
import com.evdalix.ekinglink.activity.ACT_GroupManage;
import com.evdalix.ekinglink.activity.ACT_GroupMembers;
import com.evdalix.ekinglink.activity.ACT_GroupQRCode;
import com.evdalix.ekinglink.base.DateUtils;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.fragment.FRA_Base;
import com.evdalix.ekinglink.javabean.AccountLoader;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.HeadClickListener;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evdalix.net.callback.MessageListener;
import com.evdalix.net.util.DeviceUtils;
import com.im.cache.ImErrorHelper;
import com.im.dao.GroupMemberRepository;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.ChatGroupSetting;
import com.im.message.ChatMessageSender;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.panpf.switchbutton.SwitchButton;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * One instance serves as the click listener for every row and as the change listener for both
 * switches, so onClick and onCheckedChanged pick the action from the view's id or identity.
 */
public class FRA_GroupDetail extends FRA_Base implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView nameText;
    private TextView noteText;
    private TextView memberCountText;
    private TextView ownerText;
    private TextView quitText;
    private TextView manageText;

    private View nameRow;
    private View noteRow;
    private View noteDetailRow;
    private View memberRow;
    private View nameArrow;
    private View noteArrow;

    private View memberParent;
    private LinearLayout memberLayout;

    private View noticeRow;
    private View secrecyRow;
    private SwitchButton noticeSwitch;
    private SwitchButton secrecySwitch;
    //分享群二维码
    private View shareRow;
    private View shareLine;
    //群管理
    private View manageRow;
    private View manageTopLine;
    private View manageBottomLine;
    //群成员
    private View memberTopLine;
    private View memberBottomLine;
    //群组水印
    private View secrecyTopLine;
    //接收所有消息
    private View noticeTopLine;
    private View noticeBottomLine;

    private ImageView addButton;
    private ImageView memberMoreButton;

    private final int typeMembers = 1;
    /**
     * Request codes. typeNote is used when starting the note editor and typeInvite when starting
     * the contact picker, and handleActivityResult switches on the same values.
     */
    private final int typeNote = 2;
    private final int typeInvite = 3;
    //群成员
    private List<ChatGroupMember> members;
    //自己
    private ChatGroupMember myMember = null;
    //群组
    private ChatGroup group;
    /**
     * Account of whoever shared the group; joinGroup sends it in the join request.
     */
    private String userAccount = "";

    /**
     * Recomputed by bindGroupInfo: true only for a member whose account equals the group's owner.
     * It gates name and note editing, dissolving and the watermark switch.
     */
    private boolean isOwner = false;
    //是否是自己所在的群
    private boolean isMyGroup = true;

    /**
     * Assigned when the rename dialog's window is set up and read when the save button is pressed,
     * so it always points at the latest dialog's input.
     */
    private EditText editText;
    private GroupDetailCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the settings-change subscriber
        // outlives view recreation but not the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read only while group is still null. A group passed earlier through
        // setGroup is kept, and the flag and inviter account are then not read from the arguments.
        if (group == null) {
            Bundle bundle = getArguments();
            group = (ChatGroup) bundle.getSerializable("extra_str_group");
            isMyGroup = bundle.getBoolean("extra_str_ismygroup", true);
            userAccount = bundle.getString("extra_str_group_from_useraccount", "");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Discussions get their own layout. A null group falls back to the regular group layout.
        return (group != null && group.isDiscuss()) ? R.layout.ui_discuss_chat_detail : R.layout.ui_group_chat_detail;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        nameText = view.findViewById(R.id.text_group_chat_detail_name);
        noteText = view.findViewById(R.id.text_group_chat_detail_note);
        memberCountText = view.findViewById(R.id.text_group_chat_detail_member);
        ownerText = view.findViewById(R.id.text_group_chat_detail_owner);
        quitText = view.findViewById(R.id.text_group_chat_detail_quite);
        manageText = view.findViewById(R.id.text_group_chat_manage);

        noticeRow = view.findViewById(R.id.row_group_chat_detail_notice);
        secrecyRow = view.findViewById(R.id.row_group_chat_detail_secrecy);
        noticeSwitch = view.findViewById(R.id.switch_group_chat_detail_notice);
        secrecySwitch = view.findViewById(R.id.switch_group_chat_detail_secrecy);

        noteRow = view.findViewById(R.id.row_group_chat_detail_note);
        memberRow = view.findViewById(R.id.row_group_chat_detail_member);
        nameRow = view.findViewById(R.id.row_group_chat_detail_name);
        noteDetailRow = view.findViewById(R.id.row_group_chat_detail_note_datail);
        nameArrow = view.findViewById(R.id.image_group_chat_detail_name);
        noteArrow = view.findViewById(R.id.image_group_chat_detail_note);

        memberParent = view.findViewById(R.id.layout_member_parent);
        memberLayout = view.findViewById(R.id.layout_group_member);
        addButton = view.findViewById(R.id.image_group_chat_add);
        memberMoreButton = view.findViewById(R.id.image_group_chat_member_more);

        shareRow = view.findViewById(R.id.row_group_chat_detail_share);
        shareLine = view.findViewById(R.id.line_group_chat_detail_share);

        memberTopLine = view.findViewById(R.id.line_group_chat_detail_member_top);
        memberBottomLine = view.findViewById(R.id.line_group_chat_detail_member_bottom);

        secrecyTopLine = view.findViewById(R.id.line_group_chat_detail_secrecy_top);

        noticeTopLine = view.findViewById(R.id.line_group_chat_detail_notice_top);
        noticeBottomLine = view.findViewById(R.id.line_group_chat_detail_notice_bottom);

        // Both buttons start hidden. renderMembers decides later whether the add and more buttons
        // appear.
        addButton.setVisibility(View.GONE);
        memberMoreButton.setVisibility(View.GONE);

        manageTopLine = view.findViewById(R.id.line_group_chat_manage_top);
        manageRow = view.findViewById(R.id.row_group_chat_manage);
        manageBottomLine = view.findViewById(R.id.line_group_chat_manage_bottom);

        // Called last because it touches rows, such as the manage row, that are only found near
        // the end of initView.
        applyPermissionVisibility();
    }

    @Override
    protected void initListeners() {
        noteRow.setOnClickListener(this);
        memberRow.setOnClickListener(this);
        quitText.setOnClickListener(this);
        memberParent.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        noticeSwitch.setOnCheckedChangeListener(this);
        secrecySwitch.setOnCheckedChangeListener(this);
        addButton.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        manageRow.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Group fields are bound before members are loaded. Loading members is a no-op for
        // outsiders.
        refresh();
        loadMembers();
    }

    /**
     * Members see the share, member, watermark and notification rows with their divider lines, and
     * outsiders see none of them. The member branch leaves the manage row alone because
     * renderMembers shows it. The outsider branch hides it.
     */
    private void applyPermissionVisibility() {
        boolean isMy = isMyGroup;

        if (isMy) {
            shareRow.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            memberTopLine.setVisibility(View.VISIBLE);
            memberRow.setVisibility(View.VISIBLE);
            memberParent.setVisibility(View.VISIBLE);
            memberBottomLine.setVisibility(View.VISIBLE);
            secrecyTopLine.setVisibility(View.VISIBLE);
            secrecyRow.setVisibility(View.VISIBLE);
            noticeTopLine.setVisibility(View.VISIBLE);
            noticeRow.setVisibility(View.VISIBLE);
            noticeBottomLine.setVisibility(View.VISIBLE);
            return;
        }

        shareRow.setVisibility(View.GONE);
        shareLine.setVisibility(View.GONE);
        memberTopLine.setVisibility(View.GONE);
        memberRow.setVisibility(View.GONE);
        memberParent.setVisibility(View.GONE);
        memberBottomLine.setVisibility(View.GONE);
        secrecyTopLine.setVisibility(View.GONE);
        secrecyRow.setVisibility(View.GONE);
        noticeTopLine.setVisibility(View.GONE);
        noticeRow.setVisibility(View.GONE);
        noticeBottomLine.setVisibility(View.GONE);
        manageTopLine.setVisibility(View.GONE);
        manageRow.setVisibility(View.GONE);
        manageBottomLine.setVisibility(View.GONE);
    }

    public void setCallback(GroupDetailCallback callback) {
        this.callback = callback;
    }

    /**
     * A non-null shareRow means initView has already run, so visibility is applied now. Otherwise
     * initView applies it once the views exist.
     */
    public void setGroup(ChatGroup group, boolean isMyGroup) {
        this.group = group;
        this.isMyGroup = isMyGroup;
        if (shareRow != null) {
            applyPermissionVisibility();
        }
    }

    public void refresh() {
        bindGroupInfo();
    }

    /**
     * Reads the cached member list for the group id and redraws the strip. Outsiders get no list,
     * so the strip and count stay as they were.
     */
    public void loadMembers() {
        if (isMyGroup) {
            members = GroupMemberRepository.getMembers(group.getGroupId());
            renderMembers(members);
        }
    }

    /**
     * If the given account belongs to a listed member, the whole strip is rebuilt so that member's
     * name and avatar load again. Unknown accounts and an empty list change nothing.
     */
    public void refreshMember(String userId) {
        if (members == null || members.isEmpty()) {
            return;
        }
        for (ChatGroupMember groupMember : members) {
            if (groupMember.getEkUserAccount().equals(userId)) {
                renderMembers(members);
                return;
            }
        }
    }

    /**
     * Fills the name, note, owner and action texts from group and works out isOwner. When group is
     * null it only notifies the callback.
     */
    private void bindGroupInfo() {
        // With no group, nothing is bound. The host is told through the callback
        // instead.
        if (group == null) {
            if (callback != null) {
                callback.onGroupMissing();
            }
            return;
        }
        nameText.setText(TextUtils.isEmpty(group.getName()) ? "" : group.getName());
        // An empty declare is replaced by a default note built from the creation time. dataCreate
        // is parsed as epoch milliseconds, so a value that is not a number leaves the note empty
        // rather than failing.
        if (TextUtils.isEmpty(group.getDeclare())) {
            String note = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                note = context.getString(R.string.group_chat_detail_default_note, DateUtils.formatMillis(Long.parseLong(group.getDataCreate()), formatter));
            } catch (Exception ignored) {
            }
            noteText.setText(note);
        } else {
            noteText.setText(group.getDeclare());
        }
        // The owner row shows the raw owner account while the contact is pending, then the
        // contact's user name once it is loaded.
        new AccountLoader<ChatGroup>(context, group.getEkOwner(), group, ownerText).load(new AccountLoader.LoadCallback<ChatGroup>() {
            @Override
            public void onLoaded(ChatContact contact, View view, ChatGroup object) {
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText(contact.getUserName());
                }
            }

            @Override
            public void onPending(String account, View view, ChatGroup object) {
                if (view != null && view instanceof TextView) {
                    ((TextView) view).setText(account);
                }
            }
        });

        if (isMyGroup) {
            noticeSwitch.setChecked(group.isNotice());
        }
        if (isMyGroup) {
            // isOwner is set only on this member path and is forced false on the outsider path
            // below. It must be set before refreshSecrecySwitch, which enables the switch from it.
            isOwner = UserSession.getCurrentUserAccount().equals(group.getEkOwner());

            // Discussions always offer quit with no edit arrows, even for their owner. For regular
            // groups the owner gets dissolve and visible arrows, and other members get quit.
            if (group.isDiscuss()) {
                quitText.setText(getString(R.string.discuss_chat_detail_quite));
                nameArrow.setVisibility(View.GONE);
                noteArrow.setVisibility(View.GONE);
            } else if (isOwner) {
                quitText.setText(getString(R.string.group_chat_detail_destroy));
                nameArrow.setVisibility(View.VISIBLE);
                noteArrow.setVisibility(View.VISIBLE);
            } else {
                quitText.setText(getString(R.string.group_chat_detail_quite));
                nameArrow.setVisibility(View.GONE);
                noteArrow.setVisibility(View.GONE);
            }
        } else {
            isOwner = false;

            // Outsiders see a join label. A group whose permission equals NEED_AUTH gets the
            // wording that says approval is needed.
            if (group.getPermission() == MessageUtils.permissionToInt(ECGroup.Permission.NEED_AUTH)) {
                quitText.setText(getString(R.string.group_chat_detail_insert_needauth));
            } else {
                quitText.setText(getString(R.string.group_chat_detail_insert));
            }

            nameArrow.setVisibility(View.GONE);
            noteArrow.setVisibility(View.GONE);
        }
        refreshSecrecySwitch();
    }

    /**
     * Runs on the main thread for any settings change with this tag. The id is ignored, and the
     * switch is simply reread for the shown group.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "GROUPSETTING_CHANGE_TAG")
    public void onEventGroupSettingChange(String id) {
        refreshSecrecySwitch();
    }

    /**
     * Sets the watermark switch from the locally stored setting. Only the owner can change it, and
     * the method does nothing for outsiders or when there is no group.
     */
    private void refreshSecrecySwitch() {
        if (group == null || !isMyGroup) {
            return;
        }
        // The listener is removed while the state is set, so setChecked does not reach
        // onCheckedChanged and send another setSecrecy request. The failure paths in setSecrecy
        // rely on this to roll back without looping.
        secrecySwitch.setOnCheckedChangeListener(null);
        secrecySwitch.setChecked(com.im.dao.GroupManager.isSecrecy(group.getGroupId()));
        secrecySwitch.setEnabled(isOwner);
        secrecySwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Rebuilds the member strip from scratch and shows the manage row. A null list only clears the
     * strip and leaves the count text unchanged.
     */
    private void renderMembers(List<ChatGroupMember> members) {
        memberLayout.removeAllViews();
        if (members == null) {
            return;
        }
        memberCountText.setText(members.size() + "人");

        // 找出自己在群中的成员信息
        myMember = null;
        for (ChatGroupMember member : members) {
            if (UserSession.getCurrentUserAccount().equals(member.getEkUserAccount())) {
                myMember = member;
                break;
            }
        }

        // The available row width is the screen width minus 20dp. The add and more buttons each
        // reserve their measured width plus 4dp and 8dp of spacing.
        int layoutWidth = DensityUtil2.getScreenWidth(context) - DensityUtil2.dip2px(context, 20.0F);
        int addWidth = DensityUtil2.getViewWidth(addButton) + DensityUtil2.dip2px(context, 4.0F);
        int moreWidth = DensityUtil2.getViewWidth(memberMoreButton) + DensityUtil2.dip2px(context, 8.0F);
        boolean hasMore = false;

        // Roles 2 and 1 get the add button and the manage label. Any other role, or no entry for
        // the current user, hides the add button, shows the manager label and sets addWidth to 0
        // so no space is kept for it. The manage row is shown in every case.
        if (myMember != null && myMember.getRole() == 2) {
            addButton.setVisibility(View.VISIBLE);
            manageTopLine.setVisibility(View.VISIBLE);
            manageRow.setVisibility(View.VISIBLE);
            manageBottomLine.setVisibility(View.VISIBLE);
            manageText.setText(getString(R.string.group_chat_manage));
        } else if (myMember != null && myMember.getRole() == 1) {
            addButton.setVisibility(View.VISIBLE);
            manageTopLine.setVisibility(View.VISIBLE);
            manageRow.setVisibility(View.VISIBLE);
            manageBottomLine.setVisibility(View.VISIBLE);
            manageText.setText(getString(R.string.group_chat_manage));
        } else {
            addButton.setVisibility(View.GONE);
            manageText.setText(getString(R.string.group_chat_detail_manager));
            manageTopLine.setVisibility(View.VISIBLE);
            manageRow.setVisibility(View.VISIBLE);
            manageBottomLine.setVisibility(View.VISIBLE);
            addWidth = 0;
        }

        // 一行放不下时显示更多按钮，并让已添加的成员平分宽度
        List<View> memberViews = new ArrayList<>();
        int memberWidth = 0;
        // Each member view is inflated, added and measured. The current item's width stands in for
        // the next item's. The loop stops and shows the more button once another item plus the add
        // and more buttons would not fit. Example with a 1000 width and every item, add and more
        // width 100: with 9 members, index 7 is second to last and 800+100+100 is not above 1000,
        // so it continues; index 8 is last and hides the more button, so all 9 fit. With 10
        // members, index 7 gives 800+300 above 1000, so 8 are shown with the more button.
        for (int i = 0; i < members.size(); i++) {
            ChatGroupMember member = members.get(i);
            View memberView = LayoutInflater.from(context).inflate(R.layout.view_chat_group_member, null);
            // bind contact information
            new AccountLoader<ChatGroupMember>(context, member.getEkUserAccount(), member, memberView).load(new AccountLoader.LoadCallback<ChatGroupMember>() {
                @Override
                public void onLoaded(ChatContact contact, View view, ChatGroupMember object) {
                    if (view != null) {
                        ImageView imageView = view.findViewById(R.id.image_group_member);
                        TextView textView = view.findViewById(R.id.text_group_member);
                        if (textView != null) {
                            textView.setText(contact.getUserName());
                        }
                        if (imageView != null) {
                            ImageFillUtils.fillImUser(context, imageView, contact);
                        }
                        imageView.setOnClickListener(new HeadClickListener(context, contact.getUserAccount()));
                    }
                }

                @Override
                public void onPending(String account, View view, ChatGroupMember object) {
                    TextView textView = view.findViewById(R.id.text_group_member);
                    if (textView != null) {
                        textView.setText(account);
                    }
                }
            });
            // addView without layout params gives the view the LinearLayout's default params,
            // which the weight code below expects.
            memberLayout.addView(memberView);
            memberViews.add(memberView);
            int itemWidth = DensityUtil2.getViewWidth(memberView);
            memberWidth += itemWidth;
            if (i == members.size() - 1) {
                memberMoreButton.setVisibility(View.GONE);
                continue;
            }
            // On the second-to-last item the more button's width is left out, because if the last
            // member fits, no more button is needed.
            if (i == members.size() - 2 && layoutWidth >= memberWidth + itemWidth + addWidth) {
                continue;
            }
            if (layoutWidth < memberWidth + itemWidth + addWidth + moreWidth) {
                memberMoreButton.setVisibility(View.VISIBLE);
                hasMore = true;
                break;
            }
        }

        // On overflow every added member, the more button and the add button get zero width and
        // weight 0.5, so they share the row equally instead of keeping their measured sizes.
        if (hasMore) {
            for (View memberView : memberViews) {
                ViewGroup.LayoutParams params = memberView.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    params.width = 0;
                    ((LinearLayout.LayoutParams) params).weight = 0.5f;
                    memberView.setLayoutParams(params);
                }
            }
            ViewGroup.LayoutParams params = memberMoreButton.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                params.width = 0;
                ((LinearLayout.LayoutParams) params).weight = 0.5f;
                memberMoreButton.setLayoutParams(params);
            }
            params = addButton.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                params.width = 0;
                ((LinearLayout.LayoutParams) params).weight = 0.5f;
                addButton.setLayoutParams(params);
            }
            return;
        }
        // Without overflow the params are reset so a later render undoes the weights of an earlier
        // overflowing one. The more button wraps its content, and the add button becomes square by
        // copying its height into its width.
        ViewGroup.LayoutParams params = memberMoreButton.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) params).weight = 0.0f;
            memberMoreButton.setLayoutParams(params);
        }
        params = addButton.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = params.height;
            ((LinearLayout.LayoutParams) params).weight = 0.0f;
            addButton.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Gathers the accounts of the current members from the repository instead of the
            // cached field and passes them with the current user as forced picks. The picker
            // returns under typeInvite, and a null repository result becomes an empty array.
            case R.id.image_group_chat_add:
                if (isMyGroup) {
                    List<ChatGroupMember> members = GroupMemberRepository.getMembers(group.getGroupId());
                    if (members == null) {
                        members = Collections.emptyList();
                    }
                    String[] selectedNames = new String[members.size()];
                    for (int i = 0; i < members.size(); i++) {
                        ChatGroupMember member = members.get(i);
                        selectedNames[i] = member.getEkUserAccount();
                    }
                    LifecycleTracker.reportEvent("点击添加群组成员", "");
                    PickerIntents.builder()
                            .setTitle(getResources().getString(R.string.group_chat_create_choice))
                            .setShowColleagues()
                            .addForceIncludeIds(UserSession.getCurrentUserAccount(), selectedNames)
                            .startPicker(getActivity(), typeInvite);

                    break;
                }
                break;
            // The member row and the strip both open the member list. Members pass null for the
            // list and outsiders pass the cached field.
            case R.id.layout_member_parent:
            case R.id.row_group_chat_detail_member:
                LifecycleTracker.reportEvent("点击群组成员", "");
                if (isMyGroup) {
                    ACT_GroupMembers.start(getActivity(), group, null, 1);
                } else {
                    ACT_GroupMembers.start(getActivity(), group, (ArrayList<ChatGroupMember>) members, 1);
                }
                break;
            case R.id.row_group_chat_detail_name:
                // Renaming is offered only to the owner of a regular group that they belong to.
                // Taps from anyone else do nothing.
                if (isMyGroup && isOwner && group != null && !group.isDiscuss()) {
                    LifecycleTracker.reportEvent("点击群组名称", "");
                    final CommonDialog dialog = new CommonDialog(context, context.getString(R.string.group_chat_edit_name_title), "");
                    dialog.setCustomView(R.layout.view_edit, new CommonDialog.WindowInitializer() {
                        @Override
                        public void initWindow(Window window) {
                            // The input starts with the name currently shown and the cursor at its
                            // end.
                            editText = window.findViewById(R.id.edit_view_dialog_input);
                            String name = nameText.getText().toString();
                            editText.setText(name);
                            editText.setSelection(name.length());
                            editText.setHint(context.getString(R.string.group_chat_edit_name_hit));
                        }
                    });
                    dialog.setDialogHeight((int) getResources().getDimension(R.dimen.userdetail_edit_dialog_height));
                    dialog.setBottomLineVisible(false);
                    dialog.setOnButtonsClick(new CommonDialog.DialogButtonListener() {
                        // In this dialog the left button saves and the middle button only
                        // cancels.
                        @Override
                        public void onLeftClick() {
                            dialog.dismiss();
                            String name = editText.getText().toString();
                            if (TextUtils.isEmpty(name)) {
                                ToastHelper.getInstance().show(context.getString(R.string.group_chat_name_noempty));
                            } else {
                                nameText.setText(name);
                                group.setName(name);
                                LifecycleTracker.reportEvent("修改群组名称", "");
                                GroupManager.getInstance().modifyGroup(group, new GroupManager.ModifyGroupCallback() {
                                    @Override
                                    public void onModifyComplete(ECError error, ChatGroup info) {
                                        if (ConnectionManager.isSuccess(error)) {
                                            ToastHelper.getInstance().show(getString(R.string.group_chat_modify_success));
                                        } else {
                                            ImErrorHelper.showError(context, context.getString(R.string.group_chat_modify_fail), error);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onMiddleClick() {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.row_group_chat_detail_note:
            case R.id.row_group_chat_detail_note_datail:
                // Same gate as renaming. The editor gets the current declare, a label and the
                // owner flag. Its result comes back through handleActivityResult under typeNote.
                if (isMyGroup && isOwner && group != null && !group.isDiscuss()) {
                    LifecycleTracker.reportEvent("点击群组公告", "");
                    Intent intent = new Intent(context, ACT_GroupChatEdit.class);
                    intent.putExtra("extra_str_group_detail", group.getDeclare());
                    intent.putExtra("extra_str_group_detail_type", getString(R.string.group_chat_detail_note));
                    intent.putExtra("extra_is_group_creator", isOwner);
                    ActivityNavigator.startActivityForResult(getActivity(), intent, typeNote);
                }
                break;
            case R.id.row_group_chat_detail_share:
                // Opens the QR code screen with the group id, name and discussion flag, for
                // members only.
                if (isMyGroup && group != null) {
                    LifecycleTracker.reportEvent("点击群组二维码", "");
                    ACT_GroupQRCode.start(getContext(), group.getGroupId(), group.isDiscuss(), group.getName());
                }
                break;
            case R.id.row_group_chat_manage:
                // With no entry for the current user, the row does nothing. Role 3 is asked to
                // confirm and then sends a manager application. Roles 2 and 1 open the manage
                // screen, which receives true for role 2 and false for role 1.
                if (myMember == null) {
                    break;
                }
                if (myMember.getRole() == 3) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.common_notice_title)
                            .autoDismiss(true)
                            .content(getString(R.string.group_chat_manager_apply))
                            .negativeText(R.string.common_cancel)
                            .positiveText(R.string.common_sure)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (isMyGroup && group != null) {
                                        LifecycleTracker.reportEvent("点击申请管理员", "");
                                        ChatMessageSender.getInstance().sendGroupManagerApply(group.getGroupId(), UserSession.getCurrentUserAccount(), group.getName(), true);
                                        ToastHelper.getInstance().show(getResources().getString(R.string.group_manager_apply_success));
                                    }
                                }
                            })
                            .show();
                } else if (myMember.getRole() == 2) {
                    LifecycleTracker.reportEvent("点击群组管理", "");
                    ACT_GroupManage.launch(getActivity(), group, true);
                } else if (myMember.getRole() == 1) {
                    LifecycleTracker.reportEvent("点击群组管理", "");
                    ACT_GroupManage.launch(getActivity(), group, false);
                }
                break;
            case R.id.text_group_chat_detail_quite:
                // The button is disabled before the request, and every completion callback enables
                // it again, so repeated taps cannot send duplicate requests while one is in
                // flight.
                quitText.setEnabled(false);
                if (isMyGroup) {
                    // The discussion check comes before the owner check, so a discussion is always
                    // quit, even by its owner, and only a regular group's owner dissolves it.
                    if (group != null && group.isDiscuss()) {
                        LifecycleTracker.reportEvent("退出群组", "");
                        quitGroup();
                    } else if (isOwner) {
                        LifecycleTracker.reportEvent("解散群组", "");
                        dissolveGroup();
                    } else {
                        LifecycleTracker.reportEvent("退出群组", "");
                        quitGroup();
                    }
                } else {
                    LifecycleTracker.reportEvent("加入群组", "");
                    joinGroup();
                }
                break;
        }
    }

    // dissolve group
    private void dissolveGroup() {
        // Deletes the group on the server. On success it shows a toast and closes the hosting
        // activity. On failure it shows the error with wording for a discussion or a group.
        GroupManager.getInstance().deleteGroup(group.getGroupId(), new ECGroupManager.OnDeleteGroupListener() {
            @Override
            public void onDeleteGroupComplete(ECError error, String groupId) {
                quitText.setEnabled(true);
                if (ConnectionManager.isSuccess(error)) {
                    if (group.isDiscuss()) {
                        ToastHelper.getInstance().show(context.getString(R.string.discuss_chat_delete_success));
                    } else {
                        ToastHelper.getInstance().show(context.getString(R.string.group_chat_delete_success));
                    }
                    ActivityNavigator.finishActivity(getActivity());
                } else if (group.isDiscuss()) {
                    ImErrorHelper.showError(context, context.getString(R.string.discuss_chat_delete_fail), error);
                } else {
                    ImErrorHelper.showError(context, context.getString(R.string.group_chat_delete_fail), error);
                }
            }
        });
    }

    // join group
    private void joinGroup() {
        // The join request carries a JSON payload with join type QRCode and the inviter account. A
        // JSON error is only printed, and the payload as built so far is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("joinType", "QRCode");
            object.put("userAccount", userAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // needAuth is computed once and captured, so the callback picks its message from the
        // permission the request was sent with.
        final boolean needAuth = group.getPermission() == MessageUtils.permissionToInt(ECGroup.Permission.NEED_AUTH);
        GroupManager.getInstance().joinGroup(group.getGroupId(), object.toString(), needAuth, new ECGroupManager.OnJoinGroupListener() {

            @Override
            public void onJoinGroupComplete(ECError error, String groupId) {
                quitText.setEnabled(true);
                // Error code 590017 is handled like a success. Any other failure shows an error
                // and leaves the screen open.
                if (!ConnectionManager.isSuccess(error) && 590017 != error.errorCode) {
                    if (group.isDiscuss()) {
                        ImErrorHelper.showError(context, context.getString(R.string.discuss_chat_join_fail), error);
                    } else {
                        ImErrorHelper.showError(context, context.getString(R.string.group_chat_join_fail), error);
                    }
                } else {
                    // When approval is needed the user only gets a toast and stays here. Otherwise
                    // the group chat opens, RESULT_OK is set on the activity if it is still
                    // attached, and the activity is finished.
                    if (needAuth) {
                        if (group.isDiscuss()) {
                            ToastHelper.getInstance().show(context.getString(R.string.discuss_chat_join_success_needauth));
                        } else {
                            ToastHelper.getInstance().show(context.getString(R.string.group_chat_join_success_needauth));
                        }
                        quitText.setEnabled(true);
                    } else {
                        if (group.isDiscuss()) {
                            ToastHelper.getInstance().show(context.getString(R.string.discuss_chat_join_success));
                        } else {
                            ToastHelper.getInstance().show(context.getString(R.string.group_chat_join_success));
                        }
                        com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(context, groupId, 0);
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                        ActivityNavigator.finishActivity(getActivity());
                        quitText.setEnabled(true);
                    }
                }
                quitText.setEnabled(true);
            }
        });
    }

    // quit group
    private void quitGroup() {
        // Leaves the group on the server. On success it shows a toast and closes the activity. On
        // failure it shows the error with wording for a discussion or a group.
        GroupManager.getInstance().quitGroup(group.getGroupId(), new ECGroupManager.OnQuitGroupListener() {
            @Override
            public void onQuitGroupComplete(ECError error, String groupId) {
                quitText.setEnabled(true);
                if (ConnectionManager.isSuccess(error)) {
                    if (group.isDiscuss()) {
                        ToastHelper.getInstance().show(context.getString(R.string.discuss_chat_quit_success));
                    } else {
                        ToastHelper.getInstance().show(context.getString(R.string.group_chat_quit_success));
                    }
                    ActivityNavigator.finishActivity(getActivity());
                } else if (group.isDiscuss()) {
                    ImErrorHelper.showError(context, context.getString(R.string.discuss_chat_quit_fail), error);
                } else {
                    ImErrorHelper.showError(context, context.getString(R.string.group_chat_quit_fail), error);
                }
            }
        });
    }

    /**
     * Handles results from the note editor and the contact picker. Results other than RESULT_OK
     * are dropped, so cancelling either screen changes nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case typeNote:
                // The returned note is shown and stored on the group before modifyGroup runs. The
                // callback only reports success or failure.
                final String note = data.getStringExtra("extra_str_group_detail");
                noteText.setText(note);
                group.setDeclare(note);
                LifecycleTracker.reportEvent("修改群组公告", "");
                GroupManager.getInstance().modifyGroup(group, new GroupManager.ModifyGroupCallback() {
                    @Override
                    public void onModifyComplete(ECError error, ChatGroup info) {
                        if (ConnectionManager.isSuccess(error)) {
                            if (group.isDiscuss()) {
                                ToastHelper.getInstance().show(context.getString(R.string.discuss_chat_modify_success));
                            } else {
                                ToastHelper.getInstance().show(context.getString(R.string.group_chat_modify_success));
                            }
                        } else if (group.isDiscuss()) {
                            ImErrorHelper.showError(context, context.getString(R.string.discuss_chat_modify_fail), error);
                        } else {
                            ImErrorHelper.showError(context, context.getString(R.string.group_chat_modify_fail), error);
                        }
                    }
                });
                break;

            case typeInvite:
                // Converts the picked items to a new, mutable list of ids, which inviteMembers
                // needs because removeSelf deletes from it in place.
                List<PickerIntents.PickerItem> users = PickerIntents.takePickedItems();
                List<String> members = new ArrayList<>();
                for (PickerIntents.PickerItem item : users) {
                    members.add(item.getId());
                }
                inviteMembers(members);
                break;
        }
    }

    // invite members
    private void inviteMembers(List<String> members) {
        removeSelf(members);
        if (members != null && !members.isEmpty()) {
            final ECGroupManager.InvitationMode mode = ECGroupManager.InvitationMode.FORCE_PULL;
            GroupManager.getInstance().inviteMembers(group.getGroupId(), group.isDiscuss(), members, mode, new GroupManager.InviteCallback() {
                @Override
                public void onInviteComplete(ECError error, String groupId, String[] permit) {
                    if (ConnectionManager.isSuccess(error)) {
                        if (mode != ECGroupManager.InvitationMode.FORCE_PULL) {
                            ToastHelper.getInstance().show(getString(R.string.group_chat_invite_success));
                        } else {
                            ToastHelper.getInstance().show(getString(R.string.group_chat_invite_success_noack));
                        }
                    } else {
                        ImErrorHelper.showError(context, context.getString(R.string.group_chat_invite_fail), error);
                    }
                }
            });
        }
    }

    /**
     * Removes only the first entry equal to the current account and then stops, so a second copy
     * would remain. The list must support Iterator.remove.
     */
    private void removeSelf(List<String> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        String account = UserSession.getCurrentUserAccount();
        for (Iterator<String> iterator = members.iterator(); iterator.hasNext(); ) {
            String member = iterator.next();
            if (account.equals(member)) {
                iterator.remove();
                return;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noticeSwitch) {
            LifecycleTracker.reportEvent("点击群组消息提醒", "");
            setMessageNotice(isChecked);
        } else if (buttonView == secrecySwitch) {
            LifecycleTracker.reportEvent("点击群组水印", "");
            setSecrecy(isChecked);
        }
    }

    /**
     * Sends the notification rule for the group. A checked switch sends NORMAL and an unchecked
     * one sends SILENCE. The callback ignores the result, so the switch keeps the user's choice
     * whatever the server answers.
     */
    private void setMessageNotice(boolean isNotice) {
        // Set the group message type (receive but don't alert or receive and alert)
        ECGroupOption.Rule rule = isNotice ? ECGroupOption.Rule.NORMAL : ECGroupOption.Rule.SILENCE;
        GroupManager.getInstance().setGroupMessageOption(group.getGroupId(), rule, new ECGroupManager.OnSetGroupMessageOptionListener() {
            @Override
            public void onSetGroupMessageOptionComplete(ECError error, String groupId) {
            }
        });
    }

    /**
     * Sends the watermark flag to the IMGroupSet endpoint as the string "true" or "false". Only an
     * ErrorCode of "0" in the reply saves the setting locally. Another code, or the onEvent path,
     * shows a toast and restores the switch from the local store. An empty reply does neither, so
     * the switch keeps its new state.
     */
    private void setSecrecy(final boolean secrecy) {
        String[] param = {"groupID", "isSecrecy"};
        String[] value = {group.getGroupId(), secrecy + ""};
        NetRequest.create("IMGroupSet")
                .addParams(param, value)
                .execute(context, false, new MessageListener() {
                    @Override
                    public void onMessage(String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            String errorCode = DeviceUtils.extractTag(msg, "ErrorCode");
                            if (TextUtils.equals("0", errorCode)) {
                                ChatGroupSetting setting = new ChatGroupSetting();
                                setting.setGroupId(group.getGroupId());
                                setting.setSecrecy(secrecy);
                                com.im.dao.GroupManager.saveGroup(setting);
                            } else {
                                ToastHelper.getInstance().show("设置群组水印失败");
                                refreshSecrecySwitch();
                            }
                        }
                    }

                    @Override
                    public void onEvent(String type, String msg, String error) {
                        ToastHelper.getInstance().show("设置群组水印失败");
                        refreshSecrecySwitch();
                    }
                });
    }

    /**
     * Implemented by the host to learn that bindGroupInfo had no group to show.
     */
    public interface GroupDetailCallback {
        void onGroupMissing();
    }

}
