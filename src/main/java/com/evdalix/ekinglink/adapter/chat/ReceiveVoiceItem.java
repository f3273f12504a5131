/*
 * Binds an incoming voice message row. A red dot stays visible while the message status is one of
 * two unplayed codes, the duration text is set, and the bubble width grows with the duration.
 * Click playback comes from VoiceItemBase, which also marks the message played and hides the dot.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.DensityUtil2;
import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.VoiceFileMessage;

public class ReceiveVoiceItem extends VoiceItemBase{
	
	public ReceiveVoiceItem(Context context , ChatMessageAdapter adapter){
		// False marks the row as received, so VoiceItemBase looks up and hides the unread dot on
		// click.
		super(context, adapter, false) ;
	}

	@Override
	public void bindItem(int position, View convertView, ViewGroup parent,
			ImMessage message , boolean execCallback) {
		super.bindItem(position, convertView, parent, message, execCallback) ;
		View detailLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_msg_detail);
		TextView voiceLength = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_sound_length) ;
		ImageView unreadView = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_sound_unread) ;
		ChatAddInfo addInfo = message.getChatAddInfo() ;
		if(addInfo instanceof VoiceFileMessage){
			VoiceFileMessage vMsg = (VoiceFileMessage) addInfo ;
			if(vMsg != null){
				
				if (message.getMsgStatus() == MessageStatus.RECEIVEREADUNPLAY.getCode() 
						|| message.getMsgStatus() == MessageStatus.RECEIVEUNREAD.getCode()) {
					unreadView.setVisibility(View.VISIBLE);
				}else {
					unreadView.setVisibility(View.GONE);
				}
				
				// The duration is truncated to whole seconds for the width; the label below still
				// gets the untruncated value.
				int lengthPerSecond = (int)vMsg.getDuration() ;
				voiceLength.setText(String.format(context.getString(R.string.chat_record_length), vMsg.getDuration()));
				
				int minWidth = DensityUtil2.dip2px(context, 80);
				int screenwidth = DensityUtil2.getScreenWidth(context);	
				// The minimum width is 80dp, and the extra width scales up to the screen width
				// minus 240dp at 60 seconds. At 1080px and density 3: min 240, maxWidth
				// 1080−480−240=360, and a 30s clip gives 240+360*30/60=420. Durations above 60
				// seconds keep widening beyond that.
				int maxWidth = screenwidth - DensityUtil2.dip2px(context, 160) - minWidth;
				// Multiplying before dividing keeps integer precision; maxWidth*(seconds/60) would
				// be 0 for any clip under a minute.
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
					// Reached only when the added term is negative, i.e. on a screen narrower than
					// 240dp or with a negative duration.
					viewWidth = minWidth;
				}
				// The existing params object is changed and set back, so the new width is applied
				// to the recycled view.
				ViewGroup.LayoutParams layoutParams = detailLayout.getLayoutParams();
				layoutParams.width = viewWidth;
				detailLayout.setLayoutParams(layoutParams);
			}
		}
	}
	

	@Override
	public int getLayoutId() {
		return R.layout.item_chat_message_receivevoice;
	}

}
