package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.reactive.observable.Observable
import ru.rustore.sdk.reactive.observable.ObservableObserver
import ru.rustore.sdk.reactive.subject.PublishSubject

/**
 * Carries the pay screens' purchase outcomes to the interactor call that opened them.
 */
internal class PurchaseResultRouter {

    private val outcomes = PublishSubject<PurchaseOutcome>()

    @Volatile
    private var cached: PurchaseOutcome? = null

    /** Hands [event] to every observer; with [shouldCache] a later observer gets it too. */
    fun publish(event: PurchaseOutcome, shouldCache: Boolean) {
        cached = if (shouldCache) event else null
        outcomes.emit(event)
    }

    fun observe(): Observable<PurchaseOutcome> = object : Observable<PurchaseOutcome>() {
        override fun subscribe(downstream: ObservableObserver<PurchaseOutcome>) {
            outcomes.observe().subscribe(downstream)
            cached?.let { downstream.onNext(it) }
        }
    }
}
