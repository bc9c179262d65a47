/*
 * Posts a UTF-8 string with the chosen content type. Unlike HttpClient.post, it keeps the answer
 * for any status: the code as a string, plus the body from the input stream for 2xx or from the
 * error stream otherwise. Every IOException, an unreachable server included, is printed and gives
 * null.
 */
package com.mx.garralia.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A POST that returns the answer's status code with its body. */
public final class HttpRequest {
	private String contentType = "application/x-www-form-urlencoded";

	public final void setContentType(String type) {
		contentType = type;
	}

	/** The answer, null when the server cannot be reached. */
	public final HttpResponse post(String url, String data) {
		try {
			HttpURLConnection con = HttpClient.openConnection(new URL(url));
			try {
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", contentType);
				OutputStream os = con.getOutputStream();
				os.write(data.getBytes("UTF-8"));
				os.close();
				HttpResponse response = new HttpResponse();
				int code = con.getResponseCode();
				response.resultCode = String.valueOf(code);
				java.io.InputStream is = code / 100 == 2 ? con.getInputStream() : con.getErrorStream();
				// The error stream can be null when the server sent no body, and then body is the
				// empty string.
				response.body = is == null ? "" : new String(HttpClient.readAll(is), "UTF-8");
				return response;
			} finally {
				con.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
