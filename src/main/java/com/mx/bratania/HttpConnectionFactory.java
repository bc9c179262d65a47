/*
 * Opens a connection for a URL; a URL whose connection is not HTTP makes the cast throw
 * ClassCastException.
 */
package com.mx.bratania;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpConnectionFactory {

	public HttpURLConnection open(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
}
