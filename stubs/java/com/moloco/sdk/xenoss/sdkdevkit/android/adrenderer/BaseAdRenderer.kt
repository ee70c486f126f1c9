// Stand-in for the Moloco SDK's base ad renderer (the SDK can't be had): what NativeAdRenderer builds on. Its scope
// runs on the main thread; setAdView shows the ad view as the activity's content and then readyFlow turns true;
// destroy cancels the scope and takes the view down.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class BaseAdRenderer<L>(private val activity: Activity) {
    open var creativeType: CreativeType? = null
    abstract val adLoader: AdLoader
    var adShowListener: L? = null
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val ready = MutableStateFlow(false)
    val readyFlow: Flow<Boolean> = ready
    private var adView: View? = null

    abstract fun showAd()

    fun setAdView(adView: View) {
        this.adView = adView
        activity.setContentView(adView)
        ready.value = true
    }

    open fun destroy() {
        scope.cancel()
        ready.value = false
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adView = null
    }
}
