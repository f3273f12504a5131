/*
 * Creates a chat group from a typed name and declaration, pulls the members passed to start into
 * it and, when the secrecy switch is on, stores that setting on the server and locally. The steps
 * run as a chain of callbacks: createGroup calls GroupManager.createGroup, its success leads to
 * inviteMembers, and a successful invite leads to applySecrecy, which opens the new group chat and
 * finishes. The complete button is disabled on click and re-enabled on each failure path, so
 * repeated taps cannot start a second request. createdGroup remembers a group already made, so a
 * retry after a failed invite skips creation.
 */
package com.evdalix.ekinglink.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdalix.net.callback.MessageListener;
import com.evdalix.android.phone.framework.net.NetRequest;
import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.anim.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.cache.ImErrorHelper;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.ChatGroupSetting;
import com.evdalix.net.util.DeviceUtils;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.panpf.switchbutton.SwitchButton;

/**
 * 群组的创建和讨论组的创建
 */
public class ACT_ChatGroupCreate extends ACT_GroupCreateBase{

	private View headView;
	private EditText groupNameEdit, declareEdit;
	private Button completeButton;
	private SwitchButton secrecySwitch;

	/**
	 * Member ids to pull into the new group. onCreate replaces this with the list from the intent,
	 * which is null when the extra is absent, and removeCurrentUser trims it in place.
	 */
	private ArrayList<String> inviteIds = new ArrayList<>();
	/**
	 * Set once the server has created the group. While it is non-null, createGroup retries only
	 * the invite step instead of creating a second group.
	 */
	private ChatGroup createdGroup;

