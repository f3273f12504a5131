/*
 * Shared base for image bubbles. It draws the image and, on a tap, opens the image viewer with
 * parallel lists of preview URLs, original URLs and message ids. A message whose user data is a
 * TextPushData opens on its own. Any other message gathers the image messages that MessageDao
 * returns for the same partner, drops push ones, and starts the viewer at the tapped message's
 * index. Which URL wins depends on whether the message status is at or above RECEIVEUNREAD.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.widget.ChatImageView;
import com.im.cache.MessageStatus;
import com.im.dao.GroupManager;
import com.im.dao.MessageDao;
import com.im.message.MessageUtils;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.ImageAddInfo;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.TextPushData;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageAdapter extends BaseChatAdapter {
    public ImageAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    /**
     * The flag passed to showImage is true when the status is below RECEIVEUNREAD. Nothing is
     * drawn when the add-info is null. A non-null add-info must be an ImageAddInfo because of the
     * cast.
     */
    protected void loadImage(final ImMessage message, ChatImageView imageView) {
        ImageAddInfo imgAdd=(ImageAddInfo)message.getChatAddInfo();
        if(imgAdd!=null)
            imgAdd.showImage(imageView, message.getMsgStatus()<MessageStatus.RECEIVEUNREAD.getCode(), message.getImageWidth(), message.getImageHeight());
    }
    @Override
    public void onMessageClick(View parent, View clickedView, ImMessage message) {

        // Returns early in edit mode, where taps are meant for selection rather than for opening
        // images.
        if(adapter.isEditMode()) {
            return;
        }
        if(null==message)
            return;
        // Only chat-type messages whose add-info is an ImageAddInfo go on to open the viewer.
        if (!MessageUtils.isChatType(message.getMsgType()))
            return;

        ChatAddInfo addInfo =message.getChatAddInfo();

        if(addInfo==null||!(addInfo instanceof ImageAddInfo))
            return;

        // The three lists stay parallel: index i in each one refers to the same message.
        ArrayList<String> listImage = new ArrayList<String>();           //保存缩略图展示
        ArrayList<String> listOrigImage = new ArrayList<String>();       //保存原始图展示
        ArrayList<String> messageIds = new ArrayList<String>();
        int currentItem = 0;

        //查找出当前显示的图片
        ChatUserData userData = message.getChatUserData();
        if (null != userData && userData instanceof TextPushData) {
            //推送消息只展示当前这一张图片
            ImageAddInfo textPushAddInfo =(ImageAddInfo)addInfo;

            String localImage;
            String origImage;

            // At or above RECEIVEUNREAD, the original is the remote URL, falling back to the local
            // URL. The preview is the local URL, falling back to the thumbnail file URL. Each
            // becomes "" when both of its sources are empty. For example, remote "" and local
            // "/a.jpg" give "/a.jpg" for both.
            if (message.getMsgStatus() >= MessageStatus.RECEIVEUNREAD.getCode()) {
                origImage=TextUtils.isEmpty(textPushAddInfo.getRemoteUrl()) ? "" : textPushAddInfo.getRemoteUrl();
                if (TextUtils.isEmpty(origImage)) {
                    origImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? "" : textPushAddInfo.getLocalUrl();
                }

                localImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? ""
                        : textPushAddInfo.getLocalUrl();
                if (TextUtils.isEmpty(localImage)) {
                    localImage=TextUtils.isEmpty(textPushAddInfo.getThumbnailFileUrl()) ? ""
                            : textPushAddInfo.getThumbnailFileUrl();
                }
            } else {
                //状态小于RECEIVEUNREAD时优先使用本地图片
                origImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? "" : textPushAddInfo.getLocalUrl();
                // The original falls back from the local URL to the remote URL.
                if (TextUtils.isEmpty(origImage)) {
                    origImage=TextUtils.isEmpty(textPushAddInfo.getRemoteUrl()) ? "" : textPushAddInfo.getRemoteUrl();
                }

                // The preview prefers the thumbnail file and falls back to the local URL.
                localImage=TextUtils.isEmpty(textPushAddInfo.getThumbnailFileUrl()) ? ""
                        : textPushAddInfo.getThumbnailFileUrl();

                if (TextUtils.isEmpty(localImage)) {
                    localImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? ""
                            : textPushAddInfo.getLocalUrl();
                }
            }
            // A push message yields one-element lists, so the viewer opens at index 0.
            listImage.add(localImage);
            listOrigImage.add(origImage);
            messageIds.add(message.getMsgId());
            ActivityNavigator.openChatImageViewer((Activity)this.context,listImage,listOrigImage,messageIds, 0, 49154);
        } else {
            // Other images from the same partner are shown alongside, in the order the DAO returns
            // them.
            List<ImMessage> listMsg = MessageDao.getImageMessagesByPartner(message.getPartnerId());
            for (int i = 0; i < listMsg.size(); i++) {
                ImMessage msg = listMsg.get(i);
                String localImage = "";
                String origImage;
                ChatUserData msgPushData = msg.getChatUserData();
                ChatAddInfo msgAdd = msg.getChatAddInfo();

                // Push messages and non-image add-infos are skipped, so list indexes count only
                // the images that were added.
                if (!(msgPushData instanceof TextPushData)&&(msgAdd instanceof ImageAddInfo)) {

                    ImageAddInfo textPushAddInfo=(ImageAddInfo) msgAdd;
                    if(textPushAddInfo==null){
                        continue;
                    }

                        //状态不小于RECEIVEUNREAD时优先使用远程原图
                        if (msg.getMsgStatus() >= MessageStatus.RECEIVEUNREAD.getCode()) {
                            origImage=TextUtils.isEmpty(textPushAddInfo.getRemoteUrl()) ? "" : textPushAddInfo.getRemoteUrl();
                            if (TextUtils.isEmpty(origImage)) {
                                origImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? "" : textPushAddInfo.getLocalUrl();
                            }

                            localImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? ""
                                    : textPushAddInfo.getLocalUrl();
                            if (TextUtils.isEmpty(localImage)) {
                                localImage=TextUtils.isEmpty(textPushAddInfo.getThumbnailFileUrl()) ? ""
                                        : textPushAddInfo.getThumbnailFileUrl();
                            }
                        } else {
                            //状态小于RECEIVEUNREAD时优先使用本地图片
                            origImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? "" : textPushAddInfo.getLocalUrl();
                            if (TextUtils.isEmpty(origImage)) {
                                origImage=TextUtils.isEmpty(textPushAddInfo.getRemoteUrl()) ? "" : textPushAddInfo.getRemoteUrl();
                            }

                            localImage=TextUtils.isEmpty(textPushAddInfo.getThumbnailFileUrl()) ? ""
                                    : textPushAddInfo.getThumbnailFileUrl();

                            if (TextUtils.isEmpty(localImage)) {
                                localImage=TextUtils.isEmpty(textPushAddInfo.getLocalUrl()) ? ""
                                        : textPushAddInfo.getLocalUrl();
                            }
                        }
                        listImage.add(localImage);
                        listOrigImage.add(origImage);
                        messageIds.add(msg.getMsgId());
                        // currentItem is the list index of the tapped message, matched by id. If
                        // the DAO result lacks that message, the viewer starts at 0.
                        if (message.getMsgId().equals(msg.getMsgId())){
                            currentItem = listImage.size() - 1;
                        }
                    }
                }
                // canCollect is the group's secrecy flag for group messages and false for
                // everything else.
                boolean canCollect = message.isGroup() ? GroupManager.isSecrecy(message.getGroupId()) : false;
                ActivityNavigator.openChatImageViewer((Activity)this.context,listImage,listOrigImage,messageIds, currentItem , canCollect, 49154);
        }
        // Reported after either viewer path, but not after any early return.
        LifecycleTracker.reportEvent("点击图片消息","");
    }
}
