/*
 * Serializable response holding a numeric return code and an error message.
 */
package com.renrinex.android.asdk.core.net.entity

import kotlinx.serialization.Serializable

@Serializable
class ConfirmRsp(val retcode:Int, val errmsg:String)
