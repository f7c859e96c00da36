/*
 * Passes upstream items to the downstream until the predicate returns true; that matching item is
 * delivered, then completion, and the upstream subscription is disposed. One inner object serves
 * both as the observer of the upstream and as the Disposable handed to the downstream. An atomic
 * disposed flag lets at most one terminal path win, whether that is dispose, completion, error, a
 * match or a throwing predicate. An atomic reference holds the upstream handle so that it is
 * released only once.
 */
package ru.rustore.sdk.reactive.observable

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import ru.rustore.sdk.reactive.core.Disposable

internal class ObservableTakeUntil<T>(
    private val upstream: Observable<T>,
    val predicate: (T) -> Boolean,
) : Observable<T>() {

    override fun subscribe(downstream: ObservableObserver<T>) {
        val upstreamObserver = object :
            ObservableObserver<T>,
            Disposable {

            private val disposed = AtomicBoolean()
            private val upstreamDisposable = AtomicReference<Disposable?>(null)

            override fun dispose() {
                if (disposed.compareAndSet(false, true)) {
                    // Taking the handle with getAndSet(null) means a concurrent match or error
                    // path cannot dispose the upstream a second time.
                    upstreamDisposable.getAndSet(null)?.dispose()
                }
            }

            override fun isDisposed(): Boolean {
                return disposed.get()
            }

            override fun onComplete() {
                if (disposed.compareAndSet(false, true)) {
                    downstream.onComplete()
                }
            }

            override fun onError(e: Throwable) {
                if (disposed.compareAndSet(false, true)) {
                    downstream.onError(e)
                }
            }

            @Suppress("UNCHECKED_CAST")
            override fun onNext(item: T) {
                // runCatching keeps a throwing predicate from escaping into the upstream, and
                // turns it into the error branch below.
                val newItem = kotlin.runCatching { predicate(item) as Any? }
                val observer = downstream
                // If the flag was already set, the match is dropped, so nothing reaches the
                // downstream after a terminal signal.
                if (newItem.isSuccess && newItem.getOrNull() == true && disposed.compareAndSet(
                        false,
                        true
                    )
                ) {
                    observer.onNext(item)
                    observer.onComplete()
                    upstreamDisposable.getAndSet(null)?.dispose()
                }
                // Items before the matching one are passed on as they come.
                if (newItem.isSuccess && newItem.getOrNull() != true && !disposed.get()) {
                    observer.onNext(item)
                }
                // The upstream is disposed before the error is forwarded.
                newItem.exceptionOrNull()?.let { throwable ->
                    if (disposed.compareAndSet(false, true)) {
                        upstreamDisposable.getAndSet(null)?.dispose()
                        observer.onError(throwable)
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {
                // Only the first Disposable is kept. If dispose() ran before this point, the
                // handle is released immediately.
                upstreamDisposable.compareAndSet(null, d)
                if (isDisposed()) {
                    upstreamDisposable.getAndSet(null)?.dispose()
                }
                // The downstream gets this inner object, so disposing it cancels the upstream.
                downstream.onSubscribe(this)
            }
        }

        upstream.subscribe(upstreamObserver)
    }
}
