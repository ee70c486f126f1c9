/*
 * Builds a HandleGatewayAndroidAdResponse for Koin by pulling each of its fourteen constructor
 * dependencies out of the resolving scope. Koin calls the object as a function with the scope and
 * the call parameters. The parameters are ignored, so every input comes from scope lookups.
 */
package org.koin.ksp.generated

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayAndroidAdResponse
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

/**
 * As an object with no state, one function value can serve this definition on every lookup.
 */
internal object HandleGatewayAndroidAdResponseDefinition : Function2<Scope, ParametersHolder, HandleGatewayAndroidAdResponse> {
	/**
	 * Arguments are positional, so their order must match the constructor's parameter list. Only
	 * the dispatcher is looked up by name, taking the binding named "default_dispatcher"; the rest
	 * take the unqualified binding of their type. If any lookup has no matching definition, Koin
	 * throws and construction stops.
	 */
	override fun invoke(s:Scope, params:ParametersHolder) : HandleGatewayAndroidAdResponse = HandleGatewayAndroidAdResponse(s.get<AdRepository>(null, null),
		s.get<AndroidGetWebViewContainerUseCase>(null, null),
		s.get<GetWebViewBridgeUseCase>(null, null),
		s.get<CoroutineDispatcher>(StringQualifier("default_dispatcher"), null),
		s.get<DeviceInfoRepository>(null, null),
		s.get<HandleInvocationsFromAdViewer>(null, null),
		s.get<SessionRepository>(null, null),
		s.get<CampaignRepository>(null, null),
		s.get<ExecuteAdViewerRequest>(null, null),
		s.get<SendDiagnosticEvent>(null, null),
		s.get<GetOperativeEventApi>(null, null),
		s.get<GetLatestWebViewConfiguration>(null, null),
		s.get<AdPlayerScope>(null, null),
		s.get<OpenMeasurementRepository>(null, null),
		)
}
