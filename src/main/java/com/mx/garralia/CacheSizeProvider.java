/*
 * Abstraction for reporting a cache size as a long; AppCacheSizeProvider gives it in bytes.
 */
package com.mx.garralia;

public interface CacheSizeProvider {
    long getSize();
}
