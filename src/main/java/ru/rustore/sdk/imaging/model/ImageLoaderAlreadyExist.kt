package ru.rustore.sdk.imaging.model

/**
 * Ошибка попытки повторного создания [ImageLoader]
 */
class ImageLoaderAlreadyExist internal constructor(
    override val message: String,
    override val cause: Throwable? = null
): Throwable(message, cause)
