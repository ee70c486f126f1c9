/*
 * Produces a Job by resolving a DiagnosticEventRepository from the calling scope and passing it to
 * publicApiJob on the KoinModule instance held by this definition.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.services.core.di.KoinModule
import kotlinx.coroutines.Job
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private class PublicApiJobDefinition(
  private val moduleInstance: KoinModule
) : Function2<Scope, ParametersHolder, Job> {
  override fun invoke(_scope: Scope, params: ParametersHolder): Job = moduleInstance.publicApiJob(_scope.get<DiagnosticEventRepository>(null, null))
}
