/*
 * Shows a meeting's members in an embedded FRA_Mt_Members fragment and, when opened as editable,
 * lets the creator add members through a picker and remove them by long press. start() packs the
 * meeting and the edit flag into the intent, and loadData reads both back, shows or hides the add
 * button, and attaches the fragment with the same meeting. The picker result for request code 3
 * rebuilds the meeting's member list and asks the fragment to reload. Each onMembersLoaded
 * callback sets RESULT_OK with the current meeting, so the caller gets the edited meeting back
 * when this screen closes.
 */
package com.evdalix.ekinglink.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.meeting.fragment.FRA_Mt_Members;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.evtavia.javabean.EKMeetMember;
import com.evtavia.javabean.EKMeeting;

import java.util.ArrayList;
import java.util.List;

public class ACT_Mt_MemberList extends ACT_Base implements View.OnClickListener, FRA_Mt_Members.MemberSelectListener {
    private FRA_Mt_Members membersFragment;

    private EKMeeting meeting;

    private boolean editable = false;

    /**
     * The extra keys here must match the ones loadData reads; reqCode comes back to the caller's
     * onActivityResult.
     */
    public static void start(Activity activity, EKMeeting mt, boolean editable, int reqCode) {
        Intent intent = new Intent(activity, ACT_Mt_MemberList.class);
        intent.putExtra("extra_str_mt", mt);
        intent.putExtra("IS_EDIT_KEY", editable);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivityForResult(activity, intent, reqCode);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.ui_group_add_member;
    }

    @Override
    protected void onContentViewReady(View contentView) {
        setTitle(R.string.mt_member_title);
        titleRightImage.setImageResource(R.drawable.icon_conf_create);
        titleRightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void loadData() {
        // A missing flag means read-only: the add button is hidden and onMemberLongClick refuses
        // deletion.
        editable = getIntent().getBooleanExtra("IS_EDIT_KEY", false);
        if (editable) {
            titleRightImage.setVisibility(View.VISIBLE);
        } else {
            titleRightImage.setVisibility(View.GONE);
        }

        meeting = getIntent().getParcelableExtra("extra_str_mt");
        // Without a meeting no fragment is attached and membersFragment stays null, which the null
        // checks in onActivityResult and removeMember allow for.
        if (meeting != null) {
            membersFragment = new FRA_Mt_Members();
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_str_mt", meeting);
            membersFragment.setArguments(bundle);
            // The listener is set before the commit, so the fragment's load and click callbacks
            // reach this activity from the start.
            membersFragment.setListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, membersFragment, "mtMembers")
                    .commit();
        }
    }

    @Override
    protected void bindListeners() {
        titleLeftLayout.setOnClickListener(this);
        titleRightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == titleLeftLayout) {
            onBackPressed();
        } else if (v == titleRightImage) {
            LifecycleTracker.reportEvent("点击添加成员", "");
            // Request code 3 must match the check in onActivityResult.
            meeting.chooseMembersToAdd(this, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                List<PickerIntents.PickerItem> items = PickerIntents.takePickedItems();

                // A null or empty pick gives an empty list, so after the rebuild only the local
                // member remains.
                List<EKMeetMember> members = items == null || items.isEmpty() ? new ArrayList<EKMeetMember>() : toMembers(items);

                EKMeetMember localMember = null;

                // The fragment's current member is used first; only if it has none is the list
                // scanned for the member whose phone equals the signed-in account.
                if (membersFragment != null)
                    localMember = membersFragment.getCurrentMember();

                if (localMember == null) {
                    for (EKMeetMember member : meeting.getMembers()) {
                        if (member.getUserPhone().equals(UserSession.getCurrentUserAccount())) {
                            localMember = member;
                            break;
                        }
                    }
                }

                // The list is rebuilt in place as the local member followed by the picked ones;
                // for example, members [me, A, B] and picked [A, C] become [me, A, C].
                meeting.getMembers().clear();

                if (localMember != null)
                    meeting.getMembers().add(localMember);

                meeting.getMembers().addAll(members);
                //提醒数据改变
                if (membersFragment != null)
                    membersFragment.loadMembers();
            }
        }
    }

    /**
     * The third constructor argument is 1 for items PickerIntents.isSelectableItem accepts and 0
     * for all others.
     */
    private List<EKMeetMember> toMembers(List<PickerIntents.PickerItem> items) {
        List<EKMeetMember> members = new ArrayList<>();

        for (PickerIntents.PickerItem item : items) {
            int sourceType = PickerIntents.isSelectableItem(item) ? 1 : 0;
            members.add(new EKMeetMember(item.getId(), item.getName(), sourceType));
        }

        return members;
    }

    /**
     * Runs on every fragment reload, so the result always carries the meeting as it stands after
     * the latest add or remove.
     */
    @Override
    public void onMembersLoaded() {
        // 返回
        Intent data = new Intent();
        data.putExtra("extra_str_mt", meeting);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onMemberClick(EKMeetMember member) {
        // Only members of contact type 0 open a user detail page, and any exception from the
        // attempt is swallowed.
        try {
            LifecycleTracker.reportEvent("点击与会人员", "");
            if (member.getContactType() == 0)
                ActivityNavigator.openUserDetail(this, member.getUserPhone(), true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onMemberLongClick(final EKMeetMember member) {
        // Deletion needs three conditions, in this order: edit mode, the user is the meeting's
        // creator, and the member is not the user's own type-0 entry.
        if (!editable) return false;//只有编辑状态才能删除成员

        if (!meeting.isCreator())
            return false;

        // 不能删除自己
        if (member.getContactType() == 0
                && UserSession.getCurrentUserAccount().equals(member.getUserPhone()))
            return false;

        final List<String> items = new ArrayList<String>();
        items.add(getString(R.string.meeting_delete_member));
        // The options are copied to an array because showItemList takes one; the click handler
        // matches by text, not by position.
        final String[] commentInfosStr = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            commentInfosStr[i] = items.get(i);
        }

        final CommonDialog dialog = new CommonDialog(this);

        dialog.showItemList(this, commentInfosStr, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (commentInfosStr[position].equals(getString(R.string.meeting_delete_member))) {
                    removeMember(member);
                    dialog.dismiss();
                }
            }
        });

        // The dialog shows only the item list, and a tap outside it cancels without deleting.
        dialog.setButtonsVisible(false);
        dialog.setCanceledOnTouchOutside(true);
        return true;
    }

    public void removeMember(EKMeetMember member) {
        // List.remove relies on EKMeetMember equality to find the entry; the fragment is then
        // reloaded, which also refreshes the activity result.
        meeting.getMembers().remove(member);

        if (membersFragment != null)
            membersFragment.loadMembers();
    }
}
