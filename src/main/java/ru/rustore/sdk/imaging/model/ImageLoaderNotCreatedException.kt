package ru.rustore.sdk.imaging.model

/**
 * Ошибка создания [ImageLoader]
 */
class ImageLoaderNotCreatedException internal constructor(
    override val message: String,
    override val cause: Throwable? = null
): Throwable(message, cause)
