package ru.rustore.sdk.pay.internal

import java.util.concurrent.atomic.AtomicReference
import ru.rustore.sdk.pay.model.SdkTheme

/**
 * The theme the caller asked the pay screens for.
 */
internal class SdkThemeRepository(val dataSource: DataSource = DataSource()) {

    fun getTheme(): SdkTheme = dataSource.theme.get()

    class DataSource {
        val theme = AtomicReference(SdkTheme.LIGHT)
    }
}
