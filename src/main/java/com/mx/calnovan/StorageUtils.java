/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.mx.calnovan;

import android.os.Environment;

public final class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
