/*
 * MutableStateSubject keeps the latest value in a volatile field and keeps its observers in a
 * copy-on-write list. Assigning value, directly or through emit, notifies each registered observer
 * on the assigning thread. Subscriptions made through observe add to that list and remove from it
 * on dispose, and asSubject exposes the same live state without the setter.
 */
package ru.rustore.sdk.reactive.subject

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/**
 * A value holder that can be watched: [observe] replays the current value, then each new one.
 */
interface Subject<T> {
    val value: T
    fun observe(): Observable<T>
}

/**
 * A [Subject] whose value is set with [emit] (or [value]).
 */
class MutableStateSubject<T>(initialValue: T) : Subject<T> {

    private val observers = CopyOnWriteArrayList<ObservableObserver<T>>()

    @Volatile
    override var value: T = initialValue
        set(newValue) {
            // The value is stored before notifying, so an observer reading value inside onNext
            // sees the new one; an equal value is pushed again, since there is no change check.
            field = newValue
            observers.forEach { it.onNext(newValue) }
        }

    fun emit(newValue: T) {
        value = newValue
    }

    override fun observe(): Observable<T> = object : Observable<T>() {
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
            if (disposable.isDisposed()) return
            // The observer is registered before the replay, so a value set right after the add is
            // not missed.
            observers.add(downstream)
            downstream.onNext(value)
        }
    }
}

/**
 * This subject seen read-only.
 */
fun <T> MutableStateSubject<T>.asSubject(): Subject<T> = object : Subject<T> {
    override val value: T get() = this@asSubject.value
    override fun observe(): Observable<T> = this@asSubject.observe()
}
