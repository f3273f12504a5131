/*
 * Manages a group's managers: it hosts FRA_GroupMembers with role 2 and search turned off in its
 * arguments, and tapping a listed member asks to change that member to the MEMBER role. The add
 * view opens ACT_GroupMembersPicker4Manager with request code 205. The account it returns goes
 * through MessageUtils.encodeKey and is set to MANAGER with no confirmation step. Both role
 * changes call GroupManager.setGroupMemberRole on this screen's groupId and only report the
 * outcome, while member events for the same group id reload the list.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_GroupMembers;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.im.cache.ImErrorHelper;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupMemberItem;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.listener.StringEventAdapter;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.im.message.MessageUtils;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;

/**
 * 群管理员
 */
public class ACT_GroupMembers4Manager extends ACT_Base implements
		View.OnClickListener, FRA_GroupMembers.MemberActionListener {
	private boolean isDiscuss = false;// 是否是讨论组
	private FRA_GroupMembers memberFragment;
	private String groupId;
	/**
	 * View found in the layout by id; tapping it opens the picker used to choose a new manager.
	 */
	private View addManagerView;

	/**
	 * Same extras as the member screen's start. The caller receives the result under the
	 * requestCode it passes.
	 */
	public static void start(Activity context, ChatGroup group, ArrayList<ChatGroupMember> members, int requestCode) {
		Intent intent = new Intent(context, ACT_GroupMembers4Manager.class);
		intent.putExtra("extra_str_group_id", group.getGroupId());
		intent.putExtra("extra_str_group_isdiscuss", group.isDiscuss());
		if (members != null) {
			intent.putExtra("extra_str_group_members", members);
		}
		ActivityNavigator.startActivityForResult(context, intent, requestCode);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.ui_group_add_manager;
	}

	@Override
	protected void onContentViewReady(View view) {
		setTitle(getString(R.string.group_chat_manager_set));
		addManagerView = view.findViewById(R.id.text_group_chat_add_manager);
	}

	@Override
	protected void loadData() {
		Intent data = getIntent();
		groupId = data.getStringExtra("extra_str_group_id");
		isDiscuss = data.getBooleanExtra("extra_str_group_isdiscuss", false);
		ArrayList<ChatGroupMember> members = data.getParcelableArrayListExtra("extra_str_group_members");
		memberFragment = new FRA_GroupMembers();
		Bundle bundle = new Bundle();
		bundle.putString("extra_str_group_id", groupId);
		if (members != null) {
			bundle.putParcelableArrayList("extra_str_group_members", members);
		}
		bundle.putBoolean("extra_str_group_showrole", true);
		// Unlike the plain member screen, the fragment is given role 2 and has search turned off.
		bundle.putInt("extra_str_group_role",  2);
		bundle.putBoolean("extra_str_group_usesearch", false);
		memberFragment.setArguments(bundle);
		memberFragment.setOnMemberActionListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, memberFragment, "groupMembers").commit();
	}

	@Override
	protected void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		addManagerView.setOnClickListener(this);
		// Paired with the removals in onDestroy, so events stop reaching this activity and its
		// fragment once it is destroyed.
		ListenerRegistry.getStringEventListeners().addFirst(groupEventListener);
		ListenerRegistry.getHeadChangeListeners().addFirst(textListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerRegistry.getStringEventListeners().remove(groupEventListener);
		ListenerRegistry.getHeadChangeListeners().remove(textListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 205 must match the code passed to the picker in onClick. Other codes and non-OK results
		// are ignored, and an empty or missing account is skipped.
		if(requestCode == 205 && resultCode == RESULT_OK) {
			String pickMemberAccount = data.getStringExtra("extra_str_pick_member_account");
			if(!TextUtils.isEmpty(pickMemberAccount)) {  
				setManager(MessageUtils.encodeKey(pickMemberAccount));
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftLayout) {
			onBackPressed();
		}else if(view == addManagerView) {
			// The picker needs a ChatGroup, so nothing opens if GroupRepository has no group for
			// groupId.
			ChatGroup group = GroupRepository.getGroup(groupId);
			if(group != null) {
				ACT_GroupMembersPicker4Manager.start(ACT_GroupMembers4Manager.this, group, null, 205);
			}
		}
	}

	/**
	 * Same reload rule as the member screen: only member events whose group id equals groupId
	 * reload the list.
	 */
	private StringEventAdapter groupEventListener = new StringEventAdapter() {
		@Override
		public void onMemberUpdated(String eventGroupId, String memberId) {
			super.onMemberUpdated(eventGroupId, memberId);
			if (eventGroupId.equals(groupId)) {
				memberFragment.loadMembers();
			}
		}

		@Override
		public void onMemberDeleted(String eventGroupId, String memberId) {
			super.onMemberDeleted(eventGroupId, memberId);
			if (eventGroupId.equals(groupId)) {
				memberFragment.loadMembers();
			}
		}

		@Override
		public void onMemberInserted(String eventGroupId, String memberId) {
			super.onMemberInserted(eventGroupId, memberId);
			if(eventGroupId.equals(groupId)){
				memberFragment.loadMembers();
			}
		}
	};

	private OnTextListener textListener = new OnTextListener() {
		@Override
		public void onText(String account) {
			// Refreshes only the member with that account instead of reloading the list.
			memberFragment.updateMemberInfo(account);
		}
	};

	@Override
	public void onMemberClick(GroupMemberItem member, View view) {
		if (member == null || member.getContact() == null) {
			return;
		}
		// Any tap on an entry that has a contact goes straight to the demote confirmation, keyed
		// by that member's voip account.
		cancelManager(member.getMember().getVoipAccount());
	}

	@Override
	public boolean onMemberLongClick(GroupMemberItem member) {
		// Long presses are never consumed on this screen.
		return false;
	}
	
	/**
	 * Sent at once, with no dialog. The account is the encoded key produced in onActivityResult.
	 */
	private void setManager(final String account) {
		LifecycleTracker.reportEvent("设置管理员","");
		GroupManager groupManager = GroupManager.getInstance();
		groupManager.setGroupMemberRole(groupId,account,ECGroupManager.ECGroupMemberRole.MANAGER,new ECGroupManager.OnSetGroupMemberRoleListener() {
			
			@Override
			public void onSetGroupMemberRoleComplete(ECError error,String account) {
				if(ConnectionManager.isSuccess(error)) {
					ToastHelper.getInstance().show(getString(R.string.group_setmanager_success));
				} else {
					ImErrorHelper.showError(ACT_GroupMembers4Manager.this, getString(R.string.group_setmanager_fail),error);
				}
			}
		});
	}

	private void cancelManager(final String account) {
		// The MEMBER role is sent only after the positive button is tapped; the result is shown as
		// a toast or an error dialog.
		new MaterialDialog.Builder(ACT_GroupMembers4Manager.this)
			.title(R.string.common_notice_title)
			.autoDismiss(true)
			.content(getString(R.string.group_chat_manager_cancel_hint))
			.negativeText(R.string.common_cancel)
			.positiveText(R.string.common_sure)
			.onPositive(new MaterialDialog.SingleButtonCallback() {               
				@Override
				public void onClick(MaterialDialog materialDialog,DialogAction dialogAction) {
					LifecycleTracker.reportEvent("取消管理员","");
					GroupManager groupManager = GroupManager.getInstance();
					groupManager.setGroupMemberRole(groupId,account,ECGroupManager.ECGroupMemberRole.MEMBER,new ECGroupManager.OnSetGroupMemberRoleListener() {
						@Override
						public void onSetGroupMemberRoleComplete(ECError error,String account) {
							if(ConnectionManager.isSuccess(error)) {
								ToastHelper.getInstance().show(getString(R.string.group_canclemanager_success));
							} else {
								ImErrorHelper.showError(ACT_GroupMembers4Manager.this, getString(R.string.group_canclemanager_fail),error);
							}
						}
					});
				}
			}).show();
	}

	/**
	 * Nothing happens when filtering finishes on this screen.
	 */
	@Override
	public void onFilterDone() {

	}

	@Override
	public void onAllMembersClick() {

	}
}
