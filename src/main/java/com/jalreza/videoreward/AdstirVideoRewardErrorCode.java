/*
 * Rewarded video failure codes, usable wherever an AdstirErrorCode is expected.
 */
package com.jalreza.videoreward;

import com.jalreza.common.AdstirErrorCode;

public enum AdstirVideoRewardErrorCode implements AdstirErrorCode {
    Internal,
    FailedToPlayback
}
