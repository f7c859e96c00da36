package ru.rustore.sdk.reactive.observable

<<<<<<< HEAD
/**
 * A source of items delivered to each subscribed observer.
=======
import ru.rustore.sdk.reactive.core.Disposable

/**
 * Receives the items of an [Observable], then at most one of completion or error.
 */
interface ObservableObserver<T> {
    fun onSubscribe(d: Disposable)
    fun onNext(item: T)
    fun onError(e: Throwable)
    fun onComplete()
}

/**
 * A stream of items.
>>>>>>> rustore
 */
abstract class Observable<T> {
    abstract fun subscribe(downstream: ObservableObserver<T>)
}
