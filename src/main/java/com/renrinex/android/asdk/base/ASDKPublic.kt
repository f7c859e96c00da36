package com.renrinex.android.asdk.base

/**
 * Marks the SDK's public API types (kept whole by the shrinker).
 */
interface ASDKPublic
