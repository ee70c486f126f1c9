// Stand-in for the Unity Ads SDK's gateway client (the SDK can't be had): the type a Koin definition resolves.
package com.unity3d.ads.gatewayclient

interface GatewayClient
