/*
 * Handles clicks on voice message rows for sent and received messages alike. A click marks the
 * message played, saving and notifying only when its status changes, and hides the unread dot on
 * received rows. It then plays the clip through the shared AudioRecorderManager, taking it from
 * the local file when one is set and from the remote URL otherwise. Messages whose user data is
 * TextPushData use a callback variant that forwards start, cancel, stop and completion to
 * overridable hooks; other messages get an empty completion listener, so the hooks never fire for
 * them.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.AudioRecorderManager;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.im.cache.MessageStatus;
import com.im.dao.MessageDao;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;
import com.im.javabean.addinfo.VoiceFileMessage;
import com.im.javabean.message.TextPushData;
import com.im.ui.view.AudioPlayView;

public abstract class VoiceItemBase extends BaseChatAdapter{

	public VoiceItemBase(Context context, ChatMessageAdapter adapter, boolean isSend) {
		super(context, adapter, isSend);
	}
	
	
	@Override
	public void onMessageClick(final View rootView, View anchorView, final ImMessage message) {
		ChatAddInfo addInfo = message.getChatAddInfo() ;
		if(addInfo != null && addInfo instanceof VoiceFileMessage){
			final AudioPlayView playView = ViewHolderUtils.findViewCached(rootView, R.id.image_chat_sound) ;
			// Sent rows have no unread dot, so the view is left null and the visibility step is
			// skipped.
			final View unreadView = isSend ? null : ViewHolderUtils.findViewCached(rootView, R.id.image_chat_sound_unread) ;
			final VoiceFileMessage vMsg = (VoiceFileMessage) addInfo ;
			final String url = getPlayUrl(vMsg);
			// Any message, sent ones included, whose status is not already the played code is
			// switched to it and persisted; repeated clicks cause no further saves.
			if(message.getMsgStatus() != MessageStatus.RECEIVEREADPLAY.getCode()){
				message.setMsgStatus(MessageStatus.RECEIVEREADPLAY.getCode());
				// 更新消息状态
				MessageDao.saveMessageAndNotify(message, false);
			}
			if (unreadView != null) {
				unreadView.setVisibility(View.GONE);
			}
			
			AudioRecorderManager recoder = AudioRecorderManager.getInstance(context);
			// The duration is handed to the player in whole seconds.
			int duration = (int) vMsg.getDuration();
			// Both onPlayStop and onCompletion route to onPlayCompleted, and cancel routes to
			// onPlayPaused.
			if (message.getChatUserData() instanceof TextPushData) {
				// 如果是T通知的语音
				recoder.playAudioWithCallback(url, playView, !isSend, duration, new AudioRecorderManager.PlaybackListener() {
					
					@Override
					public void onPlayStop() {
						onPlayCompleted(rootView, message);
					}
					
					@Override
					public void onPlayStart() {
						VoiceItemBase.this.onPlayStart(rootView, message);
					}
					
					@Override
					public void onPlayCancel() {
						onPlayPaused(rootView, message);
					}
				}, new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						onPlayCompleted(rootView, message);
					}
				});
			} else {
				// Plain playback with a completion listener that does nothing.
				recoder.playAudio(url, playView, !isSend, duration , new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
			}
		}
	}
	
	/**
	 * TextUtils.isEmpty covers both null and empty, so either case falls back to the remote URL,
	 * which is returned as is.
	 */
	protected String getPlayUrl(FileAddInfo fileAddInfo) {
		String result = fileAddInfo.getLocalUrl();
		if (TextUtils.isEmpty(result)) {
			result = fileAddInfo.getRemoteUrl();
		}
		return result;
	}
	
	/**
	 * Empty by default; called only on the TextPushData playback path.
	 */
	protected void onPlayStart(View rootView, ImMessage message) {
		
	}
	
	/**
	 * Empty by default; called when that playback is cancelled.
	 */
	protected void onPlayPaused(View rootView, ImMessage message) {
		
	}
	
	/**
	 * Empty by default; called on stop and on media completion for TextPushData playback.
	 */
	protected void onPlayCompleted(View rootView, ImMessage message) {
		
	}
}
