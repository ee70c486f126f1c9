/*
 * Builds a CommonInitAwaitingGetHeaderBiddingToken from four dependencies resolved by type from
 * the calling Koin scope: the token getter, the diagnostic event sender, the initialization state
 * reader and the initialization awaiter.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.CommonInitAwaitingGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private object CommonInitAwaitingGetHeaderBiddingTokenDefinition : Function2<Scope, ParametersHolder,
    CommonInitAwaitingGetHeaderBiddingToken> {
  /**
   * None of these lookups uses a qualifier, so each type needs an unnamed definition that this
   * scope can reach, or get throws.
   */
  override fun invoke(_scope: Scope, params: ParametersHolder): CommonInitAwaitingGetHeaderBiddingToken =
      CommonInitAwaitingGetHeaderBiddingToken(
    getHeaderBiddingToken = _scope.get<GetHeaderBiddingToken>(null, null),
    sendDiagnosticEvent = _scope.get<SendDiagnosticEvent>(null, null),
    getInitializationState = _scope.get<GetInitializationState>(null, null),
    awaitInitialization = _scope.get<AwaitInitialization>(null, null)
  )
}
