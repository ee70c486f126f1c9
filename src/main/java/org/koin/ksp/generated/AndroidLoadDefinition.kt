/*
 * Assembles an AndroidLoad from eight dependencies resolved out of the calling Koin scope. Two
 * lookups carry a name qualifier and the rest resolve by type alone. The params passed to invoke
 * are never read, so each AndroidLoad built here depends only on what the scope holds.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidLoad
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

private object AndroidLoadDefinition : Function2<Scope, ParametersHolder, AndroidLoad> {
  override fun invoke(_scope: Scope, params: ParametersHolder): AndroidLoad = AndroidLoad(
    dispatcher = _scope.get<CoroutineDispatcher>(StringQualifier("default_dispatcher"), null),
    getAdRequest = _scope.get<GetAdRequest>(null, null),
    getAdPlayerConfigRequest = _scope.get<GetAdPlayerConfigRequest>(null, null),
    getAdRequestPolicy = _scope.get<GetRequestPolicy>(StringQualifier("ad_req"), null),
    handleGatewayAdResponse = _scope.get<HandleGatewayAdResponse>(null, null),
    sessionRepository = _scope.get<SessionRepository>(null, null),
    gatewayClient = _scope.get<GatewayClient>(null, null),
    adRepository = _scope.get<AdRepository>(null, null)
  )
}
