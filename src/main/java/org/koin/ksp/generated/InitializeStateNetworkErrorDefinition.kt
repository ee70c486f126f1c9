/*
 * Builds an InitializeStateNetworkError for Koin from the scope's unqualified ISDKDispatchers
 * binding, ignoring the call parameters.
 */
package org.koin.ksp.generated

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InitializeStateNetworkErrorDefinition : Function2<Scope, ParametersHolder, InitializeStateNetworkError> {
	/**
	 * Koin throws here if no ISDKDispatchers definition can be resolved.
	 */
	override fun invoke(s:Scope, params:ParametersHolder) : InitializeStateNetworkError = InitializeStateNetworkError(s.get<ISDKDispatchers>(null, null),
		)
}
