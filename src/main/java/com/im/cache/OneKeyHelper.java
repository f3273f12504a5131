/*
 * Turns a list of accounts into a one-to-one chat, a new discussion group, or a multi-party video
 * or voice meeting, and hands the resulting Intent back through ResultCallback instead of starting
 * it. Each entry point either works on the given users directly or first returns a contact-picker
 * intent. The picker path saves group name, description, meta, notice and a type code (1 group, 2
 * video, 3 voice) in preferences, and startSavedOneKey later feeds them into startOneKey. Group
 * creation is asynchronous: createGroup's callback saves the group and calls inviteToGroup, whose
 * callback delivers the chat intent.
 */
package com.im.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_DoudouPhone;
import com.evdalix.ekinglink.base.ToastHelper;
import com.evdalix.ekinglink.picker.PickerIntents;
import com.evdalix.ekinglink.util.PreferenceUtil;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.LoadingDialog;
import com.im.dao.GroupRepository;
import com.im.message.ConnectionManager;
import com.im.message.GroupManager;
import com.evtavia.javabean.ChatGroup;
import com.evtavia.javabean.EKMeetMember;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;
import java.util.List;

public class OneKeyHelper {

    /**
     * Callers learn the outcome through one of these: an intent to launch for the chat or meeting,
     * an intent for the contact picker, or onCancel when nothing should open. startOneKey with a
     * type other than 1 to 3 calls none of them.
     */
    public interface ResultCallback {
        void onResultIntent(Intent intent);

        void onPickerIntent(Intent intent);

        void onCancel();
    }

    /**
     * @param activity 上下文
     * @param groupName 群名
     * @param groupDesc 群描述
     * @param meta 附加信息
     * @param notice 提示消息
     * @param isFast 是否快速进入
     */

