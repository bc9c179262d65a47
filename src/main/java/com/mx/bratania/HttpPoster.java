package com.mx.bratania;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class HttpPoster {

	/** Posts the body and returns the response text (null when the server answers an error). */
	public String post(String url, String body, String contentType) throws IOException {
		HttpURLConnection conn = new HttpConnectionFactory().open(new URL(url));
		// Only HTTPS connections get the TLS context and host check below; plain HTTP goes out
		// unchanged.
		if (conn instanceof HttpsURLConnection) {
			try {
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(null, new TrustManager[] { new SystemTrustManager(this) }, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
			} catch (GeneralSecurityException e) {
				// Setup failures are wrapped so that post throws only IOException.
				throw new IOException(e);
			}
			((HttpsURLConnection) conn).setHostnameVerifier(new SystemHostnameVerifier(this));
		}
		try {
			// Both limits are in milliseconds, so each wait is capped at 20 seconds.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status of 400 or above returns null instead of reading a body, because
			// getInputStream throws for error statuses.
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on every path, including the null return and thrown exceptions.
			conn.disconnect();
		}
	}
}
