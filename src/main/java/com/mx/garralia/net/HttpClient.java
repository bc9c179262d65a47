/*
 * HTTP helper built on HttpURLConnection, using a 20-second connect and read timeout for every
 * request. GET calls funnel through fetchBytes, and both string forms of post funnel through
 * post(byte[]). Each of these reads the answer with readAll, returns null for any status outside
 * 2xx, and disconnects when done. request sends a GET without reading the body, and executeGet
 * uses Apache's DefaultHttpClient with the same timeouts. postDelete turns post's outcome into a
 * boolean.
 */
package com.mx.garralia.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * The browser's HTTP client: GET/POST over HttpURLConnection with the browser's timeouts.
 * (Callers also knew it as HttpClient2, HttpHelper and BrowserHttpClient.)
 */
public class HttpClient {
	/**
	 * Milliseconds, so 20 seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Sent as the Content-Type of every post from this instance until setContentType changes it.
	 */
	private String contentType = "application/x-www-form-urlencoded";

	public static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}

	public final void setContentType(String type) {
		contentType = type;
	}

	/** The body of a GET; null unless the answer is 2xx. */
	public final byte[] fetchBytes(String url) throws IOException {
		HttpURLConnection con = openConnection(new URL(url));
		try {
			// Integer division groups the status by its first digit: 200 or 204 gives 2 and is
			// read, while 304 or 404 gives 3 or 4 and returns null instead of throwing.
			if (con.getResponseCode() / 100 != 2) {
				return null;
			}
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	public final String fetchString(String url) throws IOException {
		byte[] body = fetchBytes(url);
		// Decoded as UTF-8, whatever charset the server declares; a null body stays null.
		return body == null ? null : new String(body, "UTF-8");
	}

	public final String get(String url) throws IOException {
		return fetchString(url);
	}

	/** Sends a GET whose answer is not needed. */
	public final void request(String url) throws IOException {
		HttpURLConnection con = openConnection(new URL(url));
		// Asking for the status code is what sends the request and waits for the answer.
		con.getResponseCode();
		con.disconnect();
	}

	public final HttpResponse executeGet(String url) throws IOException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		// A new client per call; the response comes back unread, so the caller reads and releases
		// its entity.
		return new DefaultHttpClient(params).execute(new HttpGet(url));
	}

	/** POSTs data; the answer's body, null unless the answer is 2xx. */
	public final String post(String url, byte[] data) throws IOException {
		HttpURLConnection con = openConnection(new URL(url));
		try {
			// Output and method have to be set before getOutputStream opens the request body.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			OutputStream os = con.getOutputStream();
			os.write(data);
			os.close();
			if (con.getResponseCode() / 100 != 2) {
				return null;
			}
			return new String(readAll(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	public final String post(String url, String data) throws IOException {
		return post(url, data.getBytes("UTF-8"));
	}

	/** POSTs a delete request; true when the server answers 2xx. */
	public final boolean postDelete(String url, String data) throws SocketTimeoutException {
		try {
			return post(url, data) != null;
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads 4096 bytes at a time until read returns -1: a 10000-byte body takes reads of 4096,
		// 4096 and 1808.
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}
}
