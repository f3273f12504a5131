/*
 * Base for the app's notification senders. It turns a NotificationData into a system notification,
 * tagged by type key plus session id, under an id each subclass fixes. It remembers every tag it
 * posted so cancelAll can clear them. Posting for a session first cancels that session's earlier
 * notice, so a session keeps one notice from this notifier. It also plays asset sounds through one
 * reused MediaPlayer and can run a background check that rings or vibrates according to current
 * settings.
 */
package com.im.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.badge.BadgeManager;
import com.evdalix.ekinglink.util.AlertHelper;
import com.evdalix.ekinglink.util.ImageUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.im.cache.ImConfig;
import com.im.cache.MessageNotifyHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.R;

/**
 * 消息提示管理器
 */
public abstract class AbstractNotifier<T> {

    /**
     * Created on the first playSound and reused by later calls.
     */
    private MediaPlayer player = null; //播放提示音
    /**
     * Tags posted by showNotification and not yet cancelled; cancelAll walks this list to remove
     * them.
     */
    protected List<String> notificationTags = new ArrayList<>();

    /**
     * Prefers the caller's application context and falls back to ImConfig's when the caller passes
     * null.
     */
    protected Context getContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        return ImConfig.getAppContext();
    }

    protected abstract String getTypeKey();

    public abstract int getNotifyId();

    /**
     * For example, type key "CalendarType" and session "42" give tag "CalendarType42". If
     * getTypeKey throws, the bare session id is used.
     */
    protected String buildTag(String sessionId) {
        try {
            return getTypeKey() + sessionId;
        } catch (Exception e) {
            e.printStackTrace();
            return sessionId;
        }
    }

    public void playSound(Context context, String voiceName) throws IOException {
        Context appContext = getContext(context);
        // A missing asset throws IOException here, before the player is touched.
        AssetFileDescriptor assets = appContext.getAssets().openFd(voiceName);
        try {
            if (player == null)
                player = new MediaPlayer();

            // Stopping and resetting let the one player be loaded with a new sound even while an
            // earlier one plays.
            if (player.isPlaying())
                player.stop();

            player.reset();
            // 设置音频文件到MediaPlayer对象中
            player.setDataSource(assets.getFileDescriptor(), assets.getStartOffset(), assets.getLength());
            // 让MediaPlayer对象准备
            player.prepare();
        } finally {
            // The descriptor is closed whether or not setup succeeds. A setup exception
            // propagates, and start is never reached.
            assets.close();
        }
        player.setLooping(false);
        player.start();
    }

    //重新读取最新的提示设置，按设置响铃/震动
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            //是否在响铃，若在响铃则跳过响铃处理
            //若不在响铃，则重新获取最新的提示设置
            if (!AlertHelper.getInstance().isRingtonePlaying()) {
                boolean enableVoice = MessageNotifyHelper.isVoiceEnabled(ImConfig.getAppContext());
                boolean enableVibrate = MessageNotifyHelper.isVibrateEnabled(ImConfig.getAppContext());
                //发出提示一次判断一下
                if (enableVoice)
                    AlertHelper.getInstance().playRingtone(ImConfig.getAppContext());

                if (enableVibrate)
                    AlertHelper.vibrateDefault(ImConfig.getAppContext());
            }
        }
    };

    //在新线程中执行一次提示检查
    protected void startCheck() {
        // A new thread per call; nothing waits for it or limits how many run at once.
        Thread notifyTaskThread = new Thread(notifyTask);
        notifyTaskThread.start();
    }

    //判断场景，是否需要提示
    protected boolean shouldAlert(Context context) {
        Context appContext = getContext(context);
        boolean enableVibrate = MessageNotifyHelper.isVibrateEnabled(appContext);
        boolean enableVoice = MessageNotifyHelper.isVoiceEnabled(appContext);
        // Vibrate on with voice off gives true; each of the other three combinations gives false.
        return enableVibrate ? !enableVoice : enableVibrate;
    }

    //计算消息提示类型
    protected int getNotifyMode(Context context) {
        Context appContext = getContext(context);
        boolean enableVibrate = MessageNotifyHelper.isVibrateEnabled(appContext);
        boolean enableVoice = MessageNotifyHelper.isVoiceEnabled(appContext);
        int vibrateAndSoundType = -1; //default
        if(enableVoice && enableVibrate){
            //if vibrate and sound are all on, use the currently system setting instead
            vibrateAndSoundType = -1;
        }else if(enableVoice && !enableVibrate){ //sound on and vibrate off
            vibrateAndSoundType = Notification.DEFAULT_SOUND;
        }else if(!enableVoice && enableVibrate){ //sound off and vibrate on
            vibrateAndSoundType = Notification.DEFAULT_VIBRATE;
        }else{ //all are off
            vibrateAndSoundType = Notification.DEFAULT_LIGHTS;
        }

        return vibrateAndSoundType;
    }

    //加载图标
    protected Bitmap loadAvatar(String photoUrl, String userAccount) {
        Bitmap avatar = null;
        try {
            // A load failure or null result falls through to a generated default avatar for the
            // account. Only a loaded bitmap is made circular, and if that fails the square one is
            // kept.
            avatar = ImageFillUtils.loadBitmap(ImConfig.getAppContext(), ImageUtils.toBigUrl(photoUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (avatar == null) {
            avatar = ImageFillUtils.createDefaultAvatar(ImConfig.getAppContext(), userAccount);
        } else {
            try {
                avatar = ImageFillUtils.toCircleBitmap(ImConfig.getAppContext(), avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return avatar;
    }

    protected void showNotification(Context context, NotificationData data) {
        if (data == null)
            return;

        Context appContext = getContext(context);
        //构建Notification
        PendingIntent intent = data.getPendingIntent();
        // Missing fields are filled in: the default intent, the app name for an empty title or
        // content, and the common push string for an empty subtext.
        intent = ((intent != null) ? intent : NotificationIntents.getDefaultIntent(appContext));

        String title = data.getTitle();
        title = (TextUtils.isEmpty(title) ? appContext.getString(R.string.app_name) : title);

        String content = data.getContent();
        content = (TextUtils.isEmpty(content) ? appContext.getString(R.string.app_name) : content);

        String subText = data.getSubText();
        subText = (TextUtils.isEmpty(subText) ? appContext.getString(com.evdalix.ekinglink.R.string.common_pushmsg) : subText);

        boolean shouldAlert = shouldAlert(appContext);
        int notifyMode = getNotifyMode(appContext);
        Bitmap largeIcon = data.getBitmap();

        String tag = buildTag(data.getSessionId());

        // Cancelling the same tag first replaces any earlier notice of this session and drops the
        // old tag before the new one is added.
        cancelNotification(tag);
        notificationTags.add(tag);

        Notification notification = AlertHelper.buildNotification(ImConfig.getAppContext(),
                com.evdalix.ekinglink.R.drawable.ic_app_link, notifyMode, shouldAlert, title,
                content, subText, largeIcon, intent);

        // Tapping dismisses the notice. The badge count is set only when both the user setting and
        // the badge manager allow it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (MessageNotifyHelper.isShowBadgeNum(appContext) && BadgeManager.getInstance().isBadgeEnabled()) {
            BadgeManager.getInstance().applyBadge(data.getUnreadCount(), notification);
        }

        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag plus the subclass id identifies the notice, so different sessions show side by side
        // while the same session replaces its own.
        notificationManager.notify(tag, getNotifyId(), notification);
    }

    protected void cancelNotification(String tag) {
        try {
            NotificationManager notificationManager = (NotificationManager) ImConfig.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(tag, getNotifyId());
                if(notificationTags.contains(tag)) {
                    notificationTags.remove(tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll() {
        try {
            NotificationManager notificationManager = (NotificationManager) ImConfig.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                for(String tag : notificationTags) {
                    notificationManager.cancel(tag, getNotifyId());
                }
                notificationTags.clear();
                // After the tracked tags, the untagged notice with the same id is cancelled too,
                // covering notices posted without a tag.
                notificationManager.cancel(getNotifyId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
