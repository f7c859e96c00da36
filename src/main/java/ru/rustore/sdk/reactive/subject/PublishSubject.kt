/*
 * emit calls onNext on the caller's thread for each observer in the list, and observe adds to that
 * list on subscribe and removes from it on dispose. Only onNext is ever sent, never an error or
 * completion, and a late subscriber receives nothing emitted earlier.
 */
package ru.rustore.sdk.reactive.subject

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/**
 * Hands each emitted value to the observers subscribed at that moment.
 */
class PublishSubject<T> {

    /**
     * Copy-on-write, so emit iterates a snapshot while observers subscribe or dispose during the
     * emit.
     */
    private val observers = CopyOnWriteArrayList<ObservableObserver<T>>()

    fun emit(value: T) = observers.forEach { it.onNext(value) }

    fun observe(): Observable<T> = object : Observable<T>() {
        override fun subscribe(downstream: ObservableObserver<T>) {
            val disposable = object : Disposable {
                @Volatile
                private var disposed = false

                override fun dispose() {
                    disposed = true
                    observers.remove(downstream)
                }

                override fun isDisposed(): Boolean = disposed
            }
            downstream.onSubscribe(disposable)
            // An observer that disposes inside onSubscribe is never registered.
            if (disposable.isDisposed()) return
            observers.add(downstream)
        }
    }
}
