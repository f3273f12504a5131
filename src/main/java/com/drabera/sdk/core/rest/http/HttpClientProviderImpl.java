/*
 * Opens a plain HttpURLConnection from the URL string and ignores the context; the connection
 * comes back unconfigured and not yet connected.
 */
package com.drabera.sdk.core.rest.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpClientProviderImpl implements HttpClientProvider {

	@Override
	public HttpURLConnection getHttpUrlConnection(Context ctx, String url) throws IOException{
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)u.openConnection();
		return conn;
	}
}
