package com.renrinex.android.asdk.core;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes the held continuation with the callback's value narrowed to int.
 */
public final class IntResumeCallback implements Function1 {
  public final CancellableContinuationImpl continuation;

  public IntResumeCallback(CancellableContinuationImpl impl) {
    this.continuation = impl;
  }

  @Override
  public final Object invoke(Object value) {
    // A value that is not a Number throws ClassCastException, and a fraction is truncated, so 3.7
    // becomes 3.
    int intValue = ((Number)value).intValue();
    CancellableContinuationImpl continuation = this.continuation;
    // Resuming is skipped once the continuation was cancelled or already completed.
    if (continuation.isActive()) {
      continuation.resumeWith(Result.b(intValue));
    }

    return Unit.INSTANCE;
  }
}
