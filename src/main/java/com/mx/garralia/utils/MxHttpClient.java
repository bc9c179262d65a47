/*
 * Builds HTTP clients with 20-second connect and read timeouts and fetches GET bodies through
 * them. getBody creates a fresh DefaultHttpClient on every call, routed through the system's
 * default proxy when one is set. getBodyString decodes that body as UTF-8, and unzipData inflates
 * gzip data held in memory.
 */
package com.mx.garralia.utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class MxHttpClient {
	private static final int TIMEOUT = 20000;

	public HttpClient getMxHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// Proxy.getDefaultHost returns null when no proxy is configured, and the client then
		// connects directly.
		String proxyHost = android.net.Proxy.getDefaultHost();
		if (proxyHost != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
		}
		return new DefaultHttpClient(params);
	}

	public HttpURLConnection getMxURLConnection(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	/** The body of a GET, null unless the answer is 200. */
	public byte[] getBody(String url) throws ClientProtocolException, IOException {
		HttpResponse response = getMxHttpClient().execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		// Any status other than 200, even 204 or 206, gives null instead of an exception. A
		// response with no entity gives null too.
		if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
			return null;
		}
		return EntityUtils.toByteArray(entity);
	}

	public String getBodyString(String url) throws ClientProtocolException, IOException {
		byte[] body = getBody(url);
		// A null body stays null instead of becoming an empty string.
		return body == null ? null : new String(body, "UTF-8");
	}

	public static byte[] unzipData(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// A read of -1 marks the end of the gzip data and ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