	/**
	 * The ids go under the same extra key that onCreate reads, so the two keys must stay equal.
	 */
	public static void start(Context ctx, ArrayList<String> ids) {
		Intent intent = new Intent(ctx, ACT_ChatGroupCreate.class);
		intent.putExtra("EXTRA_ID_List", ids);

		ActivityNavigator.startActivity(ctx, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建群组的初始化成员
		inviteIds = getIntent().getStringArrayListExtra("EXTRA_ID_List");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onContentViewReady(View contentView) {
		super.onContentViewReady(contentView);
		titleText.setText(getString(R.string.group_chat_create_title));

		// Inflated with no parent and attached only when headLayout exists. The views below are
		// looked up in headView itself, so they are found even if it was not attached.
		headView = LayoutInflater.from(ACT_ChatGroupCreate.this).inflate(R.layout.ui_group_create_head, null);
		if (null != headLayout) {
			headLayout.addView(headView);
		}

		completeButton = headView.findViewById(R.id.btn_group_create_complete);
		groupNameEdit = headView.findViewById(R.id.edit_group_name);
		declareEdit = headView.findViewById(R.id.edit_group_declare);
		secrecySwitch = headView.findViewById(R.id.switch_group_chat_create_secrecy);
		// Secrecy starts off, so no extra server setting is sent unless the user turns it on.
		secrecySwitch.setChecked(false);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until the chain ends: each failure path turns it back on, and
				// success finishes the activity.
				completeButton.setEnabled(false);
				createGroup();
			}
		});
	}

	@Override
	protected void loadData() {
		// Canceled is the default result, so leaving before a group is made reports
		// RESULT_CANCELED. Only the success paths change it to RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		super.loadData();
	}


	@Override
	public void createGroup() {
		String name = groupNameEdit.getText().toString();
		// An empty name stops here without any request and frees the button for another try.
		if (TextUtils.isEmpty(name)) {
			ToastHelper.getInstance().show(getString(R.string.group_chat_name_noempty));
			completeButton.setEnabled(true);
			return;
		}

		// An earlier attempt created the group but its invite failed. Reusing it keeps a retry
		// from creating a duplicate group.
		if (null != createdGroup) {
			LoadingDialog.show(this, getString(R.string.group_createing) + (createdGroup.isDiscuss() ? getString(R.string.common_discuss) : getString(R.string.common_group)) + getString(R.string.common_ellipses));
			inviteMembers(createdGroup, inviteIds);
			return;
		}

		String declare = declareEdit.getText().toString();

		final ChatGroup group = new ChatGroup();
		group.setName(name);
		group.setDeclare(declare);

		// The current account becomes owner. The creation time is the current epoch milliseconds
		// written as a decimal string.
		group.setEkOwner(UserSession.getCurrentUserAccount());
		group.setDataCreate(System.currentTimeMillis() + "");

		LoadingDialog.show(this, getString(R.string.group_createing) + (group.isDiscuss() ? getString(R.string.common_discuss) : getString(R.string.common_group)) + getString(R.string.common_ellipses));
		GroupManager.getInstance().createGroup(group, new GroupManager.CreateGroupCallback() {

			@Override
			public void onCreateComplete(ECError error, ChatGroup chatGroup) {
				if (ConnectionManager.isSuccess(error)) {
					onGroupCreated(chatGroup);
					titleRightText.setEnabled(true);
				} else {
					// createdGroup stays null here, so the next tap creates the group again from
					// scratch.
					onCreateFailed(error);
					titleRightText.setEnabled(true);
				}
			}
		});
	}

	private void onGroupCreated(ChatGroup group) {
		createdGroup = group;
		inviteMembers(group, inviteIds);
	}

	private void onCreateFailed(ECError error) {
		LoadingDialog.dismiss();
		ImErrorHelper.showError(this, getString(R.string.group_chat_create_fail), error);
		completeButton.setEnabled(true);
	}

	private void inviteMembers(final ChatGroup group, ArrayList<String> ids) {
		// Drops the current account first. If nobody else remains, the group is done and no invite
		// is sent. For example, ["a","me","b"] with current account "me" becomes ["a","b"], while
		// ["me"] becomes empty and takes the early exit.
		removeCurrentUser(ids);
		if (null == ids || ids.isEmpty()) {
			LoadingDialog.dismiss();
			GroupManager.getInstance().fetchGroupIfMissing(group.getGroupId());
			ToastHelper.getInstance().show(getString(R.string.group_chat_create_success));
			setResult(Activity.RESULT_OK);
			com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(ACT_ChatGroupCreate.this, group.getGroupId(), 0);
			ACT_ChatGroupCreate.this.finish();
			return;
		}

		// The mode is fixed to FORCE_PULL, so a successful invite always goes on to applySecrecy.
		final ECGroupManager.InvitationMode mode = ECGroupManager.InvitationMode.FORCE_PULL;
		GroupManager.getInstance().inviteMembers(
				group.getGroupId(),
				group.isDiscuss(),
				ids, mode,
				new GroupManager.InviteCallback() {

					@Override
					public void onInviteComplete(ECError error, String groupId, String[] fails) {
						if (ConnectionManager.isSuccess(error)) {
							if (mode != ECGroupManager.InvitationMode.FORCE_PULL) {
								ToastHelper.getInstance().show(getString(R.string.group_chat_invite_success));
							} else {
								applySecrecy(group);
							}
						} else {
							// createdGroup is still set, so the re-enabled button retries only the
							// invite.
							LoadingDialog.dismiss();
							ImErrorHelper.showError(ACT_ChatGroupCreate.this, getString(R.string.group_chat_invite_fail), error);
							completeButton.setEnabled(true);
						}

					}
				});
	}

	private void applySecrecy(final ChatGroup group) {
		// Only a checked switch needs a server call. Otherwise the chain ends at once with
		// success.
		final boolean isSecrecy = secrecySwitch.isChecked();
		if (isSecrecy) {
			// Names and values pair up by index: groupID with the new group id, and isSecrecy with
			// "true".
			final String[] params = {"groupID", "isSecrecy"};
			final String[] values = {group.getGroupId(), isSecrecy + ""};

			NetRequest.create("IMGroupSet").addParams(params, values).execute(this, false, new MessageListener() {
				@Override
				public void onMessage(String netResult) {
					// An ErrorCode tag of "0" marks success. The local setting is saved only in that case;
					// an empty reply is a failure too.
					if (!TextUtils.isEmpty(netResult)
							&& TextUtils.equals("0", DeviceUtils.extractTag(netResult, "ErrorCode"))) {
						// 服务器设置成功
						ChatGroupSetting setting = new ChatGroupSetting();
						setting.setGroupId(group.getGroupId());
						setting.setSecrecy(isSecrecy);

						// The local copy of the setting is written only after the server confirms
						// it.
						com.im.dao.GroupManager.saveGroup(setting);

						LoadingDialog.dismiss();
						ToastHelper.getInstance().show(getString(R.string.group_chat_create_success));
						setResult(Activity.RESULT_OK);
						com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(ACT_ChatGroupCreate.this, group.getGroupId(), 0);
						ACT_ChatGroupCreate.this.finish();
					} else {
						// 服务器设置失败
						ToastHelper.getInstance().show("设置群组水印失败");
						LoadingDialog.dismiss();
						// The group exists even when the setting failed, so the result is still
						// RESULT_OK and the chat opens.
						setResult(Activity.RESULT_OK);
						com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(ACT_ChatGroupCreate.this, group.getGroupId(), 0);
						ACT_ChatGroupCreate.this.finish();
					}
				}

				@Override
				public void onEvent(String eventCode, String netResult, String tag) {
					// An event from the request is handled the same way as a rejected setting:
					// warn, then still open the created group.
					ToastHelper.getInstance().show("设置群组水印失败");
					LoadingDialog.dismiss();
					setResult(Activity.RESULT_OK);
					com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(ACT_ChatGroupCreate.this, group.getGroupId(), 0);
					ACT_ChatGroupCreate.this.finish();
				}
			});

		} else {
			LoadingDialog.dismiss();
			ToastHelper.getInstance().show(getString(R.string.group_chat_create_success));
			setResult(Activity.RESULT_OK);
			com.evdalix.ekinglink.util.ActivityNavigator.openGroupChat(ACT_ChatGroupCreate.this, group.getGroupId(), 0);
			ACT_ChatGroupCreate.this.finish();
		}
	}

	/**
	 * Removes only the first occurrence of the current account, in place, so the caller's list
	 * changes too. Null or empty lists are left alone.
	 */
	private void removeCurrentUser(List<String> ids) {
		if (null != ids && !ids.isEmpty()) {
			String account = UserSession.getCurrentUserAccount();
			for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
				String id = iterator.next();
				if (account.equals(id)) {
					iterator.remove();
					break;
				}
			}
		}
	}

}
