// Stand-in for the Unity Ads SDK's network-error init task (the SDK can't be had): keeps the dispatchers it is built with.
package com.unity3d.services.core.domain.task

import com.unity3d.services.core.domain.ISDKDispatchers

class InitializeStateNetworkError(val dispatchers: ISDKDispatchers)
