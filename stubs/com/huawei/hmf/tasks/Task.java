// Stand-in for the HMS task API (com.huawei.hmf.tasks), which is not served.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A finished task: its listeners run on the main thread.
 */
public final class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            MAIN.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            MAIN.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    /**
     * The listener is dropped and never runs, since a task here never ends cancelled; an HMS task
     * calls it when the task is cancelled.
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
