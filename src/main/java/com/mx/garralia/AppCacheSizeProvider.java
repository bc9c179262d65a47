/*
 * Reports the cache size as the byte length of one database file in the directory given at
 * construction.
 */
package com.mx.garralia;

import java.io.File;

public final class AppCacheSizeProvider implements CacheSizeProvider {
    private String cacheDir;

    public AppCacheSizeProvider(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public final long getSize() {
        // File.length yields 0 when the file does not exist.
        return new File(cacheDir + File.separator + "ApplicationCache.db").length();
    }
}
