/*
 * Resumes its continuation with Unit every time it is invoked, ignoring the Throwable argument.
 */
package com.renrinex.android.asdk.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

public final class UnitResumeCallback implements Function1<Throwable, Unit> {
  public final CancellableContinuation continuation;

  public UnitResumeCallback(CancellableContinuation impl) {
    this.continuation = impl;
  }

  @Override
  public final Unit invoke(Throwable value) {
    // Unlike IntResumeCallback, this resumes without first checking isActive.
    CancellableContinuation continuation = this.continuation;
    Unit unit = Unit.INSTANCE;
    // A successful kotlin.Result is the value itself once boxed.
    continuation.resumeWith(unit);
    return unit;
  }
}
