/*
 * Reports free and total filesystem space for a path through StatFs, as block counts multiplied by
 * block size.
 */
package com.mx.garralia;

import android.os.StatFs;

public final class StatFsStorageStats implements StorageStats {
    private StatFs statFs;

    public StatFsStorageStats(String path) {
        statFs = new StatFs(path);
    }

    @Override
    public final long getAvailableBytes() {
        // The cast to long comes before the multiply, so the int product cannot overflow. For
        // example, 1,000,000 blocks of 4096 bytes is over 4 GB.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    @Override
    public final long getTotalBytes() {
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }
}
