/*
 * Background task that opens a stream from a URL or an absolute file path and feeds it to an
 * XmlStreamReader driving the given parser handler. The stream is closed whether parsing succeeds
 * or not, and any error is printed and dropped.
 */
package com.mx.garralia.background;

import android.content.Context;

import com.mx.braretro.UiTask;
import com.mx.braretro.xml.XmlParserHandler;
import com.mx.braretro.xml.XmlStreamReader;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the XML document at a URL (or a local file path) and hands it to an XmlParserHandler.
 */
public final class StreamLoadTask extends UiTask {
	private final Context context;
	private final URL url;
	private final XmlParserHandler handler;

	public StreamLoadTask(Context context, String url, XmlParserHandler handler) throws MalformedURLException {
		// The task id is derived from the URL string's hash code.
		super(url == null ? 0 : url.hashCode());
		this.context = context;
		// A string starting with "/" becomes a file: URL. Anything else must be a full URL, or the
		// constructor throws MalformedURLException before a task exists.
		this.url = url != null && url.startsWith("/") ? new File(url).toURI().toURL() : new URL(url);
		this.handler = handler;
	}

	@Override
	protected final void execute2() {
		try {
			InputStream is = url.openStream();
			try {
				new XmlStreamReader(handler).parse(is);
			} finally {
				// Runs even when parsing throws, so the stream is never left open.
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
