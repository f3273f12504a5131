/*
 * Abstracts how a connection to a URL is opened, given an Android context.
 */
package com.drabera.sdk.core.rest.http;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;

interface HttpClientProvider {

	HttpURLConnection getHttpUrlConnection(Context ctx, String url) throws IOException;
}
