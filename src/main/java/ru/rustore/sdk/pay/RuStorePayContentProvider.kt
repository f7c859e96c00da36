/*
 * Sets up the SDK from a content provider, which Android creates before Application.onCreate runs.
 * onCreate builds the shared image loader if none exists yet, reads the console application id
 * from the app's manifest meta-data and publishes a PaymentComponent as the process-wide instance.
 * The provider serves no data: query, getType, insert, delete and update always return null or
 * zero.
 */
package ru.rustore.sdk.pay

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import ru.rustore.sdk.imaging.ImageLoaderInitializer
import ru.rustore.sdk.imaging.internal.ImageLoaderComponent
import ru.rustore.sdk.pay.internal.PaymentComponent
import ru.rustore.sdk.pay.model.ConsoleApplicationId

/**
 * Starts the SDK when the app starts: creates the image loader its screens load images with (once
 * per process), reads the console application id from the app's meta-data and creates the payment
 * component.
 */
public class RuStorePayContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context ?: return false
        // Skips initialization when an image loader instance already exists, so an existing one is
        // reused rather than replaced.
        if (ImageLoaderComponent.instance == null) ImageLoaderInitializer.init(context)
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
        // The value is read with get and toString, so an entry stored as a number or as a string
        // both yield text; a missing bundle or key gives null.
        val consoleApplicationId = metaData?.get(CONSOLE_APP_ID_KEY)?.toString()
        // Without an id no PaymentComponent is created, so PaymentComponent.instance stays as it
        // was and readers that unwrap it with !!, such as CardPaymentViewModel, fail.
        if (consoleApplicationId.isNullOrEmpty()) return false
        PaymentComponent.instance = PaymentComponent(
            context = context.applicationContext ?: context,
            consoleApplicationId = ConsoleApplicationId(consoleApplicationId),
            signedCertificates = emptyList(),
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    private companion object {
        /**
         * The manifest meta-data name the console application id is read from.
         */
        const val CONSOLE_APP_ID_KEY = "console_app_id_value"
    }
}
