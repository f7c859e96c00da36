/*
 * Acts as a callback that takes a Throwable. When it is invoked and its continuation is still
 * active, it launches ResumeIfActiveSuspend, built from the continuation and the block, in a new
 * scope on the IO dispatcher. Otherwise it does nothing.
 */
package com.renrinex.android.asdk.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineLaunchCallback implements Function1<Throwable, Unit> {
  public final CancellableContinuation continuation;
  public final Function1 block;

  public CoroutineLaunchCallback(CancellableContinuation impl, Function1 block) {
    this.continuation = impl;
    this.block = block;
  }

  @Override
  public final Unit invoke(Throwable value) {
    CancellableContinuation continuation = this.continuation;
    Function1 block = this.block;
    // The check skips the launch once the continuation has resumed or been cancelled. The
    // Throwable argument is ignored in both cases.
    if (continuation.isActive()) {
      BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeIfActiveSuspend(continuation, block));
    }

    return Unit.INSTANCE;
  }
}
