package kotlinx.coroutines.tasks

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * [Deferred] that forwards every call to the wrapped [CompletableDeferred].
 */
private class DeferredAdapter(private val deferred: CompletableDeferred<Any>) : Deferred<Any> by deferred
