package ru.rustore.sdk.reactive.core;

/**
 * A subscription that can be cancelled.
 */
public interface Disposable {
    void dispose();

    boolean isDisposed();
}
