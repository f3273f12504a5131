package com.cyvirex.library;

import android.content.Context;

import com.cyvirex.library.bean.ShareEntity;
import com.cyvirex.library.callback.ShareListener;
import com.cyvirex.library.util.ShareDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one entity to several channels one after another: the next channel starts when the
 * previous one has reported its result, and every result is passed on to the listener.
 */
public class MultiChannelShare implements ShareListener {

    private final Context context;
    private final List<String> channels;
    private final ShareEntity entity;
    private final ShareListener listener;
    private int next = 0;

    public MultiChannelShare(Context context, List<String> channelNames, ShareEntity entity, ShareListener listener) {
        this.context = context;
        this.channels = channelNames == null ? new ArrayList<String>() : new ArrayList<String>(channelNames);
        this.entity = entity;
        this.listener = listener;
    }

    public void share() {
        if (next < channels.size()) {
            String channel = channels.get(next++);
            ShareDispatcher.dispatchShare(context, channel, entity, this);
        }
    }

    @Override
    public void onResult(String channelName, int resultCode, String message) {
        if (listener != null) {
            listener.onResult(channelName, resultCode, message);
        }
        share();
    }
}
