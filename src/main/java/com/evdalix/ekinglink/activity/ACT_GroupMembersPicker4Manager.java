/*
 * Member picker for a manager choice. The flow matches ACT_GroupMembersPicker: start packs the
 * group id, the discuss flag and an optional member list. loadData turns them into fragment
 * arguments and adds FRA_GroupMembers, with this activity as its listener. Unlike the plain
 * picker, it sends no all-members flag and passes a fixed role value of 3 to the fragment. Only a
 * tap on a single member produces a result.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_GroupMembers;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupMemberItem;

import java.util.ArrayList;

public class ACT_GroupMembersPicker4Manager extends ACT_Base implements View.OnClickListener, FRA_GroupMembers.MemberActionListener {
    private String groupId;
    private boolean isDiscuss = false;

    private FRA_GroupMembers memberFragment;

    public ACT_GroupMembersPicker4Manager() {
    }

    /**
     * No useAllMembers parameter here, and loadData never reads such an extra.
     */
    public static void start(Activity context, ChatGroup group, ArrayList<ChatGroupMember> members, int requestCode) {
        Intent intent = new Intent(context, ACT_GroupMembersPicker4Manager.class);
        intent.putExtra("extra_str_group_id", group.getGroupId());
        intent.putExtra("extra_str_group_isdiscuss", group.isDiscuss());
        if (members != null) {
            intent.putExtra("extra_str_group_members", members);
        }
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_add_member;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(getString(R.string.group_chat_create_choice));
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("extra_str_group_id");
        isDiscuss = intent.getBooleanExtra("extra_str_group_isdiscuss", false);

        // The discuss flag from start picks which of the two titles replaces the one set in
        // onContentViewReady.
        if (isDiscuss) {
            setTitle(getString(R.string.discuss_chat_create_choice));
        } else {
            setTitle(getString(R.string.group_chat_create_choice));
        }

        ArrayList<ChatGroupMember> groupMembers = intent.getParcelableArrayListExtra("extra_str_group_members");
        memberFragment = new FRA_GroupMembers();
        Bundle bundle = new Bundle();
        bundle.putString("extra_str_group_id", groupId);
        // The list key is only added when the caller supplied members.
        if (groupMembers != null) {
            bundle.putParcelableArrayList("extra_str_group_members", groupMembers);
        }
        bundle.putBoolean("extra_str_group_showrole", true);
        // A fixed role value goes to the fragment under the role key, next to showrole, which is
        // true.
        bundle.putInt("extra_str_group_role", 3);
        memberFragment.setArguments(bundle);
        memberFragment.setShowAllMembers(true);
        memberFragment.setOnMemberActionListener(this);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, memberFragment, "groupMembers")
                .commit();
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public boolean onMemberLongClick(GroupMemberItem item) {
        // Returns false and does nothing on a long press.
        return false;
    }

    @Override
    public void onMemberClick(GroupMemberItem item, View view) {
        if (item == null) {
            return;
        }

        // Incomplete items are ignored, so the screen stays open and no result is set.
        if (item.getMember() == null || item.getContact() == null) {
            return;
        }

        String displayName = item.getDisplayName();

        Intent data = new Intent();
        // The caller reads the member's account and the item's display name back from these two
        // extras.
        data.putExtra("extra_str_pick_member_account", item.getMember().getEkUserAccount());
        data.putExtra("extra_str_pick_member_name", displayName);
        setResult(Activity.RESULT_OK, data);
        onBackPressed();
    }

    @Override
    public void onFilterDone() {

    }

    /**
     * Tapping the all-members entry sets no result and keeps the screen open here.
     */
    @Override
    public void onAllMembersClick() {

    }
}
