/*
 * Builds an AndroidGetWebViewContainerUseCase from five dependencies resolved out of the calling
 * Koin scope. The context, web view client and error diagnostics sender are resolved by type
 * alone, and the two dispatchers are told apart by name.
 */
package org.koin.ksp.generated

import android.content.Context
import com.unity3d.ads.adplayer.AndroidWebViewClient
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.SendWebViewClientErrorDiagnostics
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

private object AndroidGetWebViewContainerUseCaseDefinition : Function2<Scope, ParametersHolder,
    AndroidGetWebViewContainerUseCase> {
  /**
   * Both dispatchers share the CoroutineDispatcher type, so only the "main_dispatcher" and
   * "default_dispatcher" qualifiers keep them apart; if either named definition is missing, Koin's
   * get throws.
   */
  override fun invoke(_scope: Scope, params: ParametersHolder): AndroidGetWebViewContainerUseCase =
      AndroidGetWebViewContainerUseCase(
    context = _scope.get<Context>(null, null),
    webViewClient = _scope.get<AndroidWebViewClient>(null, null),
    sendWebViewClientErrorDiagnostics = _scope.get<SendWebViewClientErrorDiagnostics>(null, null),
    mainDispatcher = _scope.get<CoroutineDispatcher>(StringQualifier("main_dispatcher"), null),
    defaultDispatcher = _scope.get<CoroutineDispatcher>(StringQualifier("default_dispatcher"), null)
  )
}
