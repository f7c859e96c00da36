package com.renrinex.android.asdk.core;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Resumes with Unit whatever value arrives. Unlike IntResumeCallback, it does not check isActive
 * first.
 */
public final class UnitResumeCallback implements Function1 {
  public final CancellableContinuationImpl continuation;

  public UnitResumeCallback(CancellableContinuationImpl impl) {
    this.continuation = impl;
  }

  @Override
  public final Object invoke(Object value) {
    CancellableContinuationImpl continuation = this.continuation;
    Result.Companion companion = Result.Companion;
    Unit unit = Unit.INSTANCE;
    continuation.resumeWith(Result.b(unit));
    return unit;
  }
}
