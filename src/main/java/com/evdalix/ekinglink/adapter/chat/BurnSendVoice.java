/*
 * Binds a sent burn-after-reading voice row: it shows the length label and widens the bubble with
 * the recording's duration, using the same formula as the received burn-voice row. No burn
 * countdown runs on the sending side.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.VoiceFileMessage;

public class BurnSendVoice extends VoiceItemBase {

    public BurnSendVoice(Context context, ChatMessageAdapter eventListener) {
        // Passes true to VoiceItemBase, matching the other sending adapters.
        super(context, eventListener, true);
    }


    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        View msgViewLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_msg_detail);
        TextView textLength = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_sound_length);
        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        if (chatAddInfo instanceof VoiceFileMessage) {
            VoiceFileMessage voiceFileMessage = (VoiceFileMessage) chatAddInfo;
            if (voiceFileMessage != null) {
                int soundDuration = (int) voiceFileMessage.getDuration();
                // The label uses the raw duration value, while the width uses it truncated to
                // whole seconds.
                textLength.setText(String.format(context.getString(R.string.chat_record_length), voiceFileMessage.getDuration() + ""));

                // Bubble width is 80 dp plus a share of the remaining width per second of audio,
                // full share at 60 s. E.g. at 1080 px and density 3, a 15 s clip gives
                // 15*360/60+240=330 px.
                int mMinVoiceWidth = DensityUtil2.dip2px(context, 80);
                int screenWidth = DensityUtil2.getScreenWidth(context);

                //居中音频item最大的宽度,减去（两边头像宽度 + 最大60s对应的宽度）
                int maxVoiceWidth = screenWidth - DensityUtil2.dip2px(context, 160) - mMinVoiceWidth;
                // 单位长度1秒
                int width = soundDuration * maxVoiceWidth / 60 + mMinVoiceWidth;
                Logger2.debug("Width: " + mMinVoiceWidth + " " + screenWidth + " " + maxVoiceWidth + " " + width);
                // The floor matters only when the computed extra width is negative, as on very
                // narrow screens.
                if (width < mMinVoiceWidth) {
                    width = mMinVoiceWidth;
                }
                ViewGroup.LayoutParams layoutParams = msgViewLayout.getLayoutParams();
                layoutParams.width = width;
                msgViewLayout.setLayoutParams(layoutParams);
            }
        }
    }


    @Override
    public int getLayoutId() {
        // Layout for the sent burn-voice row.
        return R.layout.item_chat_burn_message_sendvoice;
    }
}
