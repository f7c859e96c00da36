/*
 * A callback that unbinds a service connection from the context. It reads the connection from the
 * shared Ref when invoked, so it uses whatever connection was stored there after construction.
 */
package ru.rustore.sdk.pay.internal

import android.content.Context
import android.content.ServiceConnection
import kotlin.jvm.internal.Ref
import ru.rustore.sdk.core.util.unbindServiceSafely

internal class UnbindServiceAction(
    val context: Context,
    val serviceConnectionRef: Ref.ObjectRef<ServiceConnection>
) : () -> Unit {
    override fun invoke() {
        context.unbindServiceSafely(serviceConnectionRef.element)
    }

}
