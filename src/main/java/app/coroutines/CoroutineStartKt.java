package app.coroutines;

import V3.z_2;

import h4.p_2;

import i4.l_2;

public final class CoroutineStartKt {

  /**
   * Starts coroutine with a receiver of type [R] and with result of type [T].
   * This function creates and start a new, fresh instance of suspendable computation every time it is invoked.
   */
  public static <R,T> void  startCoroutine(p_2<? super R, ? super Continuation<? super T>, ?> this_, R receiver, Continuation<? super T> completion) {
    l_2.e(this_, "<this>");
    l_2.e(completion, "completion");
    // Builds the coroutine for the block, receiver and completion, then resumes it once so it
    // starts executing.
    Continuation coroutine = a4.b_2.a(this_, receiver, completion);
    Continuation<T> x = a4.b_2.b(coroutine);
    x.resumeWith(V3.l_2.a(z_2.a));
  }
}
