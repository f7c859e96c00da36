package ru.rustore.sdk.reactive.observable

/**
 * A source of items delivered to each subscribed observer.
 */
abstract class Observable<T> {
    abstract fun subscribe(downstream: ObservableObserver<T>)
}
