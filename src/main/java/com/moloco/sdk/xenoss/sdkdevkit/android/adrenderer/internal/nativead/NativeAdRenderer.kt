package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead

import android.app.Activity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.BaseAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.CreativeType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdLoaderFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.NativeAdViewProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalErrorType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.MolocoAdSubErrorType
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.UserEventBuilderService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The NativeAdRenderer class is responsible for rendering Native Ads.
 */
internal class NativeAdRenderer(
    private val activity: Activity,
    private val customUserEventBuilderService: UserEventBuilderService,
    adm: String,
    private val nativeAdViewProvider: NativeAdViewProvider,
    externalLinkHandler: ExternalLinkHandler,
    impressionTrackingUrlTransformer: (String) -> String,
) : BaseAdRenderer<NativeAdShowListener>(activity) {

    // Native Ad has no Creative Type
    override var creativeType: CreativeType? = null

    /**
     * The loader is built from the ad markup and runs its work in the renderer's coroutine scope;
     * the tracking URL transformer and link handler are passed through to it.
     */
    override val adLoader: AdLoader = NativeAdLoaderFactory.createAdLoader(
        activity = activity,
        adm = adm,
        scope = scope,
        impressionTrackingUrlTransformer = impressionTrackingUrlTransformer,
        externalLinkHandler = externalLinkHandler,
    )

    /**
     * Given to the view provider as reportError, so failures raised by the view reach the show
     * listener as an error.
     */
    private fun onError(internalError: MolocoAdSubErrorType, assetId: Int?) {
        adShowListener?.onError(internalError)
    }

    /**
     * Handler to register asset click.
     */
    private fun onAssetClick(assetId: Int?) {
        // A click is reported to the listener only when the loader accepts it, that is, when
        // registerAssetClick returns true.
        if (adLoader.registerAssetClick(assetId)) {
            adShowListener?.onClick()
        }
    }

    override fun destroy() {
        // The base renderer is torn down before the view provider is destroyed.
        super.destroy()
        nativeAdViewProvider.destroy()
    }

    /**
     * Handler to notify skip.
     */
    private fun notifySkipped(skipped: Boolean) {
        adShowListener?.onSkipped(skipped)
    }

    override fun showAd() {
        // With no prepared assets there is nothing to render, so the method reports an error and
        // returns before launching any work or creating a view.
        val preparedAssets = adLoader.assets()
        if (preparedAssets == null) {
            adShowListener?.onError(InternalErrorType.NATIVE_AD_PREPARED_ASSETS_NULL_ERROR)
            return
        }

        scope.launch {
            // first { it } suspends until readyFlow emits true; showAd itself does not wait, so
            // the view below is built at once and only the loader start is deferred.
            readyFlow.first { it }

            adLoader.start()
        }
        // The view receives the renderer's own handlers for clicks, skips, errors and asset
        // release, plus the loader's impression tracker.
        val adView = nativeAdViewProvider.createView(
            activity = activity,
            userEventBuilderService = customUserEventBuilderService,
            asset = preparedAssets,
            nativeAd = ::onAssetClick,
            nativeAdSkip = ::notifySkipped,
            visibilityTracker = adLoader.impressionTracker(),
            releaseAssets = ::releaseAssets,
            reportError = ::onError,
        )
        if (adView == null) {
            adShowListener?.onError(InternalErrorType.NATIVE_AD_VIEW_NULL_ERROR)
            return
        }
        // Only a non-null view reaches the base renderer.
        setAdView(adView = adView)
    }

    private fun releaseAssets() {
        // Passed to the view as releaseAssets, so the view decides when the loader frees its
        // assets.
        adLoader.release()
    }
}
