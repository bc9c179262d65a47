package com.mx.garralia;

import android.content.Context;

public final class AppCacheManager {
    private final long appCacheMaxSize;

    public AppCacheManager(Context context, StorageStats diskInfo, CacheSizeProvider appCacheInfo) {
        // the app cache may use a quarter of the storage given to web content,
        // which is at most a quarter of the disk and half of its free space
        long total = diskInfo.getTotalBytes();
        long free = diskInfo.getAvailableBytes();
        long globalLimit = (total <= 0 || free <= 0) ? 0 : Math.min(total / 4, free / 2);
        this.appCacheMaxSize = Math.max(globalLimit / 4, appCacheInfo.getSize());
    }

    public final long getAppCacheMaxSize() {
        return appCacheMaxSize;
    }
}
