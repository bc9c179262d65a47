/*
 * Declares the message ids and the error callback shared by this market package's asynchronous
 * loaders.
 */
package com.mx.garralia.app.gfan;

public interface GfanAsyncTaskHandler {
	public final static int MSG_ID_LOAD_DRAWABLE_FINISH = 0x800000;
	public final static int MSG_ID_RESPONSE_ERROR = MSG_ID_LOAD_DRAWABLE_FINISH + 1;
	public void onResponseError();
}
