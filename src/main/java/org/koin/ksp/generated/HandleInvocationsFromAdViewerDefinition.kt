/*
 * Supplies Koin with a new HandleInvocationsFromAdViewer on each call; it needs nothing from the
 * scope, so both arguments go unused.
 */
package org.koin.ksp.generated

import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object HandleInvocationsFromAdViewerDefinition : Function2<Scope, ParametersHolder, HandleInvocationsFromAdViewer> {
	override fun invoke(s:Scope, params:ParametersHolder) : HandleInvocationsFromAdViewer = HandleInvocationsFromAdViewer()
}
