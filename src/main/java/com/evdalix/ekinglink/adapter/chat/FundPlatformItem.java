/*
 * Renders a fund-platform chat message: the text body of a TextMessageBody, with links for the
 * text and for the attachment, plus one thumbnail per attached image. The base LinkTextAdapter
 * binding runs first, and this class then rewrites the text view only when the message carries
 * attachment data. The image container is emptied and hidden on every bind before being refilled.
 * Clicking opens an image pager by message id when there are images and records an analytics
 * event.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.emotion_hw.EmotionManager;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatAttachmentData;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.ImageInfo;
import com.klinker.android.link_builder.Link;

import java.util.List;

/**
 * 资金管控平台消息Adapter ;
 * */
public class FundPlatformItem extends LinkTextAdapter {
	
	public FundPlatformItem(Context context, ChatMessageAdapter adapter) {
		super(context, adapter, false);
	}

	@Override
	public int getLayoutId(){
		return R.layout.item_chat_message_zjgkpt ;
	}
	
	@Override
	public void bindItem(int position, View convertView, ViewGroup parent,
			ImMessage msg , boolean execCallback) {
		super.bindItem(position, convertView, parent, msg, execCallback);
		TextView textMsgView = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_content);
		LinearLayout imageLayout = ViewHolderUtils.findViewCached(convertView, R.id.layout_image_zj);
		// Rows are recycled, so old thumbnails would otherwise stay; the container is shown again
		// only inside addImages.
		imageLayout.removeAllViews();
		imageLayout.setVisibility(View.GONE);
		ChatAddInfo addInfo = msg.getChatAddInfo();
		if (addInfo instanceof TextMessageBody) {
			TextMessageBody body = (TextMessageBody) addInfo;
			if (body != null) {
				String content = body.getText() ;
				ChatUserData data = msg.getChatUserData();
				// Text, links and images are set only for attachment data; for other user data
				// this method leaves the text view as the base binding left it.
				if(data != null && data instanceof ChatAttachmentData){
					
					ChatAttachmentData attachment = (ChatAttachmentData) data;
					List<ImageInfo> imgInfos = attachment.getImages() ;
					// Treats null text as empty so the suffix check and concatenation below work
					// on a string.
					if(content == null){
						content = "" ;
					}
					
					// Appends the fixed attachment hint only when the text is non-empty, an
					// attachment id exists, and the text does not already end with the hint with
					// or without its final full stop, so rebinding the same message never doubles
					// it.
					if (!TextUtils.isEmpty(content)
							&& !TextUtils.isEmpty(attachment.getAttachmentId())
							&& !(content.endsWith("详情查看附件") || content.endsWith("详情查看附件。"))) {
						content = content + "详情查看附件";
					}
					
					// Emotion conversion affects only the displayed text; link matching below runs
					// on the plain content string.
					textMsgView.setText(EmotionManager.getInstance(context).convertText(content , false));
					
					// Text links use the view's current text color, attachment links use the blue
					// color resource, and both lists go to the view in one call.
					List<Link> links = buildTextLinks(context, content, textMsgView.getCurrentTextColor());
					links.addAll(buildAttachmentLinks(context, attachment, msg.getMsgId(), R.color.button_text_color_blue));
					applyLinks(textMsgView, links);
					
					if(imgInfos != null && imgInfos.size() > 0){
						addImages(imageLayout , imgInfos);
					}
				}
			}
		}
	}
	
	/**
	 * Inflates one image view per entry. An entry with a local file path loads it, with the
	 * default image on error, and an entry without one shows the default image directly.
	 */
	private void addImages(LinearLayout parentView , List<ImageInfo> imgInfos){
		parentView.setVisibility(View.VISIBLE);
		for(int i = 0 ; i < imgInfos.size() ; i++){
			View view = LayoutInflater.from(context).inflate(R.layout.view_chat_zjgkpt_image, null) ;
			ImageView imageView = (ImageView) view.findViewById(R.id.image_chat_zjgkpt) ;
			ImageInfo imgInfo = imgInfos.get(i) ;
			if(!TextUtils.isEmpty(imgInfo.getLocalFilePath())){
				new ImageFillUtils(context).setUrl(imgInfo.getLocalFilePath())
					.setError(R.drawable.default_weibo_image)
					.into(imageView);
			}else{
				new ImageFillUtils(context).setResId(R.drawable.default_weibo_image).into(imageView);
			}
			parentView.addView(view);
		}
	}
	
	/**
	 * The image pager opens only when the attachment has images, but the analytics event is
	 * reported for any attachment message, including one without images.
	 */
	@Override
	public void onMessageClick(View itemView, View view, ImMessage msg) {
		ChatUserData data = msg.getChatUserData();
		if(data != null && data instanceof ChatAttachmentData){
			ChatAttachmentData attachments = (ChatAttachmentData) data;
			List<ImageInfo> images = attachments.getImages() ;
			if(images != null && images.size() > 0){
				ActivityNavigator.openImagePager(context, msg.getMsgId());
			}
			LifecycleTracker.reportEvent("点击资金平台消息", "");
		}
	}
}
