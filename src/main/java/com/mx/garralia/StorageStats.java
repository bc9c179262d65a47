/*
 * Abstraction for free and total storage, in bytes as StatFsStorageStats reports them.
 */
package com.mx.garralia;

public interface StorageStats {

    long getAvailableBytes();

    long getTotalBytes();

}
