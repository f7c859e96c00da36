/*
 * Each operator returns a new Single that subscribes its upstream only when it is itself
 * subscribed. Most operators go through lift, which wraps the work in Single.create, so each
 * downstream gets its own once-only emitter. delay and timeout schedule onto one shared timer
 * thread. Inner and thread-moved subscriptions use observe, whose handle mutes only its own
 * handlers.
 */
package ru.rustore.sdk.reactive.single

import ru.rustore.sdk.reactive.core.Disposable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * One thread runs every delay and timeout task in turn; it is a daemon thread, so it does not keep
 * the JVM alive.
 */
private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
    Thread(runnable, "rustore-sdk-timer").apply { isDaemon = true }
}

/**
 * Runs [onResult] once with the outcome of this single; a failure inside a mapper becomes the error.
 */
private fun <T, R> Single<T>.lift(
    onResult: (Result<T>, SingleEmitter<R>) -> Unit,
): Single<R> = Single.create { emitter ->
    subscribe(object : SingleObserver<T> {
        // Upstream's handle is ignored, so disposing the downstream only mutes the emitter while
        // the upstream keeps running.
        override fun onSubscribe(d: Disposable) = Unit
        override fun onSuccess(item: T) {
            try {
                onResult(Result.success(item), emitter)
            } catch (e: Throwable) {
                emitter.error(e)
            }
        }

        override fun onError(e: Throwable) {
            try {
                onResult(Result.failure(e), emitter)
            } catch (mapped: Throwable) {
                emitter.error(mapped)
            }
        }
    })
}

fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> = lift { result, emitter ->
    result.fold({ emitter.success(mapper(it)) }, { emitter.error(it) })
}

/**
 * The inner single is built and subscribed only after upstream succeeds, and its handle is not
 * kept.
 */
fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> = lift { result, emitter ->
    result.fold(
        { mapper(it).observe(emitter::success, emitter::error) },
        { emitter.error(it) },
    )
}

fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> = lift { result, emitter ->
    result.fold({ emitter.success(it) }, { emitter.error(mapper(it)) })
}

/**
 * Turns every error into a success value; if the mapper itself throws, that throw becomes the
 * error.
 */
fun <T> Single<T>.onErrorReturn(mapper: (Throwable) -> T): Single<T> = lift { result, emitter ->
    result.fold({ emitter.success(it) }, { emitter.success(mapper(it)) })
}

fun <T> Single<T>.doOnSuccess(action: (T) -> Unit): Single<T> = map { item -> action(item); item }

/**
 * The downstream gets its handle on the calling thread; only the upstream subscribe moves to the
 * executor.
 */
fun <T> Single<T>.subscribeOn(executor: Executor): Single<T> = Single.create { emitter ->
    executor.execute { observe(emitter::success, emitter::error) }
}

fun <T> Single<T>.observeOn(executor: Executor): Single<T> = lift { result, emitter ->
    executor.execute { result.fold({ emitter.success(it) }, { emitter.error(it) }) }
}

/**
 * Errors are delayed as well as successes: delay(500) delivers either outcome about 500 ms later
 * on the timer thread.
 */
fun <T> Single<T>.delay(millis: Long): Single<T> = lift { result, emitter ->
    timer.schedule({ result.fold({ emitter.success(it) }, { emitter.error(it) }) }, millis, TimeUnit.MILLISECONDS)
}

fun <T> Single<T>.timeout(time: Long, unit: TimeUnit): Single<T> = Single.create { emitter ->
    val task = timer.schedule({ emitter.error(TimeoutException("Timeout $time $unit")) }, time, unit)
    // cancel(false) does not interrupt a timeout task that is already running; the emitter's
    // once-only check then drops the later outcome.
    observe({ task.cancel(false); emitter.success(it) }, { task.cancel(false); emitter.error(it) })
}

/**
 * Subscribes with the success handler first; results after [Disposable.dispose] are dropped.
 */
private fun <T> Single<T>.observe(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable {
    // This disposable is not linked to the upstream; disposing it only stops the handlers from
    // being called.
    val disposable = SimpleDisposable()
    subscribe(object : SingleObserver<T> {
        override fun onSubscribe(d: Disposable) = Unit
        override fun onSuccess(item: T) {
            if (!disposable.isDisposed()) onSuccess(item)
        }

        override fun onError(e: Throwable) {
            if (!disposable.isDisposed()) onError(e)
        }
    })
    return disposable
}

/**
 * Subscribes with the error handler first, then the success handler.
 */
fun <T> Single<T>.subscribe(
    onError: (Throwable) -> Unit = {},
    onSuccess: (T) -> Unit = {},
): Disposable = observe(onSuccess, onError)
