package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe

/**
 * Runs this single and hands its outcome to the returned task.
 */
internal fun <T> Single<T>.toTask(): Task<T> {
    val task = Task<T>()
    subscribe(onError = task::setException, onSuccess = task::setResult)
    return task
}
