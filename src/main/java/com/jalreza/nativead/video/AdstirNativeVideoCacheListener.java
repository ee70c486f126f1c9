/*
 * Reports a cached video's local path, or the failure's ErrorCode.
 */
package com.jalreza.nativead.video;

interface AdstirNativeVideoCacheListener {
    void cacheCompleted(String path);
    void cacheFailed(ErrorCode errorCode);
}
