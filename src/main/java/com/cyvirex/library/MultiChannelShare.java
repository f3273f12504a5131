package com.cyvirex.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers several channels for one entity: a list dialog shows the channels by their labels, and only
 * the channel the user picks shares the entity (its result goes to the listener). Cancelling the
 * dialog shares nothing and reports a cancel (code 3) to the listener, as the channels do.
 */
public class MultiChannelShare {

    private final Context context;
    private final List<String> channels;
    private final ShareEntity entity;
    private final ShareListener listener;

    public MultiChannelShare(Context context, List<String> channelNames, ShareEntity entity, ShareListener listener) {
        this.context = context;
        this.channels = channelNames == null ? new ArrayList<String>() : new ArrayList<String>(channelNames);
        this.entity = entity;
        this.listener = listener;
    }

    public void share() {
        String[] labels = new String[channels.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(channels.get(i));
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.share_to)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareDispatcher.dispatchShare(context, channels.get(which), entity, listener);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onResult("", 3, context.getString(R.string.share_cancel));
                        }
                    }
                })
                .show();
    }

    /** The label a person reads for a channel name of ShareDispatcher; an unknown name shows as it is. */
    private String label(String channel) {
        switch (channel) {
            case "ShortMessage":
                return context.getString(R.string.share_sms);
            case "Wechat":
                return context.getString(R.string.share_wechat);
            case "WechatMoments":
                return context.getString(R.string.share_wechatmoments);
            case "QQ":
                return context.getString(R.string.share_qq);
            case "QZone":
                return context.getString(R.string.share_qzone);
            case "SinaWeibo":
                return context.getString(R.string.share_sina);
            case "Email":
                return context.getString(R.string.common_email);
            case "WORKSOCIAL":
                return context.getString(R.string.share_worksocial);
            case "DOUDOU":
                return context.getString(R.string.contact_tongren_lab);
            default:
                return channel;
        }
    }
}
