/*
 * Binds an incoming shared-collection row: a title and, for profile-style collections, an optional
 * thumbnail and a multi-line body that sums up each entry. The first item in the CollectionItem
 * decides how the row is drawn. No items shows a placeholder string, a KeyValueItem shows its
 * value as the title, and a ProfileItem builds the title, image and body. Every other case falls
 * back to the text of a TextMessageBody, and ForwardMessageBase handles clicks.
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

public class ReceiveShareMessage extends ForwardMessageBase {

    public ReceiveShareMessage(Context context, ChatMessageAdapter messageAdapter) {
        // Passing false marks the row as received, mirroring SendShareMessage.
        super(context, messageAdapter, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_chat_message_receivescj;
    }

    @Override
    public void bindItem(int position, View convertView, ViewGroup parent, ImMessage imMessage, boolean execCallback) {
        super.bindItem(position, convertView, parent, imMessage, execCallback);

        TextView titleText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_share_title);
        ImageView imageView = ViewHolderUtils.findViewCached(convertView, R.id.image_chat_share);
        TextView contentText = ViewHolderUtils.findViewCached(convertView, R.id.text_chat_share_content);

        // Both optional views are hidden at the start of every bind, so a reused row cannot keep
        // an image or body from an earlier message. Only the ProfileItem branch shows them again.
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
                // Only the first entry picks the branch; later entries matter only in the
                // ProfileItem loop below.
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
                            // secondClass "1" formats the title with the current user's name and
                            // the source name, and "2" formats it with the source name only. Any
                            // other value leaves the title empty.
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
                    // The loop reads each ProfileItem's title as an entry type. TEXT adds
                    // "name:department", PIC adds "name:" plus the picture label, and AUDIO adds
                    // "name:" plus the voice label. Other titles and non-profile items are
                    // skipped. For example, TEXT(Ann, hi) followed by PIC(Bo, url) gives
                    // "\nAnn:hi\nBo:" plus the picture label.
                    for (Transferable item : items) {
                        if (item instanceof ProfileItem) {
                            ProfileItem profileItem = (ProfileItem) item;
                            if ("TEXT".equals(profileItem.getTitle())) {
                                sb.append("\n");
                                sb.append(profileItem.getName() + ":" + profileItem.getDepartment());
                            } else if ("PIC".equals(profileItem.getTitle())) {
                                sb.append("\n");
                                sb.append(profileItem.getName() + ":" + context.getString(R.string.app_pic));
                                // Only the first PIC entry's department is kept as the thumbnail
                                // URL.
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
                        // Each line was prefixed with a newline, so dropping the first character
                        // removes only the leading one.
                        contentText.setText(s.substring(1));
                    }
                    // Returning here stops the TextMessageBody fallback from overwriting the
                    // generated title.
                    return;
                }
            }
        }
        // This point is reached when there is no CollectionItem payload, or when its first entry
        // is neither a KeyValueItem nor a ProfileItem. Without a TextMessageBody, the title keeps
        // whatever text the view already held.
        if (chatAddInfo instanceof TextMessageBody) {
            TextMessageBody messageBody = (TextMessageBody) chatAddInfo;
            if (messageBody != null) {
                String text = messageBody.getText();
                titleText.setText(EmotionManager.getInstance(context).convertText(text, false));
            }
        }
    }
}
