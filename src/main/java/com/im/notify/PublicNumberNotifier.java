package com.im.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evdalix.ekinglink.pn.biz.beans.PublicNumberBean;
import com.evtavia.javabean.ImThread;

import java.util.HashSet;
import java.util.Set;

/**
 * 公众号消息通知(id 0x26，标签前缀 "PublicNumberMsg")。公众号会话列表打开时全部静音，
 * 某个公众号的聊天打开时该公众号静音，两者在页面停止时由unmute恢复。
 */
public class PublicNumberNotifier extends MessageNotifier {
    private static PublicNumberNotifier instance;

    private boolean muted = false;
    private final Set<String> mutedSenders = new HashSet<>();

    public static PublicNumberNotifier getPublicNumberInstance() {
        if (instance == null) {
            instance = new PublicNumberNotifier();
        }
        return instance;
    }

    public void mute() {
        muted = true;
    }

    /**
     * 取消全部静音和单个公众号的静音
     */
    public void unmute() {
        muted = false;
        mutedSenders.clear();
    }

    public void addMutedSender(String sender) {
        if (!TextUtils.isEmpty(sender)) {
            mutedSenders.add(sender);
        }
    }

    @Override
    public void show(Context context, ImThread imThread) {
        if (imThread == null) {
            return;
        }
        if (muted || mutedSenders.contains(imThread.getPartnerId()) || mutedSenders.contains(imThread.getFromId())) {
            startCheck();
            return;
        }
        super.show(context, imThread);
    }

    @Override
    protected String getTitle(ImThread imThread) {
        imThread.preShow();
        Object payload = imThread.getPayload();
        if (payload instanceof PublicNumberBean && !TextUtils.isEmpty(((PublicNumberBean) payload).getPublicNumName())) {
            return ((PublicNumberBean) payload).getPublicNumName();
        }
        return super.getTitle(imThread);
    }

    @Override
    protected Bitmap getAvatar(ImThread imThread) {
        return loadAvatar(null, imThread.getPartnerId());
    }

    @Override
    protected String getTypeKey() {
        return "PublicNumberMsg";
    }

    @Override
    public int getNotifyId() {
        return 0x26;
    }
}
