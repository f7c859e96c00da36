/*
 * Holds one query entry and cuts each string to a maximum length when constructed: 128 for key and
 * source, 512 for the rest.
 */
package com.tencent.tddiag.protocol

import com.google.gson.annotations.SerializedName
import com.tencent.tddiag.util.RequestUtil

class ExtQueryInfo(
    queryKey: String,
    source: String,
    extInfo: String? = null,
    jumpUrl: String? = null
){
    @SerializedName("index_key")
    val queryKey = RequestUtil.cutTo(queryKey, 128)
    val source = RequestUtil.cutTo(source, 128)
    @SerializedName("ext_info")
    val extInfo = if (extInfo == null) null else RequestUtil.cutTo(extInfo, 512)
    @SerializedName("jump_url")
    val jumpUrl = if (jumpUrl == null) null else RequestUtil.cutTo(jumpUrl, 512)
}
