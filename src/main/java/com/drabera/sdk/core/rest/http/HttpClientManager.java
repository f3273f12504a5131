/*
 * Opens an HttpURLConnection for a full URL through a newly created default provider on every
 * call.
 */
package com.drabera.sdk.core.rest.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpClientManager {

	public static HttpURLConnection getHttpUrlConnection(Context ctx, String url) throws IOException{
		HttpClientProvider provider = new HttpClientProviderImpl();
		return provider.getHttpUrlConnection(ctx, url);
	}

}
