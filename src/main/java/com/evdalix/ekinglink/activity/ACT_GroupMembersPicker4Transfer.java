/*
 * Reuses ACT_GroupMembersPicker's member list to hand a group over to another member. loadData and
 * onContentViewReady run the parent's setup first, then replace the title. A member tap opens a
 * confirmation dialog instead of returning the member. Confirming asks GroupManager to give that
 * member the TRANSFER role. On success the screen returns RESULT_OK with no data and closes; on
 * failure it shows the error and stays open.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.im.cache.ImErrorHelper;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupMemberItem;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;

public class ACT_GroupMembersPicker4Transfer extends ACT_GroupMembersPicker {

    public ACT_GroupMembersPicker4Transfer() {
    }

    /**
     * Sends no useAllMembers extra, so the inherited loadData reads it as false.
     */
    public static void start(Activity context, ChatGroup group, ArrayList<ChatGroupMember> members, int requestCode) {
        Intent intent = new Intent(context, ACT_GroupMembersPicker4Transfer.class);
        intent.putExtra("extra_str_group_id", group.getGroupId());
        intent.putExtra("extra_str_group_isdiscuss", group.isDiscuss());
        if (members != null) {
            intent.putExtra("extra_str_group_members", members);
        }
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
    }

    @Override
    protected void onContentViewReady(View contentView) {
        super.onContentViewReady(contentView);
        // Called after super so the transfer title wins over the parent's generic one.
        setTitle(getString(R.string.group_chat_transfer));
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The parent's loadData sets a discuss or group title; this replaces it.
        setTitle(getString(R.string.group_chat_transfer));
    }

    @Override
    public void onMemberClick(final GroupMemberItem item, View view) {
        if (item == null) {
            return;
        }

        // The same guard as the parent: no dialog for items lacking a member or a contact.
        if (item.getMember() == null || item.getContact() == null) {
            return;
        }

        new MaterialDialog.Builder(this).title(R.string.common_notice_title).autoDismiss(true).
                content(getString(R.string.group_chat_transfer_hint)).
                negativeText(R.string.common_cancel).positiveText(R.string.common_sure).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Uses the group id and VoIP account stored on the member itself, not the
                // activity's groupId field. The listener runs when the role change finishes.
                GroupManager.getInstance().setGroupMemberRole(item.getMember().getGroupId(), item.getMember().getVoipAccount(),
                        ECGroupManager.ECGroupMemberRole.TRANSFER, new ECGroupManager.OnSetGroupMemberRoleListener() {
                            @Override
                            public void onSetGroupMemberRoleComplete(ECError error, String groupId) {
                                if (ConnectionManager.isSuccess(error)) {
                                    ToastHelper.getInstance().show(getString(R.string.group_transfer_success));
                                    // Unlike the parent, the result carries no intent data; the
                                    // caller only learns that the transfer succeeded.
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                } else {
                                    // On failure the picker stays open, so another member can be
                                    // tried.
                                    ImErrorHelper.showError(ACT_GroupMembersPicker4Transfer.this, getString(R.string.group_transfer_fail), error);
                                }
                            }
                        });
            }
        }).show();
    }
}
