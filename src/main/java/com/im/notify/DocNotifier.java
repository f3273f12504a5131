/*
 * Singleton notifier for document notices that tags with "DocType", posts under id 0x24 and keeps
 * BaseNotifier's sound-setting check as isEnabled.
 */
package com.im.notify;

public class DocNotifier extends BaseNotifier<Object> {
    private static DocNotifier instance;

    public static DocNotifier getInstance() {
        if (instance == null) {
            instance = new DocNotifier();
        }
        return instance;
    }

    public void handleEvent(String data, final String error) {

    }

    @Override
    protected String getTypeKey() {
        return "DocType";
    }

    @Override
    public int getNotifyId() {
        return 0x24;
    }
}
