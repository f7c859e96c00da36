package com.tencent.tddiag.protocol

/**
 * 1 no network or request failed, 2 and 3 packing failed, 4 upload failed, 5 no log,
 * -1 duplicate task, -2 over the upload quota.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UploadLogFailReasonType
