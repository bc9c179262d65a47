/*
 * A single callback taking a request body and a next-page URL string.
 */
package com.mx.garralia.readmode;

public interface ReadModeHost {
	public void onReadingMode(String requestBody, String nextPageUrl);
}
