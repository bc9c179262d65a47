/*
 * Runs one blocking POST on a new DefaultHttpClient per call. It applies the same timeout to
 * connecting and reading, and routes through the system's default proxy when one is configured.
 * The response is returned unread, and the caller consumes it.
 */
package com.mx.garralia.app.gfan;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** Sends the market's requests (XmlRequestGfan), through the device's proxy when one is set. */
public class GfanHttpManager {

	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout, so a server
	 * that goes silent for 20 seconds fails with an IOException.
	 */
	private static final int TIMEOUT = 20000;

	public static HttpResponse executePost(HttpPost post) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// A null host means no proxy is set, and the request then goes direct.
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
		}
		return client.execute(post);
	}
}
