// Stand-ins for the Unity Ads SDK's use cases (the SDK can't be had): the classes that the Koin definitions in
// org.koin.ksp.generated build, with their constructors, each keeping what it is built with, and the types they
// resolve. AndroidLoad is a Load, CommonAwaitInitialization an AwaitInitialization and
// HandleGatewayAndroidAdResponse a HandleGatewayAdResponse, so one definition's product can feed another.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher

/**
 * These interfaces declare no members and the classes below only keep what they are built with, so
 * resolving one through Koin runs nothing, whereas in the Unity Ads SDK these use cases do their
 * work when invoked.
 */
interface Load
interface AwaitInitialization
interface HandleGatewayAdResponse
interface GetAdRequest
interface GetAdPlayerConfigRequest
interface GetRequestPolicy
interface GetCachedAsset
interface GetHeaderBiddingToken
interface GetInitializationState
interface GetLatestWebViewConfiguration
interface GetWebViewBridgeUseCase
interface ExecuteAdViewerRequest
interface SendDiagnosticEvent
interface SendWebViewClientErrorDiagnostics

class AndroidGetWebViewContainerUseCase(
    val context: Context,
    val webViewClient: AndroidWebViewClient,
    val sendWebViewClientErrorDiagnostics: SendWebViewClientErrorDiagnostics,
    val mainDispatcher: CoroutineDispatcher,
    val defaultDispatcher: CoroutineDispatcher,
)

class AndroidLoad(
    val dispatcher: CoroutineDispatcher,
    val getAdRequest: GetAdRequest,
    val getAdPlayerConfigRequest: GetAdPlayerConfigRequest,
    val getAdRequestPolicy: GetRequestPolicy,
    val handleGatewayAdResponse: HandleGatewayAdResponse,
    val sessionRepository: SessionRepository,
    val gatewayClient: GatewayClient,
    val adRepository: AdRepository,
) : Load

class CommonAwaitInitialization(val sessionRepository: SessionRepository) : AwaitInitialization

class CommonInitAwaitingGetHeaderBiddingToken(
    val getHeaderBiddingToken: GetHeaderBiddingToken,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getInitializationState: GetInitializationState,
    val awaitInitialization: AwaitInitialization,
)

class HandleGatewayAndroidAdResponse(
    val adRepository: AdRepository,
    val getWebViewContainerUseCase: AndroidGetWebViewContainerUseCase,
    val getWebViewBridge: GetWebViewBridgeUseCase,
    val defaultDispatcher: CoroutineDispatcher,
    val deviceInfoRepository: DeviceInfoRepository,
    val handleInvocationsFromAdViewer: HandleInvocationsFromAdViewer,
    val sessionRepository: SessionRepository,
    val campaignRepository: CampaignRepository,
    val executeAdViewerRequest: ExecuteAdViewerRequest,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getOperativeEventApi: GetOperativeEventApi,
    val getLatestWebViewConfiguration: GetLatestWebViewConfiguration,
    val adPlayerScope: AdPlayerScope,
    val openMeasurementRepository: OpenMeasurementRepository,
) : HandleGatewayAdResponse

class HandleInvocationsFromAdViewer

class LegacyLoadUseCase(
    val dispatcher: CoroutineDispatcher,
    val load: Load,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getInitializationState: GetInitializationState,
    val awaitInitialization: AwaitInitialization,
    val sessionRepository: SessionRepository,
    val adRepository: AdRepository,
)
