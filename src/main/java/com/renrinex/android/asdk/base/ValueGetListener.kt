/*
 * Generic callback that delivers a fetched value or the failure.
 */
package com.renrinex.android.asdk.base

/**
 * 数据获取的监听器
 */
interface ValueGetListener<T> : ASDKPublic {
    fun onSucceed(value: T)
    fun onFailed(throwable: Throwable)
}
