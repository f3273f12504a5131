/*
 * Light-app message save and delete callbacks with empty defaults, kept in
 * ListenerRegistry.getLightAppMessageListeners().
 */
package com.im.listener;

import com.evtavia.javabean.LightAppMessage;

import java.util.List;

public abstract class ContactEventAdapter {
    public void onLightAppMessagesSaved(List<LightAppMessage> messages) {
    }

    public void onLightAppMessagesDeleted(List<LightAppMessage> messages) {
    }

}
