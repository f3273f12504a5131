/*
 * Holds the single LightAppDownloadManager, created lazily with double-checked locking on a
 * volatile field. resetInstance replaces it unconditionally; code that still holds the old
 * instance keeps it along with its running callbacks.
 */
package com.evdalix.ekinglink.lightapp.download;

public class DownloadManagerHolder {
    private static volatile LightAppDownloadManager instance;

    public static LightAppDownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new LightAppDownloadManager();
                }
            }
        }
        return instance;
    }


    public static LightAppDownloadManager resetInstance(){
        synchronized (DownloadManager.class){
            instance=new LightAppDownloadManager();
        }
        return instance;
    }
}
