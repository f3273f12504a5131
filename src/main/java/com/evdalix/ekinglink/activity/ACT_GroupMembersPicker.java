/*
 * Shows a group's members in a FRA_GroupMembers fragment and returns the one the user picks to the
 * calling activity. start puts the group id, the discuss flag, an optional member list and the
 * all-members flag into the intent, and loadData reads them back. loadData sets the title from the
 * discuss flag and passes the values to the fragment as its arguments. The activity registers
 * itself as the fragment's MemberActionListener. A tap on a member or on the all-members entry
 * sets a RESULT_OK intent with account and name extras, then closes the screen.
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

public class ACT_GroupMembersPicker extends ACT_Base implements View.OnClickListener, FRA_GroupMembers.MemberActionListener {
    /**
     * Filled in loadData from the intent; onAllMembersClick returns it as the picked account.
     */
    private String groupId;
    private boolean isDiscuss = false;

    private FRA_GroupMembers memberFragment;

    public ACT_GroupMembersPicker() {
    }

    /**
     * The extra keys here must match those read in loadData. The member list is only put when
     * non-null, and the fragment then gets none. useAllMembers is forwarded under the useallmembers key.
     */
    public static void start(Activity context, ChatGroup group, boolean useAllMembers, ArrayList<ChatGroupMember> members, int requestCode) {
        Intent intent = new Intent(context, ACT_GroupMembersPicker.class);
        intent.putExtra("extra_str_group_id", group.getGroupId());
        intent.putExtra("extra_str_group_isdiscuss", group.isDiscuss());
        if (members != null) {
            intent.putExtra("extra_str_group_members", members);
        }
        intent.putExtra("extra_str_group_useallmembers", useAllMembers);
        ActivityNavigator.startActivityForResult(context, intent, requestCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_add_member;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        // A generic title for now; loadData sets it again from the discuss flag.
        setTitle(getString(R.string.group_chat_create_choice));
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        groupId = intent.getStringExtra("extra_str_group_id");
        isDiscuss = intent.getBooleanExtra("extra_str_group_isdiscuss", false);

        if (isDiscuss) {
            setTitle(getString(R.string.discuss_chat_create_choice));
        } else {
            setTitle(getString(R.string.group_chat_create_choice));
        }

        // Null when start got no list; the bundle then carries no member key, and the fragment
        // gets no list from this screen.
        ArrayList<ChatGroupMember> groupMembers = intent.getParcelableArrayListExtra("extra_str_group_members");
        memberFragment = new FRA_GroupMembers();
        Bundle bundle = new Bundle();
        bundle.putString("extra_str_group_id", groupId);
        if (groupMembers != null) {
            bundle.putParcelableArrayList("extra_str_group_members", groupMembers);
        }
        // This picker always asks the fragment to show member roles.
        bundle.putBoolean("extra_str_group_showrole", true);
        boolean useAllMembers = intent.getBooleanExtra("extra_str_group_useallmembers", false);
        bundle.putBoolean("extra_str_group_useallmembers", useAllMembers);
        memberFragment.setArguments(bundle);
        // These settings go to the fragment instance through setters, not through its argument
        // bundle.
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
        // Only the title's left area is handled, and it behaves like the back key.
        if (v == titleLeftLayout) {
            onBackPressed();
        }
    }

    @Override
    public boolean onMemberLongClick(GroupMemberItem item) {
        // Long clicks are not acted on here.
        return false;
    }

    @Override
    public void onMemberClick(GroupMemberItem item, View view) {
        // An item without a member or a contact sets no result and leaves the picker open.
        if (item == null) {
            return;
        }

        if (item.getMember() == null || item.getContact() == null) {
            return;
        }

        String displayName = item.getDisplayName();

        // The result is set before onBackPressed, so it is in place when the activity closes.
        Intent data = new Intent();
        data.putExtra("extra_str_pick_member_account", item.getMember().getEkUserAccount());
        data.putExtra("extra_str_pick_member_name", displayName);
        setResult(Activity.RESULT_OK, data);
        onBackPressed();
    }

    @Override
    public void onFilterDone() {

    }

    @Override
    public void onAllMembersClick() {
        Intent data = new Intent();
        // For the whole group, the group id fills the account slot and the localized all-members
        // label fills the name. The extra_str_pick_member_all flag lets the caller tell this from
        // a single pick, since onMemberClick never sets it.
        data.putExtra("extra_str_pick_member_account", groupId);
        data.putExtra("extra_str_pick_member_name", getString(R.string.group_all_member));
        data.putExtra("extra_str_pick_member_all", true);
        setResult(Activity.RESULT_OK, data);
        onBackPressed();
    }
}
