// Stand-in for the RuStore core library's context helper (not served): unbinds a service
// connection, ignoring one that is null or no longer bound.
package ru.rustore.sdk.core.util

import android.content.Context
import android.content.ServiceConnection

fun Context.unbindServiceSafely(connection: ServiceConnection?) {
    if (connection == null) return
    try {
        unbindService(connection)
    } catch (e: IllegalArgumentException) {
        // Not bound (any more): nothing to unbind.
    }
}
