package ru.rustore.sdk.pay.internal

import java.util.concurrent.CopyOnWriteArrayList
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver

/**
 * Carries the pay screens' purchase outcomes to the interactor call that opened them.
 */
internal class PurchaseResultRouter {

    private val observers = CopyOnWriteArrayList<ObservableObserver<PurchaseOutcome>>()

    @Volatile
    private var cached: PurchaseOutcome? = null

    /** Hands [event] to every observer; with [shouldCache] a later observer gets it too. */
    fun publish(event: PurchaseOutcome, shouldCache: Boolean) {
        cached = if (shouldCache) event else null
        observers.forEach { it.onNext(event) }
    }

    fun observe(): Observable<PurchaseOutcome> = object : Observable<PurchaseOutcome>() {
        override fun subscribe(downstream: ObservableObserver<PurchaseOutcome>) {
            downstream.onSubscribe(object : Disposable {
                @Volatile
                private var disposed = false

                override fun dispose() {
                    disposed = true
                    observers.remove(downstream)
                }

                override fun isDisposed(): Boolean = disposed
            })
            observers.add(downstream)
            cached?.let { downstream.onNext(it) }
        }
    }
}
