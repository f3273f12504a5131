package com.evdalix.ekinglink.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import com.evdalix.ekinglink.adapter.ChatMessageAdapter;
import com.evdalix.ekinglink.util.ActivityNavigator;
import com.im.javabean.message.ChatAttachmentData;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the text rows: makes web addresses and mail addresses in the text clickable, and the
 * attachment hint ("详情查看附件") of a message with an attachment open that attachment.
 */
public abstract class LinkTextAdapter extends BaseChatAdapter {

    /** The hint appended to a text whose message carries an attachment. */
    private static final String ATTACHMENT_HINT = "详情查看附件";

    public LinkTextAdapter(Context context, ChatMessageAdapter adapter, boolean isSend) {
        super(context, adapter, isSend);
    }

    /** Web addresses open in the in-app browser; mail addresses in a mail app. */
    public List<Link> buildTextLinks(final Context context, String text, int color) {
        List<Link> links = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return links;
        }
        links.add(new Link(Patterns.WEB_URL)
                .setTextColor(color)
                .setUnderlined(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        String url = clickedText.contains("://") ? clickedText : "http://" + clickedText;
                        ActivityNavigator.openWebUrl(context, url);
                    }
                }));
        links.add(new Link(Patterns.EMAIL_ADDRESS)
                .setTextColor(color)
                .setUnderlined(true)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + clickedText));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
        return links;
    }

    /** The attachment hint, in the given colour resource, downloads and opens the attachment. */
    public List<Link> buildAttachmentLinks(final Context context, final ChatAttachmentData attachment, final String msgId, int colorRes) {
        List<Link> links = new ArrayList<>();
        if (attachment == null || TextUtils.isEmpty(attachment.getAttachmentId())) {
            return links;
        }
        links.add(new Link(ATTACHMENT_HINT)
                .setTextColor(ContextCompat.getColor(context, colorRes))
                .setUnderlined(false)
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        new ZipDownloadClickListener(context, attachment, msgId, isSend).onClick(null);
                    }
                }));
        return links;
    }

    public void applyLinks(TextView textView, List<Link> links) {
        if (links == null || links.isEmpty()) {
            return;
        }
        LinkBuilder.on(textView).addLinks(links).build();
    }

    public void applyLinks(Context context, TextView textView, String text, int color) {
        applyLinks(textView, buildTextLinks(context, text, color));
    }

    /** The revealed text of a burn-after-reading message gets the same links as a plain text. */
    public void showBurnText(Context context, TextView textView, String text, int color) {
        applyLinks(context, textView, text, color);
    }
}
