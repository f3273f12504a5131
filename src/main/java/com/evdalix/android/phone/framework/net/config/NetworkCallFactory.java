/*
 * Singleton that starts file downloads through FileDownloader.download, using the OkHttpClient
 * from HNANetWorkUtil's default instance for the given context, and returns the resulting Call.
 */
package com.evdalix.android.phone.framework.net.config;

import android.content.Context;

import com.evdalix.android.phone.framework.net.HNANetWorkUtil;
import com.evdalix.net.util.DownloadListener2;
import com.evdalix.net.util.FileDownloader;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class NetworkCallFactory extends FileDownloader
{

    private static NetworkCallFactory instance;

    public static NetworkCallFactory getInstance ()
    {
        if (instance == null)
            instance = new NetworkCallFactory ();
        return instance;
    }

    /**
     * context only selects the client, while url, targetDir and dl are passed straight to
     * download.
     */
    public Call request (Context context, String url, String targetDir, DownloadListener2 dl)
    {
        OkHttpClient httpClient = HNANetWorkUtil.getDefault (context).getClient ();
        return super.download (httpClient, url, targetDir, dl);
    }
}
