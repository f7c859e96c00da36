package com.tencent.tddiag.protocol

/**
 * 1 pulled by the server's config, 3 started by the app.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class UploadType
