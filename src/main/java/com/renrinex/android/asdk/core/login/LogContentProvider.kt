package com.renrinex.android.asdk.core.login

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.renrinex.android.asdk.core.InstrumentationInstaller
import com.renrinex.android.asdk.core.WebViewHook

/**
 * Declared in the SDK's manifest so that it is created before Application.onCreate: it keeps the
 * application context for ASDKManager. It serves no data.
 */
class LogContentProvider : ContentProvider() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        lateinit var app: Context
    }

    override fun onCreate(): Boolean {
        app = context!!.applicationContext
        // the URL watch hooks run from process start, so their reports also cover loads before init
        InstrumentationInstaller.installProxyInstrumentation()
        WebViewHook.hookWebViewFactory()
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
