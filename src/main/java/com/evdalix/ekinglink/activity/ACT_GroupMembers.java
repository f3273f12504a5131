/*
 * Shows a group's members in FRA_GroupMembers and lets the user invite contacts, open a member's
 * profile, and change roles or remove members through GroupManager. start puts the group id, the
 * discussion flag and an optional member list into the intent, and loadData copies them into the
 * fragment's arguments before adding the fragment. Inviting runs from the title button to the
 * contact picker (request code 3), then to onActivityResult, then to inviteMembers. The listeners
 * registered in bindListeners call into memberFragment, so they depend on loadData having created
 * it. onFilterDone sets the invite button's visibility from the current user's role.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.common.activity.ACT_Base;
import com.evdalix.ekinglink.fragment.FRA_GroupMembers;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.CommonDialog;
import com.im.cache.ImErrorHelper;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupMember;
import com.evtavia.javabean.GroupMemberItem;
import com.im.listener.ListenerRegistry;
import com.im.listener.OnTextListener;
import com.im.listener.StringEventAdapter;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the fragment's MemberActionListener, so taps, long presses and the end of filtering in
 * the list are reported back to this activity.
 */
public class ACT_GroupMembers extends ACT_Base implements
		View.OnClickListener, FRA_GroupMembers.MemberActionListener {
	private FRA_GroupMembers memberFragment;
	private String groupId;
	/**
	 * Request code for the picker opened from the title button. onActivityResult reads it through
	 * ACT_GroupMembers.this because its own parameter of the same name hides this field.
	 */
	private final int requestCode = 3;
	private boolean isDiscuss = false;// 是否是讨论组

	/**
	 * The caller receives the result under the requestCode it passes. When members is null it is
	 * left out of the intent, and so it is also left out of the fragment's arguments.
	 */
	public static void start(Activity context, ChatGroup group,
			ArrayList<ChatGroupMember> members, int requestCode) {
		Intent intent = new Intent(context, ACT_GroupMembers.class);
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
	protected void onContentViewReady(View view) {
		setTitle(getString(R.string.group_chat_detail_member));
		// The invite button is shown from the start; onFilterDone later hides it unless the
		// current user's role is 1 or 2.
		titleRightImage.setImageResource(R.drawable.icon_conf_create);
		titleRightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		titleRightImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void loadData() {
		Intent data = getIntent();
		groupId = data.getStringExtra("extra_str_group_id");
		isDiscuss =data.getBooleanExtra("extra_str_group_isdiscuss", false);
		// Replaces the title set in onContentViewReady, so a discussion group gets its own title.
		if(isDiscuss){
			setTitle(getString(R.string.discuss_chat_detail_member));
		}else{
			setTitle(getString(R.string.group_chat_detail_member));
		}
		ArrayList<ChatGroupMember> members = data.getParcelableArrayListExtra("extra_str_group_members");
		memberFragment = new FRA_GroupMembers();
		Bundle bundle = new Bundle();
		bundle.putString("extra_str_group_id", groupId);
		if (members != null) {
			bundle.putParcelableArrayList(
					"extra_str_group_members", members);
		}
		// The bundle reuses the intent's extra keys and also asks the fragment to show each
		// member's role.
		bundle.putBoolean("extra_str_group_showrole", true);
		memberFragment.setArguments(bundle);
		// Registering before the commit means the fragment can report clicks, long clicks and
		// filter completion here as soon as it is attached.
		memberFragment.setOnMemberActionListener(this);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, memberFragment,"groupMembers").commit();
	}

	@Override
	protected void bindListeners() {
		titleLeftLayout.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		// addFirst puts these listeners ahead of those already registered. onDestroy removes both,
		// so the registry stops calling into this activity and its fragment once the activity is
		// destroyed.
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
		// A cancelled picker, or any other result that is not OK, does nothing.
		if (resultCode != ACT_Base.RESULT_OK ) { 
			return; 
		} 
		if (requestCode == ACT_GroupMembers.this.requestCode) { 
		    	try {
					// The picked contacts are read from PickerIntents, not from the result intent,
					// and only their ids are kept as accounts to invite. Any exception here is
					// printed and the invite is skipped.
					List<PickerIntents.PickerItem> pickerItemList = PickerIntents.takePickedItems();
					if(pickerItemList != null && pickerItemList.size() > 0){
						List<String> inviteMembers = new ArrayList<String>();
						for (PickerIntents.PickerItem pickerItem : pickerItemList) {
							inviteMembers.add(pickerItem.getId());
						}
						inviteMembers(inviteMembers);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} 
	}

	/**
	 * 移除自己的账号
	 */
	private void removeSelf(List<String> inviteMembers) {
		if(inviteMembers == null || inviteMembers.isEmpty()) {
			return;
		}
		String currentUserAccount = UserSession.getCurrentUserAccount();
		// Only the first match is removed. The break right after remove stops the for-each from
		// going on over a list it has just changed. Example: [a, me, b] becomes [a, b].
		for (String user : inviteMembers) {
			if(user.equals(currentUserAccount)) {
				inviteMembers.remove(user);
				break;
			}
		}
	}
	
	private void inviteMembers(List<String> inviteMembers) {
		// The current user is removed first, so a picker result holding only that account leaves
		// an empty list and no request is sent.
		removeSelf(inviteMembers);
		if(inviteMembers == null || inviteMembers.isEmpty()) {
			return;
		}
		// The mode is fixed to FORCE_PULL, so a successful invite shows the no-acknowledgement
		// toast.
		final ECGroupManager.InvitationMode mode = ECGroupManager.InvitationMode.FORCE_PULL;
		GroupManager groupManager = GroupManager.getInstance();
		groupManager.inviteMembers(groupId, isDiscuss, inviteMembers, mode, new GroupManager.InviteCallback() {
			@Override
			public void onInviteComplete(ECError error, String groupId, String[] members) {
				if (ConnectionManager.isSuccess(error)) {
					if(mode != ECGroupManager.InvitationMode.FORCE_PULL) {
						ToastHelper.getInstance().show(getString(R.string.group_chat_invite_success));
					}else{
						ToastHelper.getInstance().show(getString(R.string.group_chat_invite_success_noack));
					}
				} else {
					// On failure, ImErrorHelper shows the invite-failed text together with the
					// returned error.
					ImErrorHelper.showError(ACT_GroupMembers.this, getString(R.string.group_chat_invite_fail), error);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view == titleLeftLayout) {
			onBackPressed();
		}else if(view == titleRightImage) {
			LifecycleTracker.reportEvent("点击添加群组成员", "");
			// The current member accounts, plus the user's own account, are passed to the picker
			// as disabled, so none of them can be picked again.
			ArrayList<String> accounts = memberFragment.getMemberAccounts();
			String[] disabledAccounts = accounts.toArray(new String[accounts.size()]);
			PickerIntents.builder().setTitle(getResources().getString(R.string.group_chat_create_choice))
				.setShowGroups().setShowColleagues().setDisabledAccounts(UserSession.getCurrentUserAccount(),disabledAccounts)
				.startPicker(ACT_GroupMembers.this, requestCode);
		}
	}
	
	/**
	 * A member update, delete or insert event whose group id equals this group's id reloads the
	 * whole member list. Events for other ids are ignored. The event's group id must not be null.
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
	
	/**
	 * Gets an account from the head-change listeners and passes it to the fragment's
	 * updateMemberInfo, rather than reloading the whole list.
	 */
	private OnTextListener textListener = new OnTextListener() {
		@Override
		public void onText(String account) {
			memberFragment.updateMemberInfo(account);
		}
	};

	@Override
	public void onMemberClick(GroupMemberItem member,View view) {
		// Entries without a contact are ignored. The ActivityNavigator used below is the one in
		// util, not the util.anim class used by start.
		if (member == null || member.getContact() == null) {
			return;
		}
		LifecycleTracker.reportEvent("点击群组成员","");
		String account = member.getContact().getUserAccount();
		com.evdalix.ekinglink.util.ActivityNavigator.openUserDetail(this, account, true);
	}

	@Override
	public boolean onMemberLongClick(GroupMemberItem member) {
		final ChatGroupMember self = memberFragment.getSelfMember();
		// The long press is consumed only when a menu opens. A missing self entry, a role other
		// than 1 or 2, a target with no member record, or the user's own entry all return false.
		if (member == null || self == null) {
			return false;
		}
		if (self.getRole() == 1   ||
				self.getRole() == 2 ) {
			final ChatGroupMember target = member.getMember();
			if (target == null) {
				return false;
			}
			//不能对自己操作
			if (target.getEkUserAccount().equals(self.getEkUserAccount())) {
				return false;
			}
			// Role 1 gets three options against a role-2 or role-3 target; any other target role
			// falls through to false. Example: against role 2, position 1 calls
			// cancelManager(target); against role 3, the same position calls setManager(target).
			if (self.getRole() == 1) { //群主
				if (target.getRole() == 2) { //管理员
					String[] items = {getString(R.string.group_chat_transfer),
							getString(R.string.group_chat_manager_cancel),getString(R.string.group_chat_member_delete)};
					final CommonDialog dialog =  new CommonDialog(this);
					dialog.showItemList(this, items, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(position == 0){
								transferOwner(target);
							}
							if(position == 1){
								cancelManager(target);
							}
							if(position == 2){
								removeMember(target.getEkUserAccount());
							}
							// Each action opens its own confirmation dialog, so the list dialog is
							// dismissed whatever position was tapped.
							dialog.dismiss();
						}
					});
					// With the buttons hidden, the list closes only when an item is picked or the
					// user taps outside it.
					dialog.setButtonsVisible(false);
					dialog.setCanceledOnTouchOutside(true);
					return true;
				} else if (target.getRole() == 3) { //群成员
					String[] items = {getString(R.string.group_chat_transfer),
							getString(R.string.group_chat_manager_set),getString(R.string.group_chat_member_delete)};
					final CommonDialog dialog =  new CommonDialog(this);
					dialog.showItemList(this, items, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(position == 0){
								transferOwner(target);
							}
							if(position == 1){
								setManager(target);
							}
							if(position == 2){
								removeMember(target.getEkUserAccount());
							}
							dialog.dismiss();
						}
					});
					dialog.setButtonsVisible(false);
					dialog.setCanceledOnTouchOutside(true);
					return true;
				}
			}else if (self.getRole() == 2) { //管理员
				// Role 2 may only remove role-3 targets. The single item sends any position to
				// removeMember.
				if (target.getRole() == 3) { //群成员
					String[] items = {getString(R.string.group_chat_member_delete)};
					final CommonDialog dialog =  new CommonDialog(this);
					dialog.showItemList(this, items, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							removeMember(target.getEkUserAccount());
							dialog.dismiss();
						}
					});
					dialog.setButtonsVisible(false);
					dialog.setCanceledOnTouchOutside(true);
					return true;
				}
			}
		}
		return false;
	}
	
	private void transferOwner(final ChatGroupMember target) {
		// The role change is sent only after the positive button is tapped; autoDismiss closes the
		// dialog on either button.
		new MaterialDialog.Builder(ACT_GroupMembers.this)
		.title(R.string.common_notice_title)
		.autoDismiss(true)
		.content(getString(R.string.group_chat_transfer_hint))
		.negativeText(R.string.common_cancel)
		.positiveText(R.string.common_sure)
		.onPositive(new MaterialDialog.SingleButtonCallback() {               
			
			@Override
			public void onClick(MaterialDialog materialDialog,DialogAction dialogAction) {
				LifecycleTracker.reportEvent("群主转让","");
				GroupManager groupManager = GroupManager.getInstance();
				// Uses the target's own group id and voip account, whereas removeMember uses this
				// screen's groupId and the member's ek account.
				groupManager.setGroupMemberRole(target.getGroupId(),target.getVoipAccount(),ECGroupManager.ECGroupMemberRole.TRANSFER,new ECGroupManager.OnSetGroupMemberRoleListener() {
					
					@Override
					public void onSetGroupMemberRoleComplete(ECError error,String account) {
						if(ConnectionManager.isSuccess(error)) {
							ToastHelper.getInstance().show(getString(R.string.group_transfer_success));
						} else {
							ImErrorHelper.showError(ACT_GroupMembers.this, getString(R.string.group_transfer_fail),error);
						}
					}
				});
			}
		}).show();
	}
	
	private void setManager(final ChatGroupMember target) {
		// Same confirm-then-send flow as transferOwner, asking for the MANAGER role.
		new MaterialDialog.Builder(ACT_GroupMembers.this)
			.title(R.string.common_notice_title)
			.autoDismiss(true)
			.content(getString(R.string.group_chat_manager_set_hint))
			.negativeText(R.string.common_cancel)
			.positiveText(R.string.common_sure)
			.onPositive(new MaterialDialog.SingleButtonCallback() {               
				
				@Override
				public void onClick(MaterialDialog materialDialog,DialogAction dialogAction) {
					LifecycleTracker.reportEvent("设置管理员","");
					GroupManager groupManager = GroupManager.getInstance();
					groupManager.setGroupMemberRole(target.getGroupId(),target.getVoipAccount(),ECGroupManager.ECGroupMemberRole.MANAGER,new ECGroupManager.OnSetGroupMemberRoleListener() {
						
						@Override
						public void onSetGroupMemberRoleComplete(ECError error,String account) {
							if(ConnectionManager.isSuccess(error)) {
								ToastHelper.getInstance().show(getString(R.string.group_setmanager_success));
							} else {
								ImErrorHelper.showError(ACT_GroupMembers.this, getString(R.string.group_setmanager_fail),error);
							}
						}
					});
				}
			}).show();
	}
	
	private void cancelManager(final ChatGroupMember target) {
		// Same flow, asking for the MEMBER role for a target that currently has role 2.
		new MaterialDialog.Builder(ACT_GroupMembers.this)
			.title(R.string.common_notice_title)
			.autoDismiss(true)
			.content(getString(R.string.group_chat_manager_cancel_hint))
			.negativeText(R.string.common_cancel)
			.positiveText(R.string.common_sure)
			.onPositive(new MaterialDialog.SingleButtonCallback() {               
				
				@Override
				public void onClick(MaterialDialog materialDialog,DialogAction dialogAction) {
					LifecycleTracker.reportEvent("设置管理员","");
					GroupManager groupManager = GroupManager.getInstance();
					groupManager.setGroupMemberRole(target.getGroupId(),target.getVoipAccount(),ECGroupManager.ECGroupMemberRole.MEMBER,new ECGroupManager.OnSetGroupMemberRoleListener() {
						
						@Override
						public void onSetGroupMemberRoleComplete(ECError error,String account) {
							if(ConnectionManager.isSuccess(error)) {
								ToastHelper.getInstance().show(getString(R.string.group_canclemanager_success));
							} else {
								ImErrorHelper.showError(ACT_GroupMembers.this, getString(R.string.group_canclemanager_fail),error);
							}
						}
					});
				}
			}).show();
	}
	
	private void removeMember(final String account) {
		new MaterialDialog.Builder(ACT_GroupMembers.this)
			.title(R.string.common_notice_title)
			.autoDismiss(true)
			.content(getString(R.string.group_chat_delete_member_hnit))
			.negativeText(R.string.common_cancel)
			.positiveText(R.string.common_sure)
			.onPositive(new MaterialDialog.SingleButtonCallback() {               
				
				@Override
				public void onClick(MaterialDialog materialDialog,DialogAction dialogAction) {
					LifecycleTracker.reportEvent("移出成员","");
					GroupManager groupManager = GroupManager.getInstance();
					// The list is not reloaded here on success; groupEventListener reloads it when
					// a member-deleted event for this group arrives.
					groupManager.deleteGroupMembers(groupId,account,deleteListener);
				}
			}).show();
	}
	
	/**
	 * One instance handles every removal, and it only reports the outcome with a toast or an error
	 * dialog.
	 */
	private ECGroupManager.OnDeleteGroupMembersListener deleteListener = new ECGroupManager.OnDeleteGroupMembersListener() {		
		@Override
		public void onDeleteGroupMembersComplete(ECError error, String groupId,
				String members) {
			if(com.im.message.ConnectionManager.isSuccess(error)) {
				ToastHelper.getInstance().show(getString(R.string.group_chat_delete_member_success));
			} else {
				ImErrorHelper.showError(ACT_GroupMembers.this, getString(R.string.group_chat_delete_member_fail),error);
			}			
		}
	};

	@Override
	public void onFilterDone() {
		// self can be null if the fragment has no entry for the current user, and in that case the
		// invite button is hidden.
		ChatGroupMember self = memberFragment.getSelfMember();
		if (self != null && (self.getRole() == 2
					|| self.getRole() == 1)) {
			titleRightImage.setVisibility(View.VISIBLE);
		}else{
			titleRightImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Nothing happens for this callback on this screen.
	 */
	@Override
	public void onAllMembersClick() {
		
	}
}
