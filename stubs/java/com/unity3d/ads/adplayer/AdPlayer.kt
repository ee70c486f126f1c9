// Stand-ins for the Unity Ads SDK's ad player types (the SDK can't be had): the classes that the Koin definitions
// in org.koin.ksp.generated build or resolve, with their constructors; each keeps what it is built with.
package com.unity3d.ads.adplayer

import com.unity3d.ads.core.domain.GetCachedAsset
import kotlinx.coroutines.CoroutineDispatcher

class AdPlayerScope(val dispatcher: CoroutineDispatcher)

class AndroidWebViewClient(
    val getWebViewCacheAssetLoader: GetWebViewCacheAssetLoader,
    val getAdAssetLoader: GetAdAssetLoader,
    val getCachedAsset: GetCachedAsset,
)

interface GetWebViewCacheAssetLoader

interface GetAdAssetLoader
