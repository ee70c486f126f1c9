// Stand-in for the Moloco SDK's user event builder service (the SDK can't be had): NativeAdRenderer only hands it
// to the view provider.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface UserEventBuilderService
