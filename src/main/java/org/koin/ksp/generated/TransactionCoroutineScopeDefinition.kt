/*
 * Builds a CoroutineScope through KoinModule.transactionCoroutineScope from the same three lookups
 * the token scope definition uses: the SDK dispatchers, the "sdk" exception handler and the
 * "public_job" Job.
 */
package org.koin.ksp.generated

import com.unity3d.services.core.di.KoinModule
import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

/**
 * Internal - generate definition to instantiate type [CoroutineScope]
 */
private class TransactionCoroutineScopeDefinition(
  private val moduleInstance: KoinModule
) : Function2<Scope, ParametersHolder, CoroutineScope> {
  /**
   * The params argument is unused, and the moduleInstance supplied at construction decides how the
   * three resolved values are combined into the returned scope.
   */
  override fun invoke(_scope: Scope, params: ParametersHolder): CoroutineScope = moduleInstance.transactionCoroutineScope(
    _scope.get<ISDKDispatchers>(null, null),
    _scope.get<CoroutineExceptionHandler>(StringQualifier("sdk"), null),
    _scope.get<Job>(StringQualifier("public_job"), null)
  )
}
