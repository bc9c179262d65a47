/*
 * Pure range checks on the status integer. Several checks overlap, so one code can pass more than
 * one test. For example, 404 is an error, a client error, completed and failed; 700 is stopped but
 * not an error; 2005 is an upload status and a failed upload; 191 is both paused and pending.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The downloads provider's address and the meaning of its "status" and "type" columns.
 * 190 pending, 191 pending paused, 192 running, 193 paused, 194 canceled, 2xx done,
 * 4xx/5xx failed (492 file error), 700 network error; cloud transfers: 1990 uploading,
 * 1991 upload paused, 1992 upload waiting, 2000 uploaded, 2000 + error failed.
 */
public final class DownloadStatus {
	public static final String AUTHORITY = "com.mx.garralia.tablet.downloads";
	/**
	 * Item URIs for single tasks append the row id to this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/download");
	public static final Uri DOWNLOAD_CONTENT_URI = CONTENT_URI;

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	public static boolean isStatusClientError(int status) {
		return status >= 400 && status < 500;
	}

	public static boolean isStatusServerError(int status) {
		return status >= 500 && status < 600;
	}

	public static boolean isStatusCompleted(int status) {
		return isStatusSuccess(status) || isStatusError(status);
	}

	public static boolean isStatusRunning(int status) {
		// Only 192 counts here; the pending code 190 is tested by isStatusWaiting.
		return status == 192;
	}

	public static boolean isStatusPaused(int status) {
		return status == 193 || status == 191;
	}

	public static boolean isStatusStopped(int status) {
		return status == 194 || status == 700;
	}

	public static boolean isStatusWaiting(int status) {
		return status == 190;
	}

	public static boolean isStatusUpload(int status) {
		// Inclusive at both ends, so every code from 1990 through 3000 counts, including the
		// upload-done code 2000.
		return status >= 1990 && status <= 3000;
	}

	public static boolean isStatusUploading(int status) {
		return status == 1990;
	}

	public static boolean isStatusUploadRunning(int status) {
		return status == 1990;
	}

	public static boolean isStatusUploadPaused(int status) {
		return status == 1991;
	}

	public static boolean isStatusUploadWaiting(int status) {
		return status == 1992;
	}

	public static boolean isStatusUploadCompleted(int status) {
		return status == 2000;
	}

	public static boolean isStatusUploadFailed(int status) {
		return status > 2000 && status <= 3000;
	}

	public static boolean isCompleted(int status) {
		return isStatusSuccess(status);
	}

	public static boolean isFinished(int status) {
		return isStatusUploadCompleted(status);
	}

	public static boolean isFailed(int status) {
		return isStatusError(status) || isStatusUploadFailed(status);
	}

	public static boolean isCanceled(int status) {
		return status == 194;
	}

	public static boolean isStopped(int status) {
		return isStatusStopped(status);
	}

	public static boolean isPending(int status) {
		// Waiting uploads (1992) count as pending, alongside the two pending download codes.
		return status == 190 || status == 191 || status == 1992;
	}

	public static boolean isNormalType(String type) {
		// Null or empty counts as normal, which matches rows inserted without a type.
		return TextUtils.isEmpty(type) || "normal".equals(type);
	}

	// a task whose file came from a plain download (later maybe sent to the cloud)
	public static boolean isLocalType(String type) {
		// Prefix test: 'normal' and anything starting with it pass, such as 'normalX', which
		// isNormalType rejects.
		return TextUtils.isEmpty(type) || type.startsWith("normal");
	}
}
