/*
 * Operators wrap an upstream Observable in a new one that subscribes upstream only when it is
 * itself subscribed, passing a wrapped observer upward. A chain therefore runs once per final
 * subscribe, with events flowing from the source through each wrapper to the lambda handlers at
 * the end. Thread changes happen either at subscribe time or at delivery time, and the final
 * handle mutes those handlers once disposed.
 */
package ru.rustore.sdk.reactive.observable

import java.util.concurrent.Executor
import ru.rustore.sdk.reactive.core.Disposable

/**
 * Upstream's disposable goes straight down, so disposing the downstream handle reaches upstream;
 * errors and completion also pass through unchanged.
 */
private fun <T, R> Observable<T>.lift(onNext: (T, ObservableObserver<R>) -> Unit): Observable<R> {
    val upstream = this
    return object : Observable<R>() {
        override fun subscribe(downstream: ObservableObserver<R>) {
            upstream.subscribe(object : ObservableObserver<T> {
                override fun onSubscribe(d: Disposable) = downstream.onSubscribe(d)
                override fun onNext(item: T) {
                    try {
                        onNext(item, downstream)
                    } catch (e: Throwable) {
                        // A throw from the item function, such as a failing mapper, reaches the
                        // downstream as an error instead of escaping into the upstream's emitting
                        // code.
                        downstream.onError(e)
                    }
                }

                override fun onError(e: Throwable) = downstream.onError(e)
                override fun onComplete() = downstream.onComplete()
            })
        }
    }
}

fun <T, R> Observable<T>.map(mapper: (T) -> R): Observable<R> = lift { item, downstream -> downstream.onNext(mapper(item)) }

fun <T> Observable<T>.observeOn(executor: Executor): Observable<T> {
    val upstream = this
    return object : Observable<T>() {
        override fun subscribe(downstream: ObservableObserver<T>) {
            upstream.subscribe(object : ObservableObserver<T> {
                // onSubscribe is not moved, so the handle arrives at once on the subscribing
                // thread; items keep their order only if the executor runs tasks in submission
                // order.
                override fun onSubscribe(d: Disposable) = downstream.onSubscribe(d)
                override fun onNext(item: T) = executor.execute { downstream.onNext(item) }
                override fun onError(e: Throwable) = executor.execute { downstream.onError(e) }
                override fun onComplete() = executor.execute { downstream.onComplete() }
            })
        }
    }
}

fun <T> Observable<T>.subscribeOn(executor: Executor): Observable<T> {
    val upstream = this
    return object : Observable<T>() {
        override fun subscribe(downstream: ObservableObserver<T>) {
            // The upstream subscribe, and the onSubscribe it triggers, run on the executor, so
            // this call returns before any handle is delivered.
            executor.execute { upstream.subscribe(downstream) }
        }
    }
}

/**
 * The first item only, then completion.
 */
fun <T> Observable<T>.takeFirst(): Observable<T> = takeUntil { true }

/**
 * Subscribes and returns the handle that ends the subscription.
 */
fun <T> Observable<T>.subscribe(
    onError: (Throwable) -> Unit = {},
    onComplete: () -> Unit = {},
    onNext: (T) -> Unit = {},
): Disposable {
    var upstreamDisposable: Disposable? = null
    var disposed = false
    val handle = object : Disposable {
        override fun dispose() {
            disposed = true
            upstreamDisposable?.dispose()
        }

        override fun isDisposed(): Boolean = disposed
    }
    subscribe(object : ObservableObserver<T> {
        override fun onSubscribe(d: Disposable) {
            upstreamDisposable = d
            // dispose can come before onSubscribe, for example when the upstream was moved with
            // subscribeOn; the late handle is then cancelled as soon as it arrives.
            if (disposed) d.dispose()
        }

        override fun onNext(item: T) {
            if (!disposed) onNext(item)
        }

        override fun onError(e: Throwable) {
            if (!disposed) onError(e)
        }

        override fun onComplete() {
            if (!disposed) onComplete()
        }
    })
    return handle
}
