/*
 * Checks the generated Koin definitions by building a Module by hand and loading it into a
 * KoinApplication. provide registers fixed objects as singletons, define registers each generated
 * definition, and everything is resolved from the root scope. Every comparison uses assertSame, so
 * it passes only when a built object holds the very instance registered under the type and
 * qualifier its definition asked for. The last part checks that the five qualified coroutine
 * scopes carry the default dispatcher and the sdk handler and are children of the public job.
 */
package org.koin.ksp.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.unity3d.ads.adplayer.AdPlayerScope;
import com.unity3d.ads.adplayer.AndroidWebViewClient;
import com.unity3d.ads.adplayer.GetAdAssetLoader;
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader;
import com.unity3d.ads.core.data.repository.AdRepository;
import com.unity3d.ads.core.data.repository.CampaignRepository;
import com.unity3d.ads.core.data.repository.DeviceInfoRepository;
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository;
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository;
import com.unity3d.ads.core.data.repository.SessionRepository;
import com.unity3d.ads.core.domain.*;
import com.unity3d.ads.core.domain.events.GetOperativeEventApi;
import com.unity3d.ads.gatewayclient.GatewayClient;
import com.unity3d.services.core.di.KoinModule;
import com.unity3d.services.core.domain.ISDKDispatchers;
import com.unity3d.services.core.domain.task.InitializeStateNetworkError;

import java.util.Collections;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinApplication;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;
import org.koin.core.scope.Scope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The Unity Ads SDK's part, which isn't in the tree: a Koin module that registers each generated definition under
// the type and qualifier it is resolved by, beside the SDK's other types, then resolves what they build.
@RunWith(RobolectricTestRunner.class)
public class KoinDefinitionsTest {
    /**
     * Collects every definition the test registers; the application created near the end loads
     * this one module.
     */
    private final Module module = new Module();

    /**
     * Wraps the lambda in a singleton BeanDefinition at the root scope qualifier, keyed by the
     * Kotlin class of type, with a StringQualifier when name is given, no qualifier when it is
     * null, and no secondary types. SingleInstanceFactory runs the lambda on the first get and
     * keeps its result.
     */
    private <T> void define(Class<T> type, String name, Function2<Scope, ParametersHolder, ? extends T> definition) {
        module.indexPrimaryType(new SingleInstanceFactory<>(new BeanDefinition<T>(ScopeRegistry.Companion.getRootScopeQualifier(),
                JvmClassMappingKt.getKotlinClass(type), name == null ? null : new StringQualifier(name), definition,
                Kind.Singleton, Collections.emptyList())));
    }

    /**
     * Registers a definition that returns value whatever scope and parameters it gets, and hands
     * value back so the test can later match it with assertSame.
     */
    private <T> T provide(Class<T> type, String name, T value) {
        define(type, name, (s, p) -> value);
        return value;
    }

    /**
     * Resolves with the same qualifier rule as define and no parameters: get(scope,
     * CoroutineScope.class, "load") finds only the definition registered under "load", and a null
     * name finds only the unqualified one.
     */
    private static <T> T get(Scope scope, Class<T> type, String name) {
        return scope.get(JvmClassMappingKt.getKotlinClass(type), name == null ? null : new StringQualifier(name), null);
    }

