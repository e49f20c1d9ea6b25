package app.coroutines;

public interface Continuation<T> {
  /**
   * Context this continuation runs in. resumeWith delivers the result.
   */
  CoroutineContext getContext();

  /**
   * Resumes the execution of the corresponding coroutine passing value as the return value of the last suspension point.
   * <br>
   * 将对应的协程恢复执行、参数 value 作为最后一个暂停点的返回值.
   */
  void resumeWith(Object object);
}
