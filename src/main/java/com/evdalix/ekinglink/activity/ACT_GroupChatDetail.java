/*
 * Shows a chat group's details by hosting a detail fragment and keeping it current. On start it
 * reads the group id from the intent, shows any locally stored copy at once, then asks
 * GroupManager for fresh details, closing with a toast if that request fails. It adds its group,
 * member and text listeners at the front of the shared listener lists and removes them in
 * onDestroy. Matching group events reload the group, member events reload the member list, and
 * text events refresh one member. The fragment is created on the first load that yields a group
 * and is only updated after that.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_GroupDetail;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.listener.StringEventAdapter;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.yuntongxun.ecsdk.ECError;

public class ACT_GroupChatDetail extends ACT_Base implements View.OnClickListener, FRA_GroupDetail.GroupDetailCallback {

    private ChatGroup group;
    private FRA_GroupDetail detailFragment;
    /**
     * True when the group is found in the local repository; the value is passed both to the server
     * request and to the fragment.
     */
    private boolean isMyGroup = true;
    private String groupId;
    private String fromUserAccount = "";

    @Override
    protected void onContentViewReady(View root) {
    }

    @Override
    protected void loadData() {
        titleText.setText(getString(R.string.group_chat_detail));
        Intent intent = getIntent();
        groupId = intent.getStringExtra("extra_str_group_id");
        fromUserAccount = intent.getStringExtra("extra_str_group_from_useraccount");
        loadGroup();
        // The same field instances are removed in onDestroy, so removal matches what was
        // registered here.
        ListenerRegistry.getStringEventListeners().addFirst(groupListener);
        ListenerRegistry.getHeadChangeListeners().addFirst(imListener);
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(ACT_GroupChatDetail.this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_detail;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed to the fragment to handle; before the fragment exists they are
        // dropped.
        if (detailFragment != null) {
            detailFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        ListenerRegistry.getStringEventListeners().remove(groupListener);
        ListenerRegistry.getHeadChangeListeners().remove(imListener);
        super.onDestroy();
    }

    private void loadGroup() {
        group = GroupRepository.getGroup(groupId);
        // A local hit sets isMyGroup to true; an id not found locally is requested from the server
        // with isMyGroup false.
        isMyGroup = (group != null);
        // The cached copy fills the screen at once; with no cached copy refreshHeader does nothing
        // until the server replies.
        refreshHeader();
        GroupManager.getInstance().requestGroupDetail(groupId, isMyGroup, false,
                new RequestGroupListener());
    }

    private void reloadGroup() {
        group = GroupRepository.getGroup(groupId);
        refreshHeader();
        // The server is asked again only when the group has vanished locally; otherwise the reread
        // local copy is enough.
        if (group == null) {
            isMyGroup = false;
            GroupManager.getInstance().requestGroupDetail(groupId, isMyGroup, false, new RequestGroupListener());
        }
    }

    private class RequestGroupListener implements GroupManager.GroupDetailCallback {

        @Override
        public void onGroupDetail(ECError error, ChatGroup myGroup) {
            // Any failed request, whether from the first load or a reload, shows the missing-group
            // toast and closes the screen.
            if (ConnectionManager.isSuccess(error)) {
                group = myGroup;
                refreshHeader();
            } else {
                onGroupMissing();
            }
        }
    }

    private void refreshHeader() {
        // Without a group, the title stays as it is and no fragment is created.
        if (group == null) return;
        if (group.isDiscuss()) {
            titleText.setText(getString(R.string.discuss_chat_detail));
        } else {
            titleText.setText(getString(R.string.group_chat_detail));
        }
        // After creation the fragment is reused, and only its group and isMyGroup flag are
        // updated.
        if (detailFragment != null) {
            detailFragment.setGroup(group, isMyGroup);
            detailFragment.refresh();
        } else {
            detailFragment = new FRA_GroupDetail();
            Bundle args = new Bundle();
            args.putSerializable("extra_str_group", group);
            args.putBoolean("extra_str_ismygroup", isMyGroup);
            args.putString("extra_str_group_from_useraccount", fromUserAccount);
            detailFragment.setArguments(args);
            detailFragment.setCallback(ACT_GroupChatDetail.this);
            // commitAllowingStateLoss lets this run from an async callback even after the activity
            // state has been saved, at the cost that the transaction may not survive a state
            // restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, detailFragment, "groupDetail")
                    .commitAllowingStateLoss();
        }
    }

    private void refreshFragment() {
        if (detailFragment != null) {
            detailFragment.loadMembers();
        }
    }

    private void onMemberChanged(String account) {
        if (detailFragment != null) {
            detailFragment.refreshMember(account);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_title_left) {
            onBackPressed();
        }
    }

    @Override
    public void onGroupMissing() {
        // The toast names a discussion only when a group was loaded and is a discussion; with no
        // group it reports a missing group.
        if (group != null && group.isDiscuss()) {
            ToastHelper.getInstance().show(getString(R.string.discuss_never_exist));
        } else {
            ToastHelper.getInstance().show(getString(R.string.group_never_exist));
        }
        finish();
    }

    /**
     * Events for other groups are ignored. Group events reload the whole group, while the
     * member events only reload the member list.
     */
    private StringEventAdapter groupListener = new StringEventAdapter() {
        @Override
        public void onGroupInserted(String group) {
            super.onGroupUpdated(group);
            if (group.equals(groupId)) {
                reloadGroup();
            }
        }

        @Override
        public void onGroupDeleted(String group) {
            super.onGroupUpdated(group);
            if (group.equals(groupId)) {
                reloadGroup();
            }
        }

        @Override
        public void onGroupUpdated(String group) {
            super.onGroupUpdated(group);
            if (group.equals(groupId)) {
                reloadGroup();
            }
        }

        @Override
        public void onMemberInserted(String group, String account) {
            super.onMemberInserted(group, account);
            if (group.equals(groupId)) {
                refreshFragment();
            }
        }

        @Override
        public void onMemberUpdated(String group, String account) {
            super.onMemberUpdated(group, account);
            if (group.equals(groupId)) {
                refreshFragment();
            }
        }

        @Override
        public void onMemberDeleted(String group, String account) {
            super.onMemberDeleted(group, account);
            if (group.equals(groupId)) {
                refreshFragment();
            }
        }
    };

    private OnTextListener imListener = new OnTextListener() {
        @Override
        public void onText(String account) {
            // Not filtered by group id, so text events for any account are passed on to the
            // fragment.
            onMemberChanged(account);
        }
    };
}
