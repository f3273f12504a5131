/*
 * Routes UI actions to the app's screens by building Intents with fixed extra keys and passing
 * most of them to the anim-package ActivityNavigator.startActivity or startActivityForResult
 * helper; dialPhone, sendEmail and openUpdateVersion instead call startActivity on the given
 * context or activity directly. openSession is the main dispatcher: it matches a conversation's
 * session id against reserved ids in order, then falls back to group chat or one-to-one chat, and
 * reports each click to LifecycleTracker. Several open methods are overloads that fill in defaults
 * and delegate to one full version, while the build*Intent methods return Intents for callers that
 * launch them themselves. The class holds no state of its own; it only reads outside state such as
 * UserSession, LoginState and GroupRepository.
 */
package com.evdalix.ekinglink.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.activity.ACT_ChatGroup;
import com.evdalix.ekinglink.activity.ACT_ChatImageViewPager;
import com.evdalix.ekinglink.activity.ACT_ChatSingle;
import com.evdalix.ekinglink.activity.ACT_FileRecv;
import com.evdalix.ekinglink.activity.ACT_GroupChatDetail;
import com.evdalix.ekinglink.activity.ACT_LightAppMsg;
import com.evdalix.ekinglink.activity.ACT_MeetingVideo;
import com.evdalix.ekinglink.activity.ACT_MeetingVoice;
import com.evdalix.ekinglink.activity.ACT_MyUserDetail;
import com.evdalix.ekinglink.activity.ACT_MyViewPager;
import com.evdalix.ekinglink.activity.ACT_NotifyMsg;
import com.evdalix.ekinglink.activity.ACT_PhotoView;
import com.evdalix.ekinglink.activity.ACT_Schedule;
import com.evdalix.ekinglink.activity.ACT_SearchFriend;
import com.evdalix.ekinglink.activity.ACT_TongRenTree;
import com.evdalix.ekinglink.activity.ACT_UpdateVersion;
import com.evdalix.ekinglink.activity.ACT_UserDetail;
import com.evdalix.ekinglink.activity.ACT_ZJGKPTImagePager;
import com.evdalix.ekinglink.javabean.EvdalixOrgUser;
import com.evdalix.ekinglink.pn.ACT_PublicNumberChat;
import com.evdalix.ekinglink.pn.ACT_PublicNumberSessionList;
import com.evdalix.ekinglink.pn.biz.PublicNumberSessionIds;
import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evdalix.ekinglink.webbrowser.ACT_OpenWebUrl;
import com.drabera.file.activity.ACT_HnaFileList;
import com.drabera.file.javabean.FileOrgInfo;
import com.im.cache.UserInfoLoader;
import com.im.dao.GroupRepository;
import com.evtavia.javabean.ChatContact;
import com.evtavia.javabean.EKMeeting;
import com.evtavia.javabean.ImMessage;
import com.evtavia.javabean.ImThread;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.session.LoginState;
import com.evdalix.ekinglink.base.ToastHelper;
import com.yuntongxun.ecsdk.ECMeetingManager;

import java.util.ArrayList;

