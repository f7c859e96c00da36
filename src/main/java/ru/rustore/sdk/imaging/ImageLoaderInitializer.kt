package ru.rustore.sdk.imaging

import android.content.Context
import ru.rustore.sdk.imaging.internal.ImageLoaderComponent
import ru.rustore.sdk.imaging.model.ImageLoaderAlreadyExist

/**
 * Creates the process-wide image loader that [load] uses; it can be created once.
 */
object ImageLoaderInitializer {
    @Synchronized
    fun init(context: Context) {
        if (ImageLoaderComponent.instance != null) {
            throw ImageLoaderAlreadyExist("ImageLoader has already been created")
        }
        ImageLoaderComponent.instance = ImageLoaderComponent(context.applicationContext)
    }
}
