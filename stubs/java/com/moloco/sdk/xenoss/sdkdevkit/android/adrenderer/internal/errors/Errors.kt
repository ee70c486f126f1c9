// Stand-ins for the Moloco SDK's error types (the SDK can't be had): the two errors NativeAdRenderer reports.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors

interface MolocoAdSubErrorType

enum class InternalErrorType : MolocoAdSubErrorType {
    NATIVE_AD_PREPARED_ASSETS_NULL_ERROR,
    NATIVE_AD_VIEW_NULL_ERROR,
}
