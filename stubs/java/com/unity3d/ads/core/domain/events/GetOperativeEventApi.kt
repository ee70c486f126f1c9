// Stand-in for the Unity Ads SDK's operative event API (the SDK can't be had): the type a Koin definition resolves.
package com.unity3d.ads.core.domain.events

interface GetOperativeEventApi