    @Test
    public void eachDefinitionBuildsItsTypeFromTheQualifiedDependencies() {
        // Default and IO are different dispatcher objects, so the assertions tell which of the two
        // qualified dispatchers a definition asked for.
        CoroutineDispatcher defaultDispatcher = provide(CoroutineDispatcher.class, "default_dispatcher", Dispatchers.getDefault());
        CoroutineDispatcher mainDispatcher = provide(CoroutineDispatcher.class, "main_dispatcher", Dispatchers.getIO());
        Context context = provide(Context.class, null, RuntimeEnvironment.getApplication());
        // Two request policies are registered, one under ad_req and one with no qualifier; load's
        // policy must be the ad_req one.
        GetRequestPolicy adRequestPolicy = provide(GetRequestPolicy.class, "ad_req", new GetRequestPolicy() {});
        provide(GetRequestPolicy.class, null, new GetRequestPolicy() {});
        SessionRepository sessions = provide(SessionRepository.class, null, new SessionRepository() {});
        GetCachedAsset cachedAsset = provide(GetCachedAsset.class, null, new GetCachedAsset() {});
        GetHeaderBiddingToken token = provide(GetHeaderBiddingToken.class, null, new GetHeaderBiddingToken() {});
        OpenMeasurementRepository openMeasurement = provide(OpenMeasurementRepository.class, null, new OpenMeasurementRepository() {});
        // A lambda compiles here because ISDKDispatchers has one abstract method. This instance is
        // later matched against InitializeStateNetworkError's dispatchers.
        ISDKDispatchers dispatchers = provide(ISDKDispatchers.class, null, () -> defaultDispatcher);
        // The handler ignores any error and returns Unit; each qualified scope must carry this
        // exact instance.
        CoroutineExceptionHandler handler = provide(CoroutineExceptionHandler.class, "sdk",
                kotlinx.coroutines.CoroutineExceptionHandlerKt.CoroutineExceptionHandler((c, e) -> kotlin.Unit.INSTANCE));
        // The objects from here on are never compared. They are registered so the definitions'
        // dependencies resolve, since Koin throws when a requested definition is missing.
        provide(SendWebViewClientErrorDiagnostics.class, null, new SendWebViewClientErrorDiagnostics() {});
        provide(GetAdRequest.class, null, new GetAdRequest() {});
        provide(GetAdPlayerConfigRequest.class, null, new GetAdPlayerConfigRequest() {});
        provide(GatewayClient.class, null, new GatewayClient() {});
        provide(AdRepository.class, null, new AdRepository() {});
        provide(GetWebViewCacheAssetLoader.class, null, new GetWebViewCacheAssetLoader() {});
        provide(GetAdAssetLoader.class, null, new GetAdAssetLoader() {});
        provide(SendDiagnosticEvent.class, null, new SendDiagnosticEvent() {});
        provide(GetInitializationState.class, null, new GetInitializationState() {});
        provide(GetWebViewBridgeUseCase.class, null, new GetWebViewBridgeUseCase() {});
        provide(DeviceInfoRepository.class, null, new DeviceInfoRepository() {});
        provide(CampaignRepository.class, null, new CampaignRepository() {});
        provide(ExecuteAdViewerRequest.class, null, new ExecuteAdViewerRequest() {});
        provide(GetOperativeEventApi.class, null, new GetOperativeEventApi() {});
        provide(GetLatestWebViewConfiguration.class, null, new GetLatestWebViewConfiguration() {});
        provide(DiagnosticEventRepository.class, null, new DiagnosticEventRepository() {});

        // The definitions under test, each a generated function from scope and parameters to the
        // built object.
        define(AdPlayerScope.class, null, AdPlayerScopeDefinition.INSTANCE);
        define(AndroidWebViewClient.class, null, AndroidWebViewClientDefinition.INSTANCE);
        define(AndroidGetWebViewContainerUseCase.class, null, AndroidGetWebViewContainerUseCaseDefinition.INSTANCE);
        define(Load.class, null, AndroidLoadDefinition.INSTANCE);
        define(AwaitInitialization.class, null, CommonAwaitInitializationDefinition.INSTANCE);
        define(CommonInitAwaitingGetHeaderBiddingToken.class, null, CommonInitAwaitingGetHeaderBiddingTokenDefinition.INSTANCE);
        define(HandleGatewayAdResponse.class, null, HandleGatewayAndroidAdResponseDefinition.INSTANCE);
        define(HandleInvocationsFromAdViewer.class, null, HandleInvocationsFromAdViewerDefinition.INSTANCE);
        define(InitializeStateNetworkError.class, null, InitializeStateNetworkErrorDefinition.INSTANCE);
        define(LegacyLoadUseCase.class, null, LegacyLoadUseCaseDefinition.INSTANCE);
        // One KoinModule is passed to all six job and scope definitions, and the test expects the
        // public job to end up with the five scopes as its children.
        KoinModule koinModule = new KoinModule();
        define(Job.class, "public_job", new PublicApiJobDefinition(koinModule));
        define(CoroutineScope.class, "init", new CoroutineScopeInitDefinition(koinModule));
        define(CoroutineScope.class, "load", new CoroutineScopeLoadDefinition(koinModule));
        define(CoroutineScope.class, "show", new CoroutineScopeShowDefinition(koinModule));
        define(CoroutineScope.class, "token", new TokenCoroutineScopeDefinition(koinModule));
        define(CoroutineScope.class, "transaction", new TransactionCoroutineScopeDefinition(koinModule));

        KoinApplication app = KoinApplication.Companion.init().modules(module);
        // The root scope matches the scope qualifier that define gives every BeanDefinition, so
        // all definitions resolve from it.
        Scope scope = app.getKoin().getScopeRegistry().getRootScope();

        // The casts follow the graph the definitions built: a ClassCastException here means a
        // definition built another class than the one expected.
        LegacyLoadUseCase legacyLoad = get(scope, LegacyLoadUseCase.class, null);
        AndroidLoad load = (AndroidLoad) legacyLoad.getLoad();
        HandleGatewayAndroidAdResponse response = (HandleGatewayAndroidAdResponse) load.getHandleGatewayAdResponse();
        AndroidGetWebViewContainerUseCase container = response.getGetWebViewContainerUseCase();
        CommonInitAwaitingGetHeaderBiddingToken tokenUseCase = get(scope, CommonInitAwaitingGetHeaderBiddingToken.class, null);
        CommonAwaitInitialization awaitInit = (CommonAwaitInitialization) tokenUseCase.getAwaitInitialization();

        assertSame(mainDispatcher, legacyLoad.getDispatcher());
        // awaitInit was reached through the token use case, so this sameness shows both use cases
        // share one singleton.
        assertSame(awaitInit, legacyLoad.getAwaitInitialization());
        assertSame(defaultDispatcher, load.getDispatcher());
        assertSame(adRequestPolicy, load.getGetAdRequestPolicy());
        assertSame(sessions, load.getSessionRepository());
        assertSame(defaultDispatcher, response.getDefaultDispatcher());
        // A second get returns the cached singleton, so the response must hold the one
        // HandleInvocationsFromAdViewer the scope gives out.
        assertSame(get(scope, HandleInvocationsFromAdViewer.class, null), response.getHandleInvocationsFromAdViewer());
        assertSame(openMeasurement, response.getOpenMeasurementRepository());
        assertSame(defaultDispatcher, response.getAdPlayerScope().getDispatcher());
        assertSame(context, container.getContext());
        assertSame(mainDispatcher, container.getMainDispatcher());
        assertSame(defaultDispatcher, container.getDefaultDispatcher());
        assertSame(cachedAsset, container.getWebViewClient().getGetCachedAsset());
        assertSame(token, tokenUseCase.getGetHeaderBiddingToken());
        assertSame(sessions, awaitInit.getSessionRepository());
        assertSame(dispatchers, get(scope, InitializeStateNetworkError.class, null).getDispatchers());

        Job publicJob = get(scope, Job.class, "public_job");
        for (String name : new String[] {"init", "load", "show", "token", "transaction"}) {
            CoroutineScope built = get(scope, CoroutineScope.class, name);
            // The dispatcher is read as the context's ContinuationInterceptor and the handler
            // under its own key. Each of the five names must give both the default dispatcher and
            // the sdk handler.
            assertSame(defaultDispatcher, built.getCoroutineContext().get(ContinuationInterceptor.Key));
            assertSame(handler, built.getCoroutineContext().get(CoroutineExceptionHandler.Key));
        }
        // The public job is resolved before the loop, and each of the five scopes is expected to
        // add one child, which gives 5.
        assertEquals(5, SequencesKt.count(publicJob.getChildren()));
        // Closing the application releases the Koin instances it created.
        app.close();
    }
}
