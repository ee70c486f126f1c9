// Stand-in for the Unity Ads SDK's dispatcher set (the SDK can't be had): the dispatcher its coroutine scopes run on.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val default: CoroutineDispatcher
}
