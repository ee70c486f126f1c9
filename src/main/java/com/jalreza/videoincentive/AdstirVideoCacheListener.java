/*
 * Receives AdstirVideoCache results: the cached file's absolute path, or an error.
 */
package com.jalreza.videoincentive;

public interface AdstirVideoCacheListener {
    void cacheCompleted(String path);
    void cacheFailed(AdstirVideoIncentivizedError error);
}
