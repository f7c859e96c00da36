package com.tencent.tddiag.protocol

/**
 * Colour log level, 1..7.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class LogLevel
