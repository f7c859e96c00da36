/*
 * Unboxes its argument as a Number to an int and resumes the continuation with that int, but only
 * while the continuation is still active.
 */
package com.renrinex.android.asdk.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

public final class IntResumeCallback implements Function1 {
  public final CancellableContinuation continuation;

  public IntResumeCallback(CancellableContinuation impl) {
    this.continuation = impl;
  }

  @Override
  public final Object invoke(Object value) {
    // An argument that is not a Number throws ClassCastException here. A Long or Double is
    // truncated by intValue, so 3.9 becomes 3.
    int intValue = ((Number)value).intValue();
    CancellableContinuation continuation = this.continuation;
    if (continuation.isActive()) {
      // A successful kotlin.Result is the value itself once boxed.
      continuation.resumeWith(intValue);
    }

    return Unit.INSTANCE;
  }
}
