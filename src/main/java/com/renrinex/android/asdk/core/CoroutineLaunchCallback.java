package com.renrinex.android.asdk.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Passes the continuation and block to ResumeIfActiveSuspend while the continuation is active. It
 * always returns Unit.
 */
public final class CoroutineLaunchCallback implements Function1 {
  public final CancellableContinuationImpl continuation;
  public final Function1 block;

  public CoroutineLaunchCallback(CancellableContinuationImpl impl, Function1 block) {
    this.continuation = impl;
    this.block = block;
  }

  @Override
  public final Object invoke(Object value) {
    CancellableContinuationImpl continuation = this.continuation;
    Function1 block = this.block;
    // Nothing is started once the continuation is cancelled or completed.
    if (continuation.isActive()) {
      BuildersKt.d(CoroutineScopeKt.CoroutineScope(Dispatchers.b()), null, null, new ResumeIfActiveSuspend(continuation, block, null), 3, null);
    }

    return Unit.INSTANCE;
  }
}
