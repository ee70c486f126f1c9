/*
 * Builds a LegacyLoadUseCase for Koin by resolving its seven constructor dependencies from the
 * given scope, ignoring the call parameters.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

internal object LegacyLoadUseCaseDefinition : Function2<Scope, ParametersHolder, LegacyLoadUseCase> {
	/**
	 * The first argument takes the dispatcher bound under "main_dispatcher" rather than an
	 * unqualified one. The others use unqualified bindings, and their positional order must match
	 * the constructor. Any missing binding makes Koin throw.
	 */
	override fun invoke(s:Scope, params:ParametersHolder) : LegacyLoadUseCase = LegacyLoadUseCase(s.get<CoroutineDispatcher>(StringQualifier("main_dispatcher"), null),
		s.get<Load>(null, null),
		s.get<SendDiagnosticEvent>(null, null),
		s.get<GetInitializationState>(null, null),
		s.get<AwaitInitialization>(null, null),
		s.get<SessionRepository>(null, null),
		s.get<AdRepository>(null, null),
		)
}
