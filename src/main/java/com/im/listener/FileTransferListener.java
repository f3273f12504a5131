package com.im.listener;

import com.evtavia.javabean.ImThread;

/**
 * Transfer lifecycle callbacks; implementers must supply all three.
 */
public interface FileTransferListener {
    void onTransferStarted(ImThread thread);
    void onTransferProgress(ImThread thread);
    void onTransferFinished(ImThread thread);
}
