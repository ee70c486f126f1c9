// Stand-ins for the Moloco SDK's native ad types (the SDK can't be had): the show listener and view provider that
// the host hands to NativeAdRenderer, and the creative type (a native ad has none).
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.app.Activity
import android.view.View
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.MolocoAdSubErrorType
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService

enum class CreativeType

interface NativeAdShowListener {
    fun onError(error: MolocoAdSubErrorType)
    fun onClick()
    fun onSkipped(skipped: Boolean)
}

interface NativeAdViewProvider {
    fun createView(
        activity: Activity,
        userEventBuilderService: UserEventBuilderService,
        asset: Map<Int, String>,
        nativeAd: (Int?) -> Unit,
        nativeAdSkip: (Boolean) -> Unit,
        visibilityTracker: ImpressionTracker,
        releaseAssets: () -> Unit,
        reportError: (MolocoAdSubErrorType, Int?) -> Unit,
    ): View?

    fun destroy()
}
