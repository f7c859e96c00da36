/*
 * create is the core of this file: each subscribe makes a fresh SimpleDisposable, gives it to the
 * observer as its handle, and then runs the source with an emitter that checks that same flag.
 * Disposing the handle and emitting a result therefore race on one atomic switch. from, just and
 * error are thin sources built on create, and each subscribe runs the source again.
 */
package ru.rustore.sdk.reactive.single

import ru.rustore.sdk.reactive.core.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives the one result of a [Single].
 */
interface SingleObserver<T> {
    fun onSubscribe(d: Disposable)
    fun onSuccess(item: T)
    fun onError(e: Throwable)
}

/**
 * Hands the result of a [Single.create] source to its observer; only the first call counts.
 */
interface SingleEmitter<T> {
    fun success(item: T)
    fun error(e: Throwable)
}

/**
 * A deferred computation with exactly one outcome: a value or an error.
 */
abstract class Single<T> {

    abstract fun subscribe(observer: SingleObserver<T>)

    companion object {
        // The callable runs on the subscribing thread at every subscribe; a throw becomes the
        // error through create's catch.
        fun <T> from(callable: () -> T): Single<T> = create { emitter -> emitter.success(callable()) }

        fun <T> create(source: (SingleEmitter<T>) -> Unit): Single<T> = object : Single<T>() {
            override fun subscribe(observer: SingleObserver<T>) {
                val done = SimpleDisposable()
                observer.onSubscribe(done)
                val emitter = object : SingleEmitter<T> {
                    override fun success(item: T) {
                        if (done.disposeOnce()) observer.onSuccess(item)
                    }

                    override fun error(e: Throwable) {
                        if (done.disposeOnce()) observer.onError(e)
                    }
                }
                try {
                    source(emitter)
                } catch (e: Throwable) {
                    // This has no effect once a result has gone out, so a throw from the
                    // observer's own onSuccess, which is also caught here, is dropped.
                    emitter.error(e)
                }
            }
        }

        fun <T> just(item: T): Single<T> = create { it.success(item) }

        fun <T> error(e: Throwable): Single<T> = create { it.error(e) }
    }
}

internal class SimpleDisposable : Disposable {
    private val disposed = AtomicBoolean()

    /**
     * Returns true for exactly one caller; the compare-and-set keeps a racing success and error
     * from both getting through.
     */
    fun disposeOnce(): Boolean = disposed.compareAndSet(false, true)

    override fun dispose() {
        disposed.set(true)
    }

    override fun isDisposed(): Boolean = disposed.get()
}
