// Stand-in for the Moloco SDK's native ad loader (the SDK can't be had). The markup is an OpenRTB native response
// ({"native":{"assets":[{"id":..,"title":{"text":..}|"img":{"url":..}|"data":{"value":..},"link":{"url":..}}],
// "link":{"url":..},"imptrackers":[..]}}): its assets are prepared when the loader is made (none if it doesn't
// parse); start() fires the impression (the tracker URLs, transformed, are recorded, not fetched); a click on an
// asset opens the asset's link, or else the ad's, through the ExternalLinkHandler.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer

import android.app.Activity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject

object NativeAdLoaderFactory {
    fun createAdLoader(
        activity: Activity,
        adm: String,
        scope: CoroutineScope,
        impressionTrackingUrlTransformer: (String) -> String,
        externalLinkHandler: ExternalLinkHandler,
    ): AdLoader = AdLoader(adm, impressionTrackingUrlTransformer, externalLinkHandler)
}

class ImpressionTracker(val urls: List<String>) {
    var fired = false
        private set

    fun fire() {
        fired = true
    }
}

class AdLoader(adm: String, impressionTrackingUrlTransformer: (String) -> String, private val externalLinkHandler: ExternalLinkHandler) {
    private val native: JSONObject? = try {
        JSONObject(adm).getJSONObject("native")
    } catch (e: JSONException) {
        null
    }
    private val nativeAssets: List<JSONObject> = native?.optJSONArray("assets")?.let { a -> (0 until a.length()).map(a::getJSONObject) }.orEmpty()
    private var assets: Map<Int, String>? = nativeAssets.takeIf { it.isNotEmpty() }?.associate {
        it.getInt("id") to (it.optJSONObject("title")?.optString("text") ?: it.optJSONObject("img")?.optString("url")
            ?: it.optJSONObject("data")?.optString("value").orEmpty())
    }
    private val impressionTracker = ImpressionTracker(native?.optJSONArray("imptrackers")?.let { a ->
        (0 until a.length()).map { impressionTrackingUrlTransformer(a.getString(it)) }
    }.orEmpty())

    fun assets(): Map<Int, String>? = assets

    fun impressionTracker(): ImpressionTracker = impressionTracker

    fun start() {
        impressionTracker.fire()
    }

    fun registerAssetClick(assetId: Int?): Boolean {
        val link = nativeAssets.firstOrNull { it.optInt("id") == assetId }?.optJSONObject("link") ?: native?.optJSONObject("link")
        val url = link?.optString("url")
        if (url.isNullOrEmpty()) return false
        externalLinkHandler.open(url)
        return true
    }

    fun release() {
        assets = null
    }
}
