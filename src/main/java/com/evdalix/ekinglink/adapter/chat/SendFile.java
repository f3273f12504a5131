/*
 * Binds a sent file message: it shows the file name, a formatted size and an extension-based icon.
 * A click on a row holding file info opens the file list for that message and reports an analytics
 * event.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.base.FileUtil2;
import com.evdalix.ekinglink.common.analytics.LifecycleTracker;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.evdalix.ekinglink.util.FileOpenUtil;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.FileAddInfo;

/**
 * 发送文件适配器
 */

public class SendFile extends VoiceItemBase {

    public SendFile(Context context, ChatMessageAdapter eventListener) {
        // Extends VoiceItemBase and passes true, as the sending adapters do.
        super(context, eventListener, true);
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage item, boolean execCallback) {
        super.bindItem(position, convertView, parent, item, execCallback);
        TextView fileName = ViewHolderUtils.findViewCached(convertView, R.id.text_msg_file_name);
        TextView fileSize = ViewHolderUtils.findViewCached(convertView, R.id.text_msg_file_size);
        ImageView fileIcon = ViewHolderUtils.findViewCached(convertView, R.id.image_msg_file_icon);

        ChatAddInfo chatAddInfo = item.getChatAddInfo();
        // Views are filled only when the message carries file info.
        if (chatAddInfo != null && chatAddInfo instanceof FileAddInfo) {
            FileAddInfo fileAddInfo = (FileAddInfo) chatAddInfo;
            fileName.setText(fileAddInfo.getFileName());
            fileSize.setText(FileUtil2.formatFileSize(fileAddInfo.getLength()));
            // The icon resource is chosen from the extension alone.
            fileIcon.setImageResource(FileOpenUtil.getFileIconRes(fileAddInfo.getFileExt()));
        }
    }

    @Override
    public void onMessageClick(View convertView, View detailLayout, final ImMessage item) {
        // Clicks on rows without file info do nothing.
        if(item.getChatAddInfo() instanceof FileAddInfo){
            ActivityNavigator.openFileList(context, item);
            // The event is reported after navigation, with an empty second argument.
            LifecycleTracker.reportEvent("点击文件消息", "");
        }
    }


    @Override
    public int getLayoutId() {
        // Layout for the sent file row.
        return R.layout.item_chat_message_send_file;
    }
}
