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
 * Class based definition for methods in Module
 */
private class CoroutineScopeShowDefinition(private val moduleInstance:KoinModule) : Function2<Scope, ParametersHolder,
		CoroutineScope> {
  /** 
  Definition for showCoroutineScope
 */
override fun invoke(s:Scope, params:ParametersHolder) : CoroutineScope = moduleInstance.showCoroutineScope(s.get<ISDKDispatchers>(null, null),
		s.get<CoroutineExceptionHandler>(StringQualifier("sdk"), null),
		s.get<Job>(StringQualifier("public_job"), null),
		)
}
