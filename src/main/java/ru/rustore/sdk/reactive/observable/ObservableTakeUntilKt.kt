package ru.rustore.sdk.reactive.observable

/**
 * Returns an Observable that emits items from the source Observable
 * until the specified predicate is satisfied.
 *
 * @param predicate A function that takes an item emitted by the source Observable
 * and returns a Boolean value. Items are emitted until predicate returns true;
 * the item for which it returns true is emitted as well, then the stream completes.
 * @return An Observable that emits items from the source Observable until predicate
 * returns true.
 */
fun <T> Observable<T>.takeUntil(
    predicate: (T) -> Boolean,
): Observable<T> {
    return ObservableTakeUntil(this, predicate)
}
