package com.jalreza.videoincentive;

/**
 * Why a video download failed, as passed to AdstirVideoCacheListener.cacheFailed.
 */
public enum AdstirVideoIncentivizedError {
    /** The media file's URL gave no file (a bad URL, or a 4xx answer). */
    FILE_NOT_FOUND_ERROR,
    /** The download could not be finished (no free space, a broken connection, a 5xx answer). */
    CACHE_ERROR
}
