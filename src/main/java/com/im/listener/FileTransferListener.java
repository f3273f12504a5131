package com.im.listener;

import com.evtavia.javabean.ImThread;

/**
 * Session (ImThread) insert, update and delete callbacks; SessionSubscriber calls them.
 * Implementers must supply all three.
 */
public interface FileTransferListener {
    void onSessionInserted(ImThread thread);
    void onSessionUpdated(ImThread thread);
    void onSessionDeleted(ImThread thread);
}
