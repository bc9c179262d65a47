package com.mx.garralia.net;

/** The answer to an HttpRequest: its status code and its body. */
public final class HttpResponse {
	public String resultCode;
	public String body;

	@Override
	public String toString() {
		return resultCode + ":" + body;
	}
}
