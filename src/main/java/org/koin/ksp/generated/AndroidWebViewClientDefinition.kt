/*
 * Builds an AndroidWebViewClient from its two asset loader providers and the cached asset lookup.
 * Each is resolved from the calling Koin scope by type, with no qualifier or parameters.
 */
package org.koin.ksp.generated

import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.adplayer.GetAdAssetLoader
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader
import com.unity3d.ads.core.domain.GetCachedAsset
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object AndroidWebViewClientDefinition : Function2<Scope, ParametersHolder, AndroidWebViewClient> {
  override fun invoke(_scope: Scope, params: ParametersHolder): AndroidWebViewClient = AndroidWebViewClient(
    getWebViewCacheAssetLoader = _scope.get<GetWebViewCacheAssetLoader>(null, null),
    getAdAssetLoader = _scope.get<GetAdAssetLoader>(null, null),
    getCachedAsset = _scope.get<GetCachedAsset>(null, null)
  )
}