    public static void startOneKeyCreate(final Activity activity, boolean usePicker, final List<String> users, String groupName, String groupDesc, String meta, String notice, final boolean isFast, final boolean createHistory, final ResultCallback listener) {
        // Without a picker, the users list is used as given and must be mutable, because the
        // current user's account is removed from it in place.
        if (!usePicker) {
            if (null != users && !users.isEmpty()) {
                // Removes only the first entry equal to the current user. The break is required,
                // because continuing a for-each after remove can throw
                // ConcurrentModificationException.
                for (String account : users) {
                    if (account.equals(UserSession.getCurrentUserAccount())) {
                        users.remove(account);
                        break;
                    }
                }
            }

            // A list that is empty after removing the current user shows a toast and cancels. For
            // example, [me] becomes [] and nothing is created.
            if (null == users || users.isEmpty()) {

                ToastHelper.getInstance().show(activity.getString(R.string.please_choice_any_user));

                if (null != listener) {
                    listener.onCancel();
                }
                return;
            }

            // With isFast and exactly one remaining account, no group is made. For example, [me,
            // bob] becomes [bob] and the listener gets a single-chat intent for bob.
            if (isFast && users.size() == 1) {
                if (null != listener) {
                    listener.onResultIntent(ActivityNavigator.buildSingleChatIntent(activity, users.get(0), createHistory, 0));
                }
                return;
            }

            // The group is created as a discussion owned by the current user, with the current
            // time in milliseconds as its creation string.
            final ChatGroup group = new ChatGroup();
            group.setName(groupName);
            group.setDeclare(groupDesc);
            group.setEkOwner(UserSession.getCurrentUserAccount());
            group.setDataCreate("" + System.currentTimeMillis());
            group.setIsDiscuss(true);

            GroupManager.getInstance().createGroup(group, new GroupManager.CreateGroupCallback() {
                @Override
                public void onCreateComplete(ECError error, ChatGroup chatGroup) {
                    // On success the group is stored locally before members are invited, and the
                    // same listener is passed on so the invite result reaches the caller. On
                    // failure an error is shown and the request is cancelled.
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.saveGroup(chatGroup);
                        inviteToGroup(activity, chatGroup.getGroupId(), users, listener);
                    } else {
                        ImErrorHelper.showError(activity, activity.getString(R.string.one_key_pull_fail), error);

                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                }
            });
        } else {
            // In picker mode, the fast single-chat check runs before the picker, so a one-account
            // list never opens it; users may be null here.
            if (isFast && null != users && users.size() == 1) {
                if (null != listener) {
                    listener.onResultIntent(ActivityNavigator.buildSingleChatIntent(activity, users.get(0), createHistory, 0));
                }
                return;
            }

            // Any exception while saving or building the picker intent is printed and turned into
            // onCancel. This includes the ArrayList cast failing for another List type.
            try {
                // startOneKey reads these four values back after the picker returns, so the keys
                // must match there.
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPNAME", groupName);
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPDESC", groupDesc);
                PreferenceUtil.putString(activity, "ONE_KEY_META", meta);
                PreferenceUtil.putString(activity, "ONE_KEY_NOTICE", notice);

                Intent pickerIntent;
                // Index 1 is saved as ONE_KEY_TYPE, so a later startSavedOneKey call creates a
                // group.
                pickerIntent = buildPickerIntent(activity, (ArrayList<String>) users, 1);
                if (null != pickerIntent) {
                    if (null != listener) {
                        listener.onPickerIntent(pickerIntent);
                    }
                } else {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    }

    private static Intent buildPickerIntent(Context context, ArrayList<String> users, int index) {
        Intent intent;
        // ONE_KEY_TYPE is saved before building, so it is stored even when no intent results.
        // Index 1 builds a picker with the current user disabled and the given users included.
        // Indexes 2 and 3 build the same picker plus setLimitMax(22), a max-members notice,
        // setConfirmEmpty and check-all for related members. Any other index returns null, which
        // callers turn into onCancel.
        PreferenceUtil.putInt(context, "ONE_KEY_TYPE", index);
        if (index == 1) {
            intent = PickerIntents.builder()
                    .setTitle(context.getString(R.string.meeting_quick_choose))
                    .setDisabledAccounts(UserSession.getCurrentUserAccount())
                    .addIncludeIds(users)
                    .setShowColleagues()
                    .setShowDial()
                    .build(context);
        } else if (index == 2) {
            intent = PickerIntents.builder()
                    .setTitle(context.getString(R.string.meeting_quick_choose))
                    .setMaxNumNotice(context.getString(R.string.meeting_max_members_notice))
                    .setDisabledAccounts(UserSession.getCurrentUserAccount())
                    .addIncludeIds(users)
                    .setShowColleagues()
                    .setConfirmEmpty()
                    .setShowDial()
                    .setShowCheckAllForRelated(true)
                    .setLimitMax(22)
                    .build(context);
        } else if (index == 3) {
            intent = PickerIntents.builder()
                    .setTitle(context.getString(R.string.meeting_quick_choose))
                    .setMaxNumNotice(context.getString(R.string.meeting_max_members_notice))
                    .setDisabledAccounts(UserSession.getCurrentUserAccount())
                    .addIncludeIds(users)
                    .setShowColleagues()
                    .setConfirmEmpty()
                    .setShowDial()
                    .setShowCheckAllForRelated(true)
                    .setLimitMax(22)
                    .build(context);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Reads back the values saved by the picker path, so they are whatever was last stored. type 1
     * creates a discussion group, 2 starts a video meeting and 3 a voice meeting; any other value
     * does nothing.
     */
    public static void startOneKey(final Activity activity, int type, final List<String> users, final boolean isFast, final boolean createHistory, final ResultCallback listener) {
        String groupName = PreferenceUtil.getString(activity, "ONE_KEY_GROUPNAME");
        String groupDesc = PreferenceUtil.getString(activity, "ONE_KEY_GROUPDESC");
        String meta = PreferenceUtil.getString(activity, "ONE_KEY_META");
        String notice = PreferenceUtil.getString(activity, "ONE_KEY_NOTICE");

        ResultCallback l;
        // Without a listener, a default one starts the result intent directly and ignores picker
        // and cancel events, so l is never null below.
        if (null == listener) {
            l = new ResultCallback() {
                @Override
                public void onResultIntent(Intent intent) {
                    if (null != intent) {
                        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(activity, intent);
                    }
                }

                public void onPickerIntent(Intent intent) {
                }

                public void onCancel() {
                }
            };
        } else {
            l = listener;
        }

        if (type == 1) {
            if (null != users && !users.isEmpty()) {
                for (String account : users) {
                    if (account.equals(UserSession.getCurrentUserAccount())) {
                        users.remove(account);
                        break;
                    }
                }
            }
            if (null == users || users.isEmpty()) {
                ToastHelper.getInstance().show(activity.getString(R.string.please_choice_any_user));

                if (null != l) {
                    l.onCancel();
                }
                return;
            }

            if (isFast && users.size() == 1) {
                if (null != l) {
                    l.onResultIntent(ActivityNavigator.buildSingleChatIntent(activity, users.get(0), createHistory, 0));
                }
                return;
            }

            final ChatGroup group = new ChatGroup();
            group.setName(groupName);
            group.setDeclare(groupDesc);
            group.setEkOwner(UserSession.getCurrentUserAccount());
            group.setDataCreate("" + System.currentTimeMillis());
            group.setIsDiscuss(true);

            // This loading dialog is dismissed on create failure below, or inside inviteToGroup on
            // every path after success.
            LoadingDialog.show(activity, activity.getString(R.string.group_createing) + (group.isDiscuss() ? activity.getString(R.string.common_discuss) : activity.getString(R.string.common_group)) + activity.getString(R.string.common_ellipses));
            GroupManager.getInstance().createGroup(group, new GroupManager.CreateGroupCallback() {
                @Override
                public void onCreateComplete(ECError error, ChatGroup chatGroup) {
                    if (ConnectionManager.isSuccess(error)) {
                        GroupRepository.saveGroup(chatGroup);
                        inviteToGroup(activity, chatGroup.getGroupId(), users, l);
                    } else {
                        LoadingDialog.dismiss();
                        ImErrorHelper.showError(activity, activity.getString(R.string.one_key_pull_fail), error);

                        if (null != l) {
                            l.onCancel();
                        }
                    }
                }
            });
        } else if (type == 2) {
            // Meeting types send the users straight to startMeeting, which removes the current
            // user itself.
            startMeeting(activity, users, groupName, groupDesc, meta, notice, ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO, l);
        } else if (type == 3) {
            startMeeting(activity, users, groupName, groupDesc, meta, notice, ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, l);
        }
    }

    private static void inviteToGroup(final Activity activity, final String groupId, final List<String> users, final ResultCallback listener) {
        // Members are force-pulled into the group in one call. A null or empty list skips the
        // invite, calls fetchGroupIfMissing and still returns the group-chat intent.
        if (null != users && !users.isEmpty()) {
            final ECGroupManager.InvitationMode mode = ECGroupManager.InvitationMode.FORCE_PULL;
            GroupManager.getInstance().inviteMembers(groupId, true, users, mode, new GroupManager.InviteCallback() {
                @Override
                public void onInviteComplete(ECError error, String groupId, String[] invited) {
                    // Dismissing first closes the dialog on success and failure alike.
                    LoadingDialog.dismiss();
                    if (ConnectionManager.isSuccess(error)) {
                        if (mode != ECGroupManager.InvitationMode.FORCE_PULL) {
                            ToastHelper.getInstance().show(activity.getString(R.string.group_chat_invite_success));
                            if (null != listener) {
                                listener.onCancel();
                            }
                        } else {
                            // With forced pull, the caller gets the group-chat intent for the new
                            // group.
                            if (null != listener) {
                                listener.onResultIntent(ActivityNavigator.buildGroupChatIntent(activity, groupId, 0));
                            }
                        }
                    } else {
                        ImErrorHelper.showError(activity, activity.getString(R.string.group_chat_invite_fail), error);

                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                }
            });
        } else {
            LoadingDialog.dismiss();
            GroupManager.getInstance().fetchGroupIfMissing(groupId);

            if (null != listener) {
                listener.onResultIntent(ActivityNavigator.buildGroupChatIntent(activity, groupId, 0));
            }
        }
    }

    public static void startSavedOneKey(final Activity activity, final List<String> users, boolean isFast, final boolean createHistory, final ResultCallback listener) {
        // Defaults to 1, the group type, when no type has been saved.
        int type = PreferenceUtil.getInt(activity, "ONE_KEY_TYPE", 1);
        startOneKey(activity, type, users, isFast, createHistory, listener);
    }

    /**
     * Voice meetings: without a picker, the current user is removed and the rest go to
     * startMeeting. With a picker, the same preference values are saved and the picker is built
     * with index 3.
     */
    public static void startOneKeyVoiceMeeting(final Activity activity, boolean usePicker, List<String> users, String groupName, String groupDesc, String meta, String notice, final ResultCallback listener) {
        if (!usePicker) {
            if (null != users && !users.isEmpty()) {
                for (String account : users) {
                    if (account.equals(UserSession.getCurrentUserAccount())) {
                        users.remove(account);
                        break;
                    }
                }
            }

            startMeeting(activity, users, groupName, groupDesc, meta, notice, ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE, listener);
        } else {
            try {
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPNAME", groupName);
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPDESC", groupDesc);
                PreferenceUtil.putString(activity, "ONE_KEY_META", meta);
                PreferenceUtil.putString(activity, "ONE_KEY_NOTICE", notice);

                Intent pickerIntent;
                pickerIntent = buildPickerIntent(activity, (ArrayList<String>) users, 3);
                if (null != pickerIntent) {
                    if (null != listener) {
                        listener.onPickerIntent(pickerIntent);
                    }
                } else {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Video meetings follow the voice flow with picker index 2. Without a picker, removing the
     * current user is left to startMeeting.
     */
    public static void startOneKeyVideoMeeting(final Activity activity, boolean usePicker, List<String> users, String groupName, String groupDesc, String meta, String notice, final ResultCallback listener) {
        if (!usePicker) {

            startMeeting(activity, users, groupName, groupDesc, meta, notice, ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO, listener);
        } else {
            try {
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPNAME", groupName);
                PreferenceUtil.putString(activity, "ONE_KEY_GROUPDESC", groupDesc);
                PreferenceUtil.putString(activity, "ONE_KEY_META", meta);
                PreferenceUtil.putString(activity, "ONE_KEY_NOTICE", notice);

                Intent pickerIntent;
                pickerIntent = buildPickerIntent(activity, (ArrayList<String>) users, 2);
                if (null != pickerIntent) {
                    if (null != listener) {
                        listener.onPickerIntent(pickerIntent);
                    }
                } else {
                    if (null != listener) {
                        listener.onCancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (null != listener) {
                    listener.onCancel();
                }
            }
        }
    }

    /**
     * Builds one EKMeetMember per account through the single-string constructor, so each has
     * contactType 0 and uses the account as name and phone. The first self entry is removed from
     * users and later self entries are skipped, so the current user never becomes a member.
     */
    private static void startMeeting(Activity activity, List<String> users, String groupName, String groupDesc, String meta, String notice, ECMeetingManager.ECMeetingType type, ResultCallback listener) {
        ArrayList<EKMeetMember> meetMembers = new ArrayList<EKMeetMember>();
        if (null != users && !users.isEmpty()) {
            for (String account : users) {
                if (account.equals(UserSession.getCurrentUserAccount())) {
                    users.remove(account);
                    break;
                }
            }
        }
        // A null or empty list skips this loop and still yields a meeting intent with no members.
        if (null != users && !users.isEmpty()) {

            for (String member : users) {
                if (member.equals(UserSession.getCurrentUserAccount())) {
                    continue;
                }

                meetMembers.add(new EKMeetMember(member));
            }
        }

        if (null != listener) {
            // The result always goes through onResultIntent; this method never cancels.
            listener.onResultIntent(ACT_DoudouPhone.buildIntent(activity, meetMembers, false, notice));
        }
    }

}
