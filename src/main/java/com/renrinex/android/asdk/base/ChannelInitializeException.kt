/*
 * Initialization failure whose fixed message reports an empty app_id.
 */
package com.renrinex.android.asdk.base

class ChannelInitializeException : ASDKException("The app_id is empty")
