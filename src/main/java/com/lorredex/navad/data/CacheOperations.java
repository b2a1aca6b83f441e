package com.lorredex.navad.data;

public interface CacheOperations {
    /**
     * Drops the cached response stored under key, so the next request reloads it.
     */
    void clearKey(String key);
}
