/*
 * Holds a bridge reply of errCode, errMsg and result, and serialises it with a Gson instance
 * cached in GsonHolder that writes only @Expose fields. errCode always stays 0.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JsBridgeResponse(
    errMsg: String?,
    result: Any?
) {
    @Expose
    @SerializedName("errCode")
    private var errCode: Int = 0

    @Expose
    @SerializedName("errMsg")
    private var errMsg: String? = errMsg

    @Expose
    @SerializedName("result")
    private var result: Any? = result

    fun toJson(): String {
        try {
            // The shared Gson is built lazily on first use; if building it throws, it is reset to
            // null and toJson returns "".
            if (GsonHolder.gson == null) {
                GsonHolder.gson =
                    GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                        .create()
            }
        } catch (e: Throwable) {
            try {
                e.printStackTrace()
                GsonHolder.gson = null
            } catch (ignore: Exception) {
                return ""
            }
        }
        return try {
            // Serialisation errors also give "" instead of being thrown.
            GsonHolder.gson?.toJson(this) ?: ""
        } catch (ignore: Exception) {
            ""
        }
    }
}
