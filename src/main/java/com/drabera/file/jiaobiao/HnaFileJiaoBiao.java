/*
 * Shows a badge whose count and new-flag come from counts that FileCountSyncer caches. After
 * onAttach registers it on the default EventBus, a "fileHna" event or a qualifying visibility
 * change syncs the current user's counts and then calls refreshView. onDetach must unregister it
 * to end event delivery.
 */
package com.drabera.file.jiaobiao;

import android.content.Context;

import com.evdalix.ekinglink.jiaobiao.BadgeProvider;
import com.evdalix.ekinglink.jiaobiao.Item;
import com.evdalix.ekinglink.util.KeyboardUtils;
import com.evdalix.ekinglink.util.UserSession;
import com.drabera.file.launch.FileCountSyncer;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class HnaFileJiaoBiao extends BadgeProvider {

    private Context context;

    public HnaFileJiaoBiao(Context context) {
        super("HnaFileJiaoBiao");
        this.context = context;
    }

    @Override
    public void onAttach() {
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread for events tagged "fileHna". The posted item is not passed on,
     * and an exception thrown while starting the sync is printed, not rethrown.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "fileHna")
    public void showTodayUnReadCount(Item item) {
        try {
            loadAndRefresh(context, new Item("fileHna"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAndRefresh(Context context, Item item) {
        String userId = UserSession.getUserId();
        // refreshView runs only from the completion callback, so the badge is redrawn after the
        // sync reports completion.
        FileCountSyncer.syncFileCounts(context, userId, new FileCountSyncer.VoidCallback() {
            @Override
            public void onComplete() {
                refreshView(item);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        // Reloads only when shouldTriggerForced returns true for this tag, 60000 and the new
        // visibility.
        if (KeyboardUtils.shouldTriggerForced(tag, 60000, visible)) {
            try {
                loadAndRefresh(context, new Item("fileHna"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCount(Context context) {
        final String key = FileCountSyncer.countKey("File");
        return FileCountSyncer.readCachedCount(this.context, key);
    }

    @Override
    public boolean hasNew(Context context) {
        final String key = FileCountSyncer.countKey("Today");
        // True only for a cached "Today" count above zero, so zero or a negative value gives
        // false.
        return FileCountSyncer.readCachedCount(this.context, key) > 0;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }
}
