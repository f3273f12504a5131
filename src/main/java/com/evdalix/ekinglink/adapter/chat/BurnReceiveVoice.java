/*
 * Binds a received burn-after-reading voice row with a 7-second window that begins at the first
 * pause after playback starts, or at completion. The playback callbacks drive the state. Start
 * shows the flag, removes the stored start time and calls the dispatcher's delete. The first
 * pause, and every completion, store a new start time and start a countdown. Each countdown calls
 * deleteIfExpired when it finishes, so the message is deleted only once the newest stored time is
 * at least 7 seconds old. bindItem resumes a running countdown, shows the unread dot and sizes the
 * bubble by duration.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.VoiceFileMessage;
import com.im.message.MessageDispatcher;

public class BurnReceiveVoice extends VoiceItemBase {

    /**
     * Passes false to VoiceItemBase, matching the other receiving adapters.
     */
    public BurnReceiveVoice(Context context, ChatMessageAdapter eventListener) {
        super(context, eventListener, false);
    }

    @Override
    protected void onPlayStart(final View convertView, final ImMessage item) {
        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);

        // Playback start resets the row to the flag. It also removes the stored start time so that
        // running timers cancel themselves on their next tick.
        mViewBurnFlag.setVisibility(View.VISIBLE);
        mBurnCountDownView.setVisibility(View.GONE);
        MessageDispatcher.getInstance().deleteMessage(item, null);
        PreferenceUtils.remove(context, item.getMsgId());

        Logger2.debug("onVoiceStart");
        // Resetting the flag lets the next pause open a fresh window.
        hasStarted = false;
    }

    @Override
    protected void onPlayPaused(final View convertView, final ImMessage item) {
        // Only the first pause after a start opens the window; later pauses leave the running
        // countdown alone.
        if (!hasStarted) {
            final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
            final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);

            mViewBurnFlag.setVisibility(View.GONE);
            mBurnCountDownView.setVisibility(View.VISIBLE);
            PreferenceUtils.putString(context, item.getMsgId(), System.currentTimeMillis() + "");

            // The 7,000 ms here must match bindItem and deleteIfExpired.
            startCountDown(mBurnCountDownView, 7 * 1000, item);
            hasStarted = true;
        }
        Logger2.debug("onVoicePause");
    }

    /**
     * Completion always records a new start time and starts a countdown. A timer started by an
     * earlier pause is not cancelled, but only the newest timer updates the view, and
     * deleteIfExpired checks the newest stored time.
     */
    @Override
    protected void onPlayCompleted(final View convertView, final ImMessage item) {
        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);

        mViewBurnFlag.setVisibility(View.GONE);
        mBurnCountDownView.setVisibility(View.VISIBLE);
        // Overwrites any earlier start time, so the window is measured from completion.
        PreferenceUtils.putString(context, item.getMsgId(), System.currentTimeMillis() + "");

         startCountDown(mBurnCountDownView, 7 * 1000, item);
        Logger2.debug("onVoiceCompletion");
        hasStarted = true;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        View msgViewLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_msg_detail);
        TextView textLength = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_sound_length);
        ImageView imgSoundUnread = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_sound_unread);
        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);

        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo instanceof VoiceFileMessage) {
            VoiceFileMessage voiceFileMessage = (VoiceFileMessage) chatAddInfo;
            String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
            // Timers started for the message this view showed before no longer touch it.
            mBurnCountDownView.setTag(R.id.text_burn_count_down, null);

            if (!TextUtils.isEmpty(startCountDownTime)) {
                long l = System.currentTimeMillis() - Long.parseLong(startCountDownTime);
                // Example: started 2,500 ms ago leaves 4,500 ms, shown as 5. With nothing left,
                // neither view's visibility is changed here.
                long remainTime = 7 * 1000 - l;
                //至少大于0秒看的到
                if(remainTime > 0){
                    mViewBurnFlag.setVisibility(View.GONE);
                    mBurnCountDownView.setVisibility(View.VISIBLE);
                    startCountDown(mBurnCountDownView, remainTime, item);
                }
            } else {
                mViewBurnFlag.setVisibility(View.VISIBLE);
                mBurnCountDownView.setVisibility(View.GONE);
            }

            // The unread dot is shown only for the two unread statuses.
            int flag = item.getMsgStatus();
            if (flag == MessageStatus.RECEIVEREADUNPLAY.getCode() || flag == MessageStatus.RECEIVEUNREAD.getCode()) {
                imgSoundUnread.setVisibility(View.VISIBLE);
            } else {
                imgSoundUnread.setVisibility(View.GONE);
            }
            // The cast drops any fraction for the width math, while the label shows the duration
            // value as given.
            int soundDuration = (int) voiceFileMessage.getDuration();
            textLength.setText(String.format(context.getString(R.string.chat_record_length), voiceFileMessage.getDuration() + ""));

            // Width grows one step per second up to 60 s. E.g. 1080 px wide at density 3: minimum
            // 240, maximum extra 1080-480-240=360, so 30 s gives 30*360/60+240=420 px. Durations
            // past 60 s keep growing.
            int mMinVoiceWidth = DensityUtil2.dip2px(context, 80);
            int screenWidth = DensityUtil2.getScreenWidth(context);
            //居中音频item最大的宽度,减去（两边头像宽度 + 最大60s对应的宽度）
            int maxVoiceWidth = screenWidth - DensityUtil2.dip2px(context, 160) - mMinVoiceWidth;

            // 单位长度1秒
            int width = soundDuration * maxVoiceWidth / 60 + mMinVoiceWidth;
            Logger2.debug("Width: " + mMinVoiceWidth + " " + screenWidth + " " + maxVoiceWidth + " " + width);
            // The floor applies only when the extra width comes out negative, such as on a screen
            // narrower than 240 dp plus the minimum.
            if (width < mMinVoiceWidth) {
                width = mMinVoiceWidth;
            }
            ViewGroup.LayoutParams layoutParams = msgViewLayout.getLayoutParams();
            layoutParams.width = width;
            msgViewLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * One flag for the whole adapter instance, not one per message. It is set by pause or
     * completion and cleared by start.
     */
    private boolean hasStarted = false;

    /**
     * Each tick re-reads the stored start time. If it is gone because playback restarted, the
     * timer cancels before finishing. Only the timer last started on the view updates it; every
     * timer still deletes an expired message when it finishes.
     */
    private void startCountDown(final TextView textView, long time, final ImMessage item) {
        // A non-positive time starts no timer and leaves the tag as it was.
        if (time <= 0) {
            return;
        }
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Only the timer currently tagged on the view writes the seconds, so older timers
                // still running never overwrite it.
                if (textView.getTag(R.id.text_burn_count_down) == this) {
                    textView.setText(((millisUntilFinished + 999) / 1000) + "");
                }
                // A missing start time means playback restarted, so this timer stops without
                // reaching onFinish.
                String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
                if(TextUtils.isEmpty(startCountDownTime)){
                    Logger2.debug("onVoice onTick cancel");
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only the current timer hides the view, but every timer that finishes runs the
                // expiry check.
                if (textView.getTag(R.id.text_burn_count_down) == this) {
                    textView.setVisibility(View.GONE);
                }
                deleteIfExpired(item);
            }
        };
        textView.setTag(R.id.text_burn_count_down, countDownTimer);
        countDownTimer.start();
    }

    /**
     * Deletes only when a start time is stored and at least 7,000 ms old. For example, if a timer
     * from an earlier pause finishes while a completion stored a start 3,000 ms ago, nothing is
     * deleted.
     */
    private void deleteIfExpired(final ImMessage item) {
        String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
        long burnLong = 7 * 1000;
        if (!TextUtils.isEmpty(startCountDownTime)
                && System.currentTimeMillis() - Long.parseLong(startCountDownTime) >= burnLong) {
            // The stored time is removed before the message is deleted, so later binds of the same
            // id show the flag.
            PreferenceUtils.remove(context, item.getMsgId());
            MessageDao.deleteMessage(item);
            Logger2.debug("onVoiceCompletion can delete");
        } else {
            Logger2.debug("onVoiceCompletion cannot delete");
        }
    }


    @Override
    public int getLayoutId() {
        // Layout for the received burn-voice row.
        return R.layout.item_chat_burn_message_receivevoice;
    }
}
