// Stand-ins for the Unity Ads SDK's repositories (the SDK can't be had): the types the Koin definitions in
// org.koin.ksp.generated resolve.
package com.unity3d.ads.core.data.repository

interface AdRepository
interface CampaignRepository
interface DeviceInfoRepository
interface DiagnosticEventRepository
interface OpenMeasurementRepository
interface SessionRepository
