/*
 * Callbacks a stream subscriber receives: onSubscribe with its cancel handle, each item, and an
 * error or completion.
 */
package ru.rustore.sdk.reactive.observable

import ru.rustore.sdk.reactive.core.Disposable

interface ObservableObserver<T> {
    fun onSubscribe(d: Disposable)

    fun onNext(item: T)

    fun onError(e: Throwable)

    fun onComplete()
}
