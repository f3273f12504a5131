/*
 * Binds a received burn-after-reading image row and runs its 30-second burn window. The window's
 * start time is kept in preferences under the message id. bindItem reads that time and shows
 * either the burn flag (never opened) or a live countdown of what remains. onMessageClick opens
 * the photo and marks the message read-played. On the first open it also starts the countdown,
 * spawns a thread that deletes the message once the window ends, and stores the start time. Each
 * countdown timer is held as a tag on the countdown view, so a rebind or restart cancels the old
 * one first.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.PreferenceUtils;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.message.MessageDispatcher;

/**
 * 阅后即焚，弹窗视为阅后
 */

public class BurnReceiveImage extends ImageAdapter {

    /**
     * Passes false to ImageAdapter, as every receiving adapter in this package does; the sending
     * adapters pass true.
     */
    public BurnReceiveImage(Context context, ChatMessageAdapter myMsgListener) {
        super(context, myMsgListener, false);
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        // The superclass binds the row first; this method then overlays transfer progress and burn
        // state on the same views.
        super.bindItem(position, convertView, parent, item, execCallback);
        final TextView textProgress = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_progress);
        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo instanceof ImageAddInfo) {
            int progress;
            // Whole-percent progress with integer division, e.g. 512 of 2048 bytes gives 25. A
            // zero total counts as complete, which also avoids dividing by zero.
            if (item.getTotalByte() != 0) {
                 progress = item.getProgressByte() * 100 / item.getTotalByte();
            } else {
                progress = 100;
            }
            textProgress.setText(progress + "%");
            // At 100% the label is emptied and hidden; below that it shows text such as "25%".
            if (progress == 100) {
                textProgress.setText("");
                textProgress.setVisibility(View.GONE);
            }
        }

        // An empty value means the photo was never opened; otherwise it holds the epoch-millis
        // time of the first open, as written by onMessageClick.
        String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
        long burnLong = 30 * 1000;
        // Stops any timer left from the message this recycled row showed before, so that timer
        // cannot keep writing into this view.
        cancelCountDown(mBurnCountDownView);
        if (!TextUtils.isEmpty(startCountDownTime)) {
            long l = System.currentTimeMillis() - Long.parseLong(startCountDownTime);
            // Example: opened 12,000 ms ago leaves 18,000 ms. When nothing remains, the countdown
            // is hidden and the flag keeps its current visibility.
            long remainTime = burnLong - l;
            //至少大于0秒看的到
            if(remainTime > 0){
                // While time remains, the flag gives way to a countdown resumed from the remaining
                // time rather than from the full 30 seconds.
                mViewBurnFlag.setVisibility(View.GONE);
                mBurnCountDownView.setVisibility(View.VISIBLE);
                startCountDown(mBurnCountDownView, remainTime);
            } else {
                mBurnCountDownView.setVisibility(View.GONE);
            }
        } else {
            // Never opened: show the flag and no countdown.
            mViewBurnFlag.setVisibility(View.VISIBLE);
            mBurnCountDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageClick(final View convertView, final View detailLayout, final ImMessage item) {
        String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
        // The 30,000 ms window must match the value in bindItem and the background thread's loop
        // bound.
        long burnLong = 30 * 1000;
        // An expired burn window opens nothing.
        if (!TextUtils.isEmpty(startCountDownTime)
                && System.currentTimeMillis() - Long.parseLong(startCountDownTime) >= burnLong) {
            return;
        }
        // The photo opens on every click within the burn window, before any burn bookkeeping.
        openPhoto(item);
        // The status is saved only when it changes, so repeated clicks do not rewrite the message.
        if (item.getMsgStatus() != MessageStatus.RECEIVEREADPLAY.getCode()) {
            item.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
            MessageDao.saveMessageAndNotify(item, false);
        }

        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);
        // A reopen inside the window only restarts the countdown from the remaining time; it
        // stores no new start time and spawns no second thread.
        if (!TextUtils.isEmpty(startCountDownTime)) {
            long l = System.currentTimeMillis() - Long.parseLong(startCountDownTime);
            long remainTime = burnLong - l;
            //至少大于0秒看的到
            if(remainTime > 0){
                mBurnCountDownView.setVisibility(View.VISIBLE);
                mViewBurnFlag.setVisibility(View.GONE);
                startCountDown(mBurnCountDownView, remainTime);
            }
        } else {
            // First open: the countdown runs for the full window.
            mBurnCountDownView.setVisibility(View.VISIBLE);
            mViewBurnFlag.setVisibility(View.GONE);
            startCountDown(mBurnCountDownView, burnLong);
            // The thread is not tied to the view. It wakes once a second until 30 s have passed,
            // then removes the stored start time and deletes the message, even if the row has
            // since been recycled.
            new Thread() {
                @Override
                public void run() {
                    //阅后即焚，弹窗视为阅后
                    long startTime = System.currentTimeMillis();
                    // The loop uses <= and one-second sleeps, so deletion comes at or up to about
                    // a second after the 30 s mark.
                    while ((System.currentTimeMillis() - startTime) <= 30 * 1000) {
                        try {
                            sleep(1000);//sleep 1000ms
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("Burn", "onFinish");
                    PreferenceUtils.remove(context, item.getMsgId());
                    MessageDao.deleteMessage(item);
                }
            }.start();
            // Called on the calling thread right after the background thread starts, and before
            // the start time is stored.
            MessageDispatcher.getInstance().deleteMessage(item, null);
            // The start time is stored as a decimal string of epoch millis, which bindItem and
            // later clicks read back with Long.parseLong.
            PreferenceUtils.putString(context, item.getMsgId(), System.currentTimeMillis() + "");
        }
    }

    /**
     * Replaces whatever timer the view holds. A non-positive time only clears the old timer.
     */
    private void startCountDown(final TextView textView, long time) {
        cancelCountDown(textView);
        if (time <= 0) {
            return;
        }
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining millis up to whole seconds: 18,001 ms shows 19 and 18,000
                // shows 18, so 0 is never shown while time remains.
                textView.setText(((millisUntilFinished + 999) / 1000) + "");
            }

            @Override
            public void onFinish() {
                // When the countdown ends only the countdown view is hidden; the flag keeps its
                // visibility.
                textView.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
        // The timer is stored under the countdown view's id as the tag key so cancelCountDown can
        // find it later.
        textView.setTag(R.id.text_burn_count_down, countDownTimer);
    }

    private void cancelCountDown(TextView textView) {
        Object previous = textView.getTag(R.id.text_burn_count_down);
        if (previous instanceof CountDownTimer) {
            ((CountDownTimer) previous).cancel();
        }
        // Clearing the tag even when no timer was found leaves the view with no stale reference.
        textView.setTag(R.id.text_burn_count_down, null);
    }

    /**
     * The full-size source prefers the remote URL over the local one, and the preview prefers the
     * thumbnail over the remote URL. Either stays empty when neither candidate is set.
     */
    private void openPhoto(ImMessage item) {
        ImageAddInfo addInfo = ((ImageAddInfo) item.getChatAddInfo());

        // Without image info nothing opens, but onMessageClick still goes on to update the status
        // and burn state.
        if (addInfo == null) {
            return;
        }

        String originUrl = "";
        if (!TextUtils.isEmpty(addInfo.getRemoteUrl())) {
            originUrl = addInfo.getRemoteUrl();
        } else if (!TextUtils.isEmpty(addInfo.getLocalUrl())) {
            originUrl = addInfo.getLocalUrl();
        }

        String imageUrl = "";
        if (!TextUtils.isEmpty(addInfo.getThumbnailFileUrl())) {
            imageUrl = addInfo.getThumbnailFileUrl();
        } else if (!TextUtils.isEmpty(addInfo.getRemoteUrl())) {
            imageUrl = addInfo.getRemoteUrl();
        }
        ActivityNavigator.openPhotoView(context, item.getMsgId(), originUrl, imageUrl);
    }

    @Override
    public int getLayoutId() {
        // Layout for the received burn-image row.
        return R.layout.item_chat_burn_message_receiveimage;
    }
}
