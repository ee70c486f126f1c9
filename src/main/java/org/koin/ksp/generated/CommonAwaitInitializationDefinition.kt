/*
 * Creates a CommonAwaitInitialization whose only dependency is the SessionRepository resolved from
 * the calling Koin scope; the params argument is ignored.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonAwaitInitialization
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object CommonAwaitInitializationDefinition : Function2<Scope, ParametersHolder, CommonAwaitInitialization> {
  override fun invoke(_scope: Scope, params: ParametersHolder): CommonAwaitInitialization = CommonAwaitInitialization(
    sessionRepository = _scope.get<SessionRepository>(null, null)
  )
}
