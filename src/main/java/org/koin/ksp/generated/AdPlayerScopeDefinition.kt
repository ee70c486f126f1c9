/*
 * Builds an AdPlayerScope by resolving the CoroutineDispatcher registered under the
 * "default_dispatcher" name from the calling Koin scope, and ignores the params argument.
 */
package org.koin.ksp.generated

import com.unity3d.ads.adplayer.AdPlayerScope
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

private object AdPlayerScopeDefinition : Function2<Scope, ParametersHolder, AdPlayerScope> {
  override fun invoke(_scope: Scope, params: ParametersHolder): AdPlayerScope = AdPlayerScope(
    dispatcher = _scope.get<CoroutineDispatcher>(StringQualifier("default_dispatcher"), null)
  )
}
