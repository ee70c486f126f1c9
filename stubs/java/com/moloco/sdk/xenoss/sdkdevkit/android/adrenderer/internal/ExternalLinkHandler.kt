// Stand-in for the Moloco SDK's external link handler (the SDK can't be had): the host's way to open an ad's link.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

fun interface ExternalLinkHandler {
    fun open(url: String)
}
