/*
 * Every startDownload form ends in DownloadUtils.onDownloadStart, and those without server headers
 * pass a length of -1, so no total_bytes is stored. The remaining methods normalize a MIME type or
 * derive one from the URL's extension.
 */
package com.mx.garralia.download;

import android.content.Context;
import android.webkit.MimeTypeMap;

/**
 * Starting a download from a page, a menu or the download screen: each form puts a task into the
 * downloads provider (see DownloadUtils.onDownloadStart), named by FileNameHelper.
 */
public final class DownloadHelper {
	public static void startDownload(Context context, String url, String fileName) {
		DownloadUtils.onDownloadStart(context, url, null, null, null, -1L, false, fileName);
	}

	public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		DownloadUtils.onDownloadStart(context, url, userAgent, contentDisposition, mimetype, contentLength, false, null);
	}

	public static void startDownload(Context context, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength, Runnable afterStart) {
		startDownload(context, url, userAgent, contentDisposition, mimetype, contentLength);
	}

	public static void startDownload(Context context, String url, String referer, String fileName,
			String pageUrl, boolean autoUpload) {
		DownloadUtils.onDownloadStart(context, url, null, null, null, -1L, autoUpload, fileName);
	}

	public static void saveToFile(Context context, String url, String fileName, int operation, boolean autoUpload) {
		download(context, url, fileName, operation, autoUpload);
	}

	public static void download(Context context, String url, String fileName, int operation, boolean autoUpload) {
		DownloadUtils.onDownloadStart(context, url, null, null, null, -1L, autoUpload, fileName);
	}

	// "Text/HTML; charset=utf-8" -> "text/html"
	public static String remapMimeType(String url, String mimeType) {
		// mimeType must not be null, or indexOf throws.
		int semicolon = mimeType.indexOf(';');
		if (semicolon >= 0) {
			mimeType = mimeType.substring(0, semicolon);
		}
		return mimeType.trim().toLowerCase();
	}

	public static String getMimeTypeFromUrl(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension == null || extension.length() == 0) {
			return null;
		}
		// The extension is lowercased so that 'A.PDF' and 'a.pdf' find the same entry.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	public static String guessMimeType(String url, String mimeType) {
		// The URL's extension wins over the server's type, so a '.mp3' link sent as
		// application/octet-stream gets the mp3 type. mimeType is used only when the extension
		// maps to nothing.
		String type = getMimeTypeFromUrl(url);
		return type != null ? type : mimeType;
	}
}
