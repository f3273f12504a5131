/*
 * Binds an outgoing shared-collection row. The title, thumbnail and body are built from the
 * CollectionItem's first entry: a placeholder string for no items, the value of a KeyValueItem, or
 * a generated summary for ProfileItems. If none of these applies, a TextMessageBody's text becomes
 * the title. ForwardMessageBase supplies the click handling that opens the collection.
 */
package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.ViewHolderUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.evdalix.ekinglink.util.imagefill.ImageFillUtils;
import com.evdalix.ekinglink.widget.emotion_hw.EmotionManager;
import com.evtavia.javabean.ImMessage;
import com.im.javabean.addinfo.ChatAddInfo;
import com.im.javabean.addinfo.TextMessageBody;
import com.im.javabean.message.ChatUserData;
import com.im.javabean.message.CollectionItem;
import com.im.javabean.message.KeyValueItem;
import com.im.javabean.message.ProfileItem;
import com.im.javabean.message.Transferable;

import java.util.List;

public class SendShareMessage extends ForwardMessageBase {

    public SendShareMessage(Context context, ChatMessageAdapter messageAdapter) {
        // Passing true marks the row as sent, mirroring ReceiveShareMessage.
        super(context, messageAdapter, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_message_sendscj;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage imMessage, boolean execCallback) {
        super.bindItem(position, convertView, parent, imMessage, execCallback);

        TextView titleText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_share_title);
        ImageView imageView = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_share);
        TextView contentText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_share_content);

        // The image and body start hidden on every bind, so a reused row never shows leftovers
        // from another message. Only a ProfileItem collection makes them visible again.
        imageView.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);

        ChatAddInfo chatAddInfo = imMessage.getChatAddInfo();
        ChatUserData chatUserData = imMessage.getChatUserData();
        if (chatUserData != null && chatUserData instanceof CollectionItem) {
            CollectionItem collectionItem = (CollectionItem) chatUserData;
            List<Transferable> items = collectionItem.getItems();
            if (items == null || items.size() <= 0) {
                String text = context.getString(R.string.msg_froward_none);
                titleText.setText(EmotionManager.getInstance(context).convertText(text, false));
                return;
            } else {
                // Only this first entry decides the branch; the others are read only by the
                // ProfileItem loop.
                Transferable object = items.get(0);
                if (object instanceof KeyValueItem) {
                    String text = ((KeyValueItem) object).getValue();
                    titleText.setText(EmotionManager.getInstance(context).convertText(text, false));
                    return;
                } else if (object instanceof ProfileItem) {
                    String title = collectionItem.getTitle();
                    if (TextUtils.isEmpty(title)) {
                        //没有标题时按来源生成
                        if ("1".equals(collectionItem.getSecondClass())) {
                            // An untitled collection gets a title from secondClass. "1" uses the
                            // current user's name and the source name, "2" uses the source name
                            // alone, and any other value gives an empty title.
                            title = context.getString(R.string.msg_froward_title_from_user, UserSession.getUserName(), collectionItem.getCollectionFromName());
                        } else if ("2".equals(collectionItem.getSecondClass())) {
                            title = context.getString(R.string.msg_froward_title_from_group, collectionItem.getCollectionFromName());
                        } else {
                            title = "";
                        }
                    }
                    titleText.setText(EmotionManager.getInstance(context).convertText(title, false));

                    String url = "";
                    StringBuilder sb = new StringBuilder();
                    // The loop builds one line per ProfileItem whose title is TEXT, PIC or AUDIO.
                    // Each line starts with the name and a colon, followed by the department for
                    // TEXT or the picture or voice label otherwise. Other entries add nothing. For
                    // example, AUDIO(Li) followed by TEXT(Wu, ok) gives "\nLi:" plus the voice
                    // label, then "\nWu:ok".
                    for (Transferable item : items) {
                        if (item instanceof ProfileItem) {
                            ProfileItem profileItem = (ProfileItem) item;
                            if ("TEXT".equals(profileItem.getTitle())) {
                                sb.append("\n");
                                sb.append(profileItem.getName() + ":" + profileItem.getDepartment());
                            } else if ("PIC".equals(profileItem.getTitle())) {
                                sb.append("\n");
                                sb.append(profileItem.getName() + ":" + context.getString(R.string.app_pic));
                                // Later PIC entries still add their line, but they never replace
                                // the URL taken from the first one.
                                if (TextUtils.isEmpty(url)) {
                                    url = profileItem.getDepartment();
                                }
                            } else if ("AUDIO".equals(profileItem.getTitle())) {
                                sb.append("\n");
                                sb.append(profileItem.getName() + ":" + context.getString(R.string.app_voice));
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(url)) {
                        imageView.setVisibility(View.VISIBLE);
                        new ImageFillUtils(context)
                                .setUrl(url)
                                .into(imageView);
                    }

                    String s = sb.toString();
                    if (!TextUtils.isEmpty(s)) {
                        contentText.setVisibility(View.VISIBLE);
                        // The first character is always the newline added before the first line,
                        // so the body starts without a blank line.
                        contentText.setText(s.substring(1));
                    }
                    // Returning here keeps the fallback below from replacing the title just set.
                    return;
                }
            }
        }
        // Used when the payload is not a CollectionItem, or when its first entry is neither a
        // KeyValueItem nor a ProfileItem. If there is no TextMessageBody either, the title view is
        // left as it was.
        if (chatAddInfo instanceof TextMessageBody) {
            TextMessageBody messageBody = (TextMessageBody) chatAddInfo;
            if (messageBody != null) {
                String text = messageBody.getText();
                titleText.setText(EmotionManager.getInstance(context).convertText(text, false));
            }
        }
    }
}
