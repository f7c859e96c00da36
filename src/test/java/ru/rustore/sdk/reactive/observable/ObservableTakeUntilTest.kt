/*
 * Checks that takeUntil passes items up to and including the first one that matches its predicate,
 * then completes. The hand-built source emits 1 to 4 and then completes. The observer records each
 * event as a string, so the expected list shows both which items pass and that completion arrives
 * once with no error.
 */
package ru.rustore.sdk.reactive.observable

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.rustore.sdk.reactive.core.Disposable

class ObservableTakeUntilTest {

    @Test
    fun emitsItemsUpToAndIncludingTheMatchingOneThenCompletes() {
        val source = object : Observable<Int>() {
            override fun subscribe(downstream: ObservableObserver<Int>) {
                // The source hands over a disposable that never reports being disposed, so only
                // takeUntil can stop the stream.
                downstream.onSubscribe(object : Disposable {
                    override fun dispose() {}
                    override fun isDisposed() = false
                })
                listOf(1, 2, 3, 4).forEach { downstream.onNext(it) }
                downstream.onComplete()
            }
        }
        val events = mutableListOf<String>()

        source.takeUntil { it == 3 }.subscribe(object : ObservableObserver<Int> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(item: Int) {
                events.add("next $item")
            }

            override fun onError(e: Throwable) {
                events.add("error")
            }

            override fun onComplete() {
                events.add("complete")
            }
        })

        // 4 never arrives and "complete" follows 3 directly, so the source's own completion is not
        // passed on a second time.
        assertEquals(listOf("next 1", "next 2", "next 3", "complete"), events)
    }
}
