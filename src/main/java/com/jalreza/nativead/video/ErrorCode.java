package com.jalreza.nativead.video;

/** Why a native video could not be shown. */
public enum ErrorCode {
    /**
     * NativeVideoView itself reports VIDEO_NOT_SPECIFIED and VIDEO_CACHE_ERROR.
     */
    NO_FREE_SPACE,
    INCORRECT_FILE_NAME,
    INCORRECT_URL,
    OPEN_STREAM_ERROR,
    VIDEO_CACHE_ERROR,
    VIDEO_NOT_SPECIFIED
}
