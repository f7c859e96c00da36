package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.single.Single
import ru.rustore.sdk.reactive.single.subscribe
import ru.rustore.sdk.reactive.observable.subscribe as subscribeObservable

/**
 * Runs this single and hands its outcome to the returned task.
 */
internal fun <T> Single<T>.toTask(): Task<T> {
    val task = Task<T>()
    subscribe(onError = task::setException, onSuccess = task::setResult)
    return task
}

/**
 * Completes the returned task with the first item of this observable, or its error.
 */
internal fun <T> Observable<T>.toTask(): Task<T> {
    val task = Task<T>()
    subscribeObservable(
        onError = task::setException,
        onComplete = { task.setException(NoSuchElementException("No result")) },
        onNext = task::setResult,
    )
    return task
}
