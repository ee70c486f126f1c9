/*
 * Maps VAST error categories to the numeric codes returned by getErrorCode. Codes are grouped by
 * hundreds: 1xx for XML and schema errors, 2xx for trafficking and ad response, 3xx for wrappers,
 * 4xx for linear media, and 900 for undefined.
 */
package com.jalreza.vast_player;

public enum VASTErrorCode {
    /**
     * The two sentinels, 0 and -1, lie outside the numbered groups and are separate from
     * UNDEFINED_ERROR (900).
     */
    UNDEFINED(0),
    NO_ERROR(-1),

    XML_PARSING_ERROR(100),
    VAST_SCHEMA_VALIDATION_ERROR(101),
    VAST_VERSION_NOT_SUPPORTED_ERROR(102),
    TRAFFICKING_ERROR(200),
    MEDIA_PLAYER_LINEARITY_ERROR(201),
    MEDIA_PLAYER_DURATION_ERROR(202),
    MEDIA_PLAYER_SIZE_ERROR(203),

    AD_CATEGORY_NO_PROVIDED_ERROR(204),
    VIOLATES_WRAPPER_BLOCKED_AD_CATEGORIES_ERROR(205),
    AD_BREAK_NO_SERVED_ERROR(206),

    GENERAL_WRAPPER_ERROR(300),
    VAST_WRAPPER_URI_TIMEOUT(301),
    VAST_WRAPPER_LIMIT_CHAIN_ERROR(302),
    VAST_WRAPPER_NO_AD_ERROR(303),
    INLINE_AD_DISPLAY_WITHIN_TIME_LIMIT(304),
    GENERAL_LINEAR_ERROR(400),
    MEDIAFILE_NOT_FOUND_ERROR(401),
    MEDIAFILE_TIMEOUT_ERROR(402),
    MEDIAFILE_NOT_SUPPORT_ERROR(403),
    MEDIAFILE_PROBLEM_ERROR(405),

    INTERACTIVE_CREATIVE_FILE_NOT_EXECUTED(409),

    VERIFICATION_WAS_NO_EXECUTED(410),

    UNDEFINED_ERROR(900);

    private final int errorCode;

    private VASTErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
