package com.renrinex.android.asdk.core.log

/**
 * Static tag + message logging over one shared logger, for the classes that log without their own.
 */
object LogUtil2 {
    @JvmField
    val logger: Logger2 = LoggerFactory.getLogger("LogUtil")

    @JvmStatic
    fun logDebug(tag: String?, msg: Any?) = logger.debug("tag:{$tag}, msg:{$msg}")

    @JvmStatic
    fun logInfo(tag: String?, msg: Any?) = logger.info("tag:{$tag}, msg:{$msg}")

    @JvmStatic
    fun debug(tag: String?, msg: Any?) = logDebug(tag, msg)

    @JvmStatic
    fun info(tag: String?, msg: Any?) = logInfo(tag, msg)
}

val logger: Logger2
    get() = LogUtil2.logger

fun logInfo(tag: String?, msg: Any?) = LogUtil2.logInfo(tag, msg)

fun logDebug(tag: String?, msg: Any?) = LogUtil2.logDebug(tag, msg)
