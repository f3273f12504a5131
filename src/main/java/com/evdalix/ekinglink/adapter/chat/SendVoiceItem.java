/*
 * Binds an outgoing voice message row: it sets the duration text and scales the bubble width with
 * the duration, the same way as for received voice. There is no unread dot, and click playback
 * comes from VoiceItemBase.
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

public class SendVoiceItem extends VoiceItemBase{
	
	public SendVoiceItem(Context context , ChatMessageAdapter adapter){
		// True marks the row as sent, so VoiceItemBase skips the unread-dot lookup and passes
		// false to the player for the received flag.
		super(context, adapter , true) ;
	}

	@Override
	public void bindItem(int position, View convertView, ViewGroup parent,
			ImMessage message , boolean execCallback) {
		super.bindItem(position, convertView, parent, message, execCallback);
		View detailLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_msg_detail);
		TextView voiceLength = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_sound_length) ;
		ChatAddInfo addInfo = message.getChatAddInfo() ;
		if(addInfo instanceof VoiceFileMessage){
			VoiceFileMessage vMsg = (VoiceFileMessage) addInfo ;
			if(vMsg != null){
				
				// Whole seconds are used only for the width calculation.
				int lengthPerSecond = (int)vMsg.getDuration() ;
				
				voiceLength.setText(String.format(context.getString(R.string.chat_record_length), vMsg.getDuration() + ""));
				
				int minWidth = DensityUtil2.dip2px(context, 80);
				int screenwidth = DensityUtil2.getScreenWidth(context);
				
				// This is the same width rule as for received voice: at a 1080px screen and
				// density 3, a 10s clip gives 240+360*10/60=300px, and a 60s clip gives 600px.
				int maxWidth = screenwidth - DensityUtil2.dip2px(context, 160) - minWidth;
				int viewWidth = minWidth + (maxWidth * lengthPerSecond / 60);
				Logger2.debug("Width: "
						+ minWidth
						+ " "
						+ screenwidth
						+ " "
						+ maxWidth
						+ " "
						+ viewWidth);
					
				// 设置view的宽度
				if (viewWidth < minWidth) {
					// Applies only if the scaled term is negative, such as when the screen is
					// narrower than 240dp.
					viewWidth = minWidth;
				}
				
				ViewGroup.LayoutParams layoutParams = detailLayout.getLayoutParams();
				layoutParams.width = viewWidth;
				detailLayout.setLayoutParams(layoutParams);
			}
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.item_chat_message_sendvoice;
	}

}
