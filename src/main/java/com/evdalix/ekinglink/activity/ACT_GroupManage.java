/*
 * Lets the owner or a manager of a group or discussion change its join-approval setting and open
 * the member transfer and manager-setting screens. launch passes the group id, discuss flag and
 * role as extras. onContentViewReady reads them back to choose the title and hides the owner row
 * for managers. loadData loads the group from GroupRepository and sets the switch. Toggling the
 * switch changes the permission before the server replies and reverts it if the call fails, and a
 * successful transfer result closes the screen.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.im.cache.ImErrorHelper;
import com.im.dao.GroupMemberRepository;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

import me.panpf.switchbutton.SwitchButton;

public class ACT_GroupManage extends ACT_Base implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private boolean isDiscuss = false;
    private SwitchButton joinVerifySwitch;
    private View ownerRow;
    private View transferRow;
    private View setManagerRow;
    private String groupId;
    /**
     * True when opened by a manager rather than the owner; its only use is hiding ownerRow.
     */
    private boolean isSelfManager = false;
    /**
     * Group loaded in loadData; setJoinPermission edits its permission directly.
     */
    private ChatGroup group;

    /**
     * Manage Group/discussion
     */
    public static void launch(Activity activity, ChatGroup group, boolean isSelfManager) {
        // group must be non-null, since its id and discuss flag are read here; the target opens
        // through ActivityNavigator.
        Intent launchIntent = new Intent(activity, ACT_GroupManage.class);
        // These extra keys must match the ones read back in `onContentViewReady`. The "role" key
        // carries a boolean: true for a manager (role 2), false for the owner (role 1).
        launchIntent.putExtra("extra_str_group_id", group.getGroupId());
        launchIntent.putExtra("extra_str_group_isdiscuss", group.isDiscuss());
        launchIntent.putExtra("extra_str_self_member_role", isSelfManager);
        ActivityNavigator.startActivity(activity, launchIntent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_manage;
    }

    @Override
    protected void onContentViewReady(View root) {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("extra_str_group_id");
        // Defaults of false make a launch without these extras behave as the owner of a normal
        // group.
        isDiscuss = intent.getBooleanExtra("extra_str_group_isdiscuss", false);
        isSelfManager = intent.getBooleanExtra("extra_str_self_member_role", false);
        if (isDiscuss) {
            setTitle(getString(R.string.discuss_chat_manage));
        } else {
            setTitle(getString(R.string.group_chat_manage));
        }
        joinVerifySwitch = (SwitchButton) findViewById(R.id.switch_group_chat_join_identify);
        ownerRow = findViewById(R.id.layout_group_manage_for_owner);
        transferRow = findViewById(R.id.row_group_chat_manage_transfer);
        setManagerRow = findViewById(R.id.row_group_chat_manage_set);
        // Only a manager hides ownerRow; the owner keeps every row.
        if (isSelfManager) {
            ownerRow.setVisibility(View.GONE);
        }

    }

    @Override
    protected void loadData() {
        // requestData
        group = GroupRepository.getGroup(groupId);
        // The switch means approval is required: it is checked for any permission other than
        // AUTO_JOIN.
        joinVerifySwitch.setChecked(group.getPermission() != MessageUtils.permissionToInt(ECGroup.Permission.AUTO_JOIN));
    }

    @Override
    protected void bindListeners() {
        // Title bar left button binding
        titleLeftLayout.setOnClickListener(this);

        // Join verification switch
        joinVerifySwitch.setOnCheckedChangeListener(this);

        // Transfer Group
        transferRow.setOnClickListener(this);

        // Set Group Manager
        setManagerRow.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == joinVerifySwitch) {
            LifecycleTracker.reportEvent("点击群组消息提醒", "");
            setJoinPermission(isChecked);
        }
    }

    private void setJoinPermission(final boolean isChecked) {
        // Change group/discussion validation permission, AUTO_JOIN does not require approval, NEED_AUTH requires approval
        int permisson= MessageUtils.permissionToInt(isChecked ? ECGroup.Permission.NEED_AUTH : ECGroup.Permission.AUTO_JOIN);
        // The equality check skips the server call when nothing changes. After a failed update
        // restores oldPermission and sets the switch back, a resulting call finds the values equal
        // and sends nothing.
        if(group.getPermission()!=permisson){
            // The local group object is updated before the server replies. On failure the
            // previous permission and switch state are restored and an error message is shown.
            final int oldPermission = group.getPermission();
            group.setPermission(permisson);
            GroupManager.getInstance().modifyGroup(group,new GroupManager.ModifyGroupCallback() {
                @Override
                public void onModifyComplete(ECError error, ChatGroup modifyGroup) {
                    if (!ConnectionManager.isSuccess(error)) {
                        group.setPermission(oldPermission);
                        joinVerifySwitch.setChecked(!isChecked);
                        ImErrorHelper.showError(ACT_GroupManage.this,getString(R.string.group_permission_modify_fail),error);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code given to ACT_GroupMembersPicker4Transfer in onClick.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            //If owner is successfully transferred to another member, jump out
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Matches on view ids, so the title-bar button is recognized by layout_title_left.
        switch (v.getId()) {
            case R.id.layout_title_left:
                onBackPressed();
                break;
            case R.id.row_group_chat_manage_set:
                LifecycleTracker.reportEvent("点击设置管理员", "");
                ACT_GroupMembers4Manager.start(this, group, null,
                        504);
                break;
            case R.id.row_group_chat_manage_transfer:
                //Jump to select member screen
                LifecycleTracker.reportEvent("点击群主转让", "");
                // The current user is found by account and removed from the candidates, and the
                // loop stops at the first match.
                List<ChatGroupMember> data = GroupMemberRepository.getMembers(groupId);
                ChatGroupMember me = null;
                if (data != null && data.size() > 0) {
                    for (ChatGroupMember member : data) {
                        if (UserSession.getCurrentUserAccount().equals(member.getEkUserAccount())) {
                            me = member;
                            break;
                        }
                    }
                    if (me != null) {
                        data.remove(me);
                    }
                    // If nobody else is left, as in a group of one, control falls through to the
                    // group_only_self toast.
                    if (data.size() > 0) {
                        ACT_GroupMembersPicker4Transfer.start(this, group, (ArrayList) data,
                                200);
                        return;
                    }
                }
                ToastHelper.getInstance().show(getString(R.string.group_only_self));
                break;
            default:
                break;
        }

    }
}
