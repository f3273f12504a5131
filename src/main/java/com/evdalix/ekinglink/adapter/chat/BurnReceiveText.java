/*
 * Binds a received burn-after-reading text row. The burn window scales with text length: the
 * larger of 10 seconds and 0.6 seconds per character. Until the first click, bindItem shows the
 * covered content view and the burn flag. After that it shows the revealed text and, while time
 * remains, a countdown. onMessageClick reveals the text, marks the message read-played, starts the
 * countdown and a background deletion thread, and stores the start time under the message id. As
 * in the image adapter, the running timer is kept as a tag on the countdown view.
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
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.message.MessageDispatcher;

/**
 * 阅后即焚文本描述
 */

public class BurnReceiveText extends LinkTextAdapter {

    /**
     * Passes false to LinkTextAdapter, matching the other receiving adapters.
     */
    public BurnReceiveText(Context context, ChatMessageAdapter eventListener) {
        super(context, eventListener, false);
    }


    @Override
    public void bindItem(final int position, final View convertView, final ViewGroup parent, final ImMessage item, final boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        final TextView mBurnTextView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);
        final TextView mBurnedTextView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content_burn);
        final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
        final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo != null && chatAddInfo instanceof TextMessageBody) {
            String text = ((TextMessageBody) chatAddInfo).getText();
            // The text is put on the revealed view first, then handed to the inherited
            // showBurnText together with that view's current text color.
            mBurnedTextView.setText(text);
            showBurnText(context, mBurnedTextView, text, mBurnedTextView.getCurrentTextColor());
            // Window in whole seconds, truncated after the max: 10 chars gives 6.0 and so 10; 50
            // chars gives 30; 21 chars gives 12.6, truncated to 12.
            long burnLong = (long) Math.max(10, text.length() * 0.6);
            String startCountDownTime = PreferenceUtils.getString(context, item.getMsgId());
            // Stops any timer from the message this recycled row showed before.
            cancelCountDown(mBurnCountDownView);
            if (!TextUtils.isEmpty(startCountDownTime)) {
                // Once opened, the row keeps showing the revealed text even after the window ends;
                // only the countdown is hidden then.
                mBurnTextView.setVisibility(View.GONE);
                mBurnedTextView.setVisibility(View.VISIBLE);
                long l = System.currentTimeMillis() - Long.parseLong(startCountDownTime);
                // The window is in seconds here and converted to ms: for 30 s, opened 12,000 ms
                // ago, 18,000 ms remain.
                long remainTime = burnLong * 1000 - l;
                if (remainTime > 0) {
                    mViewBurnFlag.setVisibility(View.GONE);
                    mBurnCountDownView.setVisibility(View.VISIBLE);
                    startCountDown(mBurnCountDownView, remainTime);
                } else {
                    mBurnCountDownView.setVisibility(View.GONE);
                }
            } else {
                // Not yet opened: the covered view and flag are shown, and the revealed text stays
                // hidden.
                mBurnTextView.setVisibility(View.VISIBLE);
                mBurnedTextView.setVisibility(View.GONE);
                mViewBurnFlag.setVisibility(View.VISIBLE);
                mBurnCountDownView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onMessageClick(View convertView, View detailLayout, final ImMessage item) {
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo != null && chatAddInfo instanceof TextMessageBody) {
            final TextView mBurnTextView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);
            final TextView mBurnedTextView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content_burn);
            final TextView mBurnCountDownView = ViewHolderUtils.findViewCached(convertView, R.id.text_burn_count_down);
            final View mViewBurnFlag = ViewHolderUtils.findViewCached(convertView, R.id.image_burn_flag);
            String text = ((TextMessageBody) chatAddInfo).getText();
            // Same formula as in bindItem, but multiplied into milliseconds here, e.g. 50 chars
            // gives 30,000.
            long burnLong = (long) Math.max(10, text.length() * 0.6)*1000;
            // A click while the window is still running is ignored; otherwise the full window
            // starts and the stored start time is written.
            String started = PreferenceUtils.getString(context, item.getMsgId());
            if (!TextUtils.isEmpty(started) && System.currentTimeMillis() - Long.parseLong(started) < burnLong) {
                return;
            }
            // Reveals the text and swaps the flag for the countdown before the status is saved.
            mBurnTextView.setVisibility(View.GONE);
            mBurnedTextView.setVisibility(View.VISIBLE);
            mViewBurnFlag.setVisibility(View.GONE);
            mBurnCountDownView.setVisibility(View.VISIBLE);
            //首次查看状态更改
            if(item.getMsgStatus() != MessageStatus.RECEIVEREADPLAY.getCode()){
                item.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
                MessageDao.saveMessageAndNotify(item, false);
            }
            // The countdown always starts from the full window, because clicks inside a running
            // window have already returned.
            startCountDown(mBurnCountDownView, burnLong);
            // A background thread wakes once a second until burnLong ms have passed, then removes
            // the stored start time and deletes the message, whatever the row is showing by then.
            new Thread() {
                @Override
                public void run() {
                    //阅后即焚，弹窗视为阅后
                    long startTime = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - startTime) <= burnLong) {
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
            // The dispatcher call comes before the start time is written, and the start time is
            // the last step.
            MessageDispatcher.getInstance().deleteMessage(item, null);
            PreferenceUtils.putString(context, item.getMsgId(), System.currentTimeMillis() + "");

        }
    }


    /**
     * Replaces any timer on the view; a non-positive time only clears it.
     */
    private void startCountDown(final TextView textView, long time) {
        cancelCountDown(textView);
        if (time <= 0) {
            return;
        }
        CountDownTimer countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds, so 9,500 ms shows 10.
                textView.setText(((millisUntilFinished + 999) / 1000) + "");
            }

            @Override
            public void onFinish() {
                textView.setVisibility(View.GONE);
            }
        };
        // The tag is set before start so cancelCountDown can reach the timer from its first tick.
        textView.setTag(R.id.text_burn_count_down, countDownTimer);
        countDownTimer.start();
    }

    private void cancelCountDown(TextView textView) {
        Object tag = textView.getTag(R.id.text_burn_count_down);
        if (tag instanceof CountDownTimer) {
            ((CountDownTimer) tag).cancel();
        }
        textView.setTag(R.id.text_burn_count_down, null);
    }

    @Override
    public int getLayoutId() {
        // Layout for the received burn-text row.
        return R.layout.item_chat_burn_message_receivetext;
    }
}
