/*
 * Carries an automatic upload's label, summary and query entries for the status request.
 */
package com.tencent.tddiag.protocol

import com.google.gson.annotations.SerializedName

class AutoLogInfo(
    var label: String,
    var summary: String?,
    @SerializedName("index_map_infos")
    var queryInfoList: List<ExtQueryInfo>?
)