public class ActivityNavigator {
    /**
     * 打开会话对应的历史聊天界面
     */
    public static void openSession(final Context context, final ImThread thread) {
        // A null thread or context is ignored silently, so callers need not check before calling.
        if (thread == null || context == null) {
            return;
        }

        // 群组通知
        if ("groupMessage".equals(thread.getSessionId())) {
            LifecycleTracker.reportEvent("点击群组通知", "");
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, ACT_NotifyMsg.class));
        }
        // 我的工作台
        else if ("todoMessage".equals(thread.getSessionId())) {
            LifecycleTracker.reportEvent("点击我的工作台", "");
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, ACT_Schedule.class));
        }
        // 微应用消息提醒
        else if ("lightAppMessage".equals(thread.getSessionId())) {
            LifecycleTracker.reportEvent("点击微应用通知", "");
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, ACT_LightAppMsg.class));
        } else if ("PublicNumberMsg".equals(thread.getSessionId())) {//点击服务号
            LifecycleTracker.reportEvent("点击服务号", "");
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, ACT_PublicNumberSessionList.class));
        } else if (PublicNumberSessionIds.isPublicNumberMsgSessionId(thread.getSessionId())) {//点击服务号会话
            thread.preShow();
            Object payload = thread.getPayload();
            if (payload != null && payload instanceof PublicNumberBean) {
                ACT_PublicNumberChat.launch(context, (PublicNumberBean) payload);
                LifecycleTracker.reportEvent("点击服务号会话", "");
            }
        }
        // 群组
        else if (thread.isGroup()) {
            LifecycleTracker.reportEvent("点击群组聊天", "");
            // Delegates to openGroupChat, which shows a toast instead of opening when the group is
            // not found in GroupRepository.
            ActivityNavigator.openGroupChat(context, thread.getGroupId(), thread.getUnreadCount());

        } else {
            LifecycleTracker.reportEvent("点击个人聊天", "");

            // The partner id is first resolved to a ChatContact through a listener; the chat opens
            // only when onUserInfoLoaded fires, and it uses the contact's account rather than the
            // raw partner id. The anonymous listener captures context and thread, which is why
            // both parameters are final.
            UserInfoLoader loader = UserInfoLoader.getInstance();
            loader.fetchUserInfo(context, thread.getPartnerId(), new UserInfoLoader.UserInfoListener() {
                @Override
                public void onUserInfoLoaded(ChatContact userInfo) {
                    ActivityNavigator.openSingleChat(context, userInfo.getUserAccount(), thread.getUnreadCount());
                }
            });
        }
    }

    /**
     * 打开单人聊天
     */
    public static void openSingleChat(final Context context, String toUserAccount, int unReadCount) {
        // Extras use ACT_ChatSingle's own key constants; unlike buildSingleChatIntent, no check
        // for chatting with oneself is made here.
        Intent intent = new Intent(context, ACT_ChatSingle.class);
        intent.putExtra(ACT_ChatSingle.EXTRA_TO_USER_ID, toUserAccount);
        intent.putExtra(ACT_ChatSingle.EXTRA_UNREAD_COUNT, unReadCount);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开群组聊天
     */
    public static void openGroupChat(final Context context, String groupId, int unReadCount) {
        // The group must exist in the local repository; otherwise a "group does not exist" toast
        // is shown and nothing is launched.
        if (GroupRepository.getGroup(groupId) != null) {
            Intent intent = new Intent(context, ACT_ChatGroup.class);
            // These key strings must match what ACT_ChatGroup reads, and buildGroupChatIntent
            // repeats them.
            intent.putExtra("extra_str_chat_group_id", groupId);
            intent.putExtra("extra_int_unread_count", unReadCount);
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        } else {
            ToastHelper.getInstance().showToast("群组不存在");
        }
    }

    /**
     * 创建一个单人聊天的 Intent
     */
    public static Intent buildSingleChatIntent(final Context context, String toUserAccount, boolean isJump, int count) {
        // Returns null when the target is the current user, so callers must check for null before
        // launching. toUserAccount must be non-null, or equals throws a NullPointerException.
        String myUserId = UserSession.getCurrentUserAccount();
        if (toUserAccount.equals(myUserId)) {
            return null;
        }

        Intent intent = new Intent(context, ACT_ChatSingle.class);
        intent.putExtra(ACT_ChatSingle.EXTRA_TO_USER_ID, toUserAccount);
        intent.putExtra(ACT_ChatSingle.EXTRA_UNREAD_COUNT, count);
        // isJump travels under the key "IsUseNormalCall".
        intent.putExtra("IsUseNormalCall", isJump);
        return intent;
    }

    /**
     * 创建一个群组聊天的 Intent
     */
    public static Intent buildGroupChatIntent(final Context context, String groupId, int count) {
        // Unlike openGroupChat, no existence check is made on the group.
        Intent intent = new Intent(context, ACT_ChatGroup.class);
        intent.putExtra("extra_str_chat_group_id", groupId);
        intent.putExtra("extra_int_unread_count", count);
        return intent;
    }

    /**
     * 打开群组详情
     *
     * @param groupId             群组id
     * @param fromUserAccountList 来源聊天会话的用户
     */
    public static void openGroupDetail(final Context context, String groupId, String fromUserAccountList) {
        // Requires a live IM connection; otherwise the localised login-status error is shown and
        // the method returns without launching.
        if (!LoginState.isImConnected()) {
            ToastHelper.getInstance().showToast(context.getString(R.string.common_loginstatu_error));
            return;
        }
        Intent intent = new Intent(context, ACT_GroupChatDetail.class);
        intent.putExtra("extra_str_group_id", groupId);
        intent.putExtra("extra_str_group_from_useraccount", fromUserAccountList);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开用户详细界面
     */
    public static void openUserDetail(final Context context, EvdalixOrgUser user) {
        // Passes true for isUserAccount because the org user's account is used, together with its
        // company, position and level details.
        openUserDetail(context, user.getUserAccount(), true, user.getCompanyFullName(), user.getCompany(), user.getPositionName(), user.getLevel());
    }

    /**
     * 打开用户详细界面
     */
    public static void openUserDetail(final Context context, String userAccount, boolean isUserAccount) {
        // Empty strings fill the optional details; buildUserDetailIntent leaves out extras for
        // empty values, so the detail screen sees them as absent.
        openUserDetail(context, userAccount, isUserAccount, "", "", "", "");
    }

    /**
     * 打开用户详细界面
     */
    public static void openUserDetail(final Context context, String userAccount, boolean isUserAccount, String companyFullName, String companyName, String positionName, String level) {
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, buildUserDetailIntent(context, userAccount, isUserAccount, companyFullName, companyName, positionName, level));
    }

    /**
     * 创建一个个人详细信息的 Intent
     * 如果isUserAccount为false（说明userAccount是userId），且userId是本人，也应该到个人自己的详情页面。
     */
    public static Intent buildUserDetailIntent(Context context, String userAccount, boolean isUserAccount, String companyFullName, String companyName, String positionName, String level) {
        Intent intent = new Intent(context, ACT_UserDetail.class);
        // && binds tighter than ||, so this reads as (account matches the current account) or (id
        // matches the current user id). For example, isUserAccount false with userAccount equal to
        // UserSession.getUserId() selects ACT_MyUserDetail. userAccount must be non-null.
        if (isUserAccount && userAccount.equals(UserSession.getCurrentUserAccount())
                || !isUserAccount && userAccount.equals(UserSession.getUserId())) {
            intent = new Intent(context, ACT_MyUserDetail.class);
        }
        intent.putExtra("USER_ACCOUNT_KEY", userAccount);
        intent.putExtra("IS_USER_ACCOUNT_KEY", isUserAccount);
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the key unset.
        if (!TextUtils.isEmpty(companyFullName)) {
            intent.putExtra("COMPANYFULLNAME_KEY", companyFullName);
        }
        if (!TextUtils.isEmpty(companyName)) {
            intent.putExtra("COMPANYNAME_KEY", companyName);
        }
        if (!TextUtils.isEmpty(positionName)) {
            intent.putExtra("POSITIONNAME_KEY", positionName);
        }
        if (!TextUtils.isEmpty(level)) {
            intent.putExtra("LEVEL_KEY", level);
        }
        return intent;
    }

    /**
     * 查看大图
     *
     * @param context           上下文
     * @param circleBiggerPics  大图url地址
     * @param clickedPicIndex   点击索引下标
     */
    public static void openImageViewer(final Context context, ArrayList<String> circleBiggerPics, int clickedPicIndex) {
        // requestCode 0 makes the full version use a plain startActivity instead of a result
        // launch.
        openImageViewer(context, circleBiggerPics, clickedPicIndex, 0);
    }

    /**
     * 查看大图
     *
     * @param context           上下文
     * @param circleBiggerPics  大图url地址
     * @param clickedPicIndex   点击索引下标
     * @param requestCode       请求code
     */
    public static void openImageViewer(final Context context, ArrayList<String> circleBiggerPics, int clickedPicIndex, int requestCode) {
        // A null small-picture list makes the full version skip the "extra_look_per_bigger_pic"
        // extra.
        openImageViewer(context, null, circleBiggerPics, clickedPicIndex, requestCode);
    }

    /**
     * 查看大图
     *
     * @param context           上下文
     * @param circlePerBigPics  小图url地址
     * @param circleBiggerPics  大图url地址
     * @param clickedPicIndex   点击索引下标
     */
    public static void openImageViewer(final Context context, ArrayList<String> circlePerBigPics, ArrayList<String> circleBiggerPics, int clickedPicIndex) {
        openImageViewer(context,circlePerBigPics, circleBiggerPics, clickedPicIndex, 0);
    }

    public static void openImageViewer(final Context context, ArrayList<String> circlePerBigPics, ArrayList<String> circleBiggerPics, int clickedPicIndex, int requestCode) {
        Intent intent = new Intent(context, ACT_MyViewPager.class);
        if(circlePerBigPics != null){
            intent.putExtra("extra_look_per_bigger_pic", circlePerBigPics);
        }
        intent.putExtra("extra_look_bigger_pic", circleBiggerPics);
        intent.putExtra("extra_look_current_pic", clickedPicIndex);
        // A result launch needs both a positive requestCode and an Activity context; for example,
        // requestCode 5 with an Application context falls back to startActivity, and no result is
        // delivered.
        if (requestCode > 0 && context instanceof Activity) {
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivityForResult((Activity) context, intent, requestCode);
        } else {
            com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
        }
    }

    /**
     * 查看照片
     *
     * @param context    上下文
     * @param msgId      消息ID
     * @param bigPicPath 大图地址
     * @param perPicPath 小图地址
     */
    public static void openPhotoView(final Context context, String msgId, String bigPicPath, String perPicPath) {
        Intent intent = new Intent(context, ACT_PhotoView.class);
        intent.putExtra("str_show_url", bigPicPath);//大图地址
        intent.putExtra("str_pre_show_url", perPicPath);//小图地址
        intent.putExtra("str_msg_id", msgId);//消息ID
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开图片浏览界面
     */
    public static void openImagePager(final Context context, String picPath) {
        Intent intent = new Intent(context, ACT_ZJGKPTImagePager.class);
        // The picture path travels under the key "ETR_STR_MSG_ID", which ACT_ZJGKPTImagePager must
        // read under that name.
        intent.putExtra("ETR_STR_MSG_ID", picPath);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 聊天浏览大图 带有小图地址
     *
     * @param context          上下文
     * @param circlePerBigPics 小图url地址
     * @param circleBiggerPics 大图url地址
     * @param picIds           图片ID
     * @param clickedPicIndex  点击索引下标
     * @param requestCode      请求code
     */
    public static void openChatImageViewer(final Activity context,
                                           ArrayList<String> circlePerBigPics,
                                           ArrayList<String> circleBiggerPics,
                                           final ArrayList<String> picIds,
                                           int clickedPicIndex,
                                           int requestCode) {
        // The watermark is off by default in this overload.
        openChatImageViewer(context, circlePerBigPics, circleBiggerPics, picIds, clickedPicIndex, false, requestCode);
    }

    /**
     * 聊天浏览大图 带有小图地址
     *
     * @param context          上下文
     * @param circlePerBigPics 小图url地址
     * @param circleBiggerPics 大图url地址
     * @param picIds           图片ID
     * @param clickedPicIndex  点击索引下标
     * @param showWatermarkTimes  是否显示水印
     * @param requestCode      请求code
     */
    public static void openChatImageViewer(final Activity context,
                                           ArrayList<String> circlePerBigPics,
                                           ArrayList<String> circleBiggerPics,
                                           final ArrayList<String> picIds,
                                           int clickedPicIndex,
                                           boolean showWatermarkTimes,
                                           int requestCode) {
        // The context is an Activity because this viewer is always started for a result;
        // requestCode is passed on as given, including 0.
        Intent intent = new Intent(context, ACT_ChatImageViewPager.class);
        if(circlePerBigPics != null){
            intent.putExtra("extra_look_per_bigger_pic", circlePerBigPics);
        }
        intent.putExtra("extra_look_bigger_pic", circleBiggerPics);
        intent.putExtra("extra_look_bigger_pic_id", picIds);
        intent.putExtra("extra_look_current_pic", clickedPicIndex);
        // showWatermarkTimes is stored under "extra_show_watermark".
        intent.putExtra("extra_show_watermark", showWatermarkTimes);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivityForResult(context, intent, requestCode);
    }

    /***
     * 启动一个不带参数的Activity
     */
    public static void openActivity(Context context, Class<?> cls) {
        // Starts the class with no extras, through the same animated helper.
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, cls));
    }

    /**
     * 打开便捷查找
     */
    public static void openSearchFriend(Context context, String quickSearch) {
        Intent intent = new Intent(context, ACT_SearchFriend.class);
        intent.putExtra("extra_searchfriend", quickSearch);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开同仁树
     */
    public static void openTongRenTree(Context context) {
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, new Intent(context, ACT_TongRenTree.class));
    }

    /**
     *  便捷会议打开会议界面
     */
    public static Intent buildMeetingIntent(final Context context, EKMeeting meeting){
        // A null meeting yields null. The voice screen is the default, and only the
        // MEETING_MULTI_VIDEO type switches to the video screen; the meeting object goes under
        // "meetingdatail", so EKMeeting has to be Serializable or Parcelable for putExtra to
        // accept it.
        if(meeting != null){
            Intent intent = new Intent(context, ACT_MeetingVoice.class);
            if(meeting.getMeetingType() == ECMeetingManager.ECMeetingType.MEETING_MULTI_VIDEO){
                intent = new Intent(context, ACT_MeetingVideo.class);
            }
            intent.putExtra("meetingdatail", meeting);
            return intent;
        }
        return null;
    }
    /**
     * 打开网页界面
     */
    @SuppressLint("DefaultLocale")
    public static void openWebUrl(Context context, String url) {
        // A null or empty url does nothing; any exception raised while launching is caught and
        // printed, so a failed launch does not propagate to the caller.
        try {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, ACT_OpenWebUrl.class);
                intent.putExtra("URL_KEY", url);
                com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 打开拨号界面
     */
    public static void dialPhone(Context context, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Uri mNumber = Uri.parse("tel:" + phoneNumber);
        context.startActivity(new Intent(Intent.ACTION_DIAL, mNumber));
    }

    /**
     * 发送邮件
     */
    public static void sendEmail(Context context, String sendTo) {
        // A mailto URI with ACTION_SENDTO limits the choice to email apps.
        Uri uri = Uri.parse("mailto:" + sendTo);
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(uri);
        context.startActivity(it);
    }

    /**
     * 打开接收文件列表
     */
    public static void openFileList(Context context, ImMessage msg) {
        Intent intent = new Intent(context, ACT_FileRecv.class);
        // Only the message id is passed on; msg must be non-null.
        intent.putExtra("STR_MSG_ID", msg.getMsgId());
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开文件列表
     */
    public static void openHnaFileList(Context context, FileOrgInfo info) {
        Intent intent = new Intent(context, ACT_HnaFileList.class);
        // The FileOrgInfo object goes in as an extra, so it must be Serializable or Parcelable.
        intent.putExtra("STR_FILE_ORG", info);
        com.evdalix.ekinglink.util.anim.ActivityNavigator.startActivity(context, intent);
    }

    /**
     * 打开更新版本
     */
    public static void openUpdateVersion(Activity activity, String info, AppUpdate.UpdateCallback callback, String downloadUrl, boolean isFocus) {
        Intent i = new Intent(activity, ACT_UpdateVersion.class);
        i.putExtra("str_version_info", info);
        i.putExtra("str_version_url", downloadUrl);
        i.putExtra("is_focus_update", isFocus);
        // The finish callback is passed through a static setter rather than the Intent, and it is
        // set before startActivity so it is in place when the screen starts.
        ACT_UpdateVersion.setFinishCallback(callback);
        activity.startActivity(i);
    }
}
