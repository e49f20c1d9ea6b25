/*
 * Acts as the identity context: plus returns the context it is given, get finds nothing, minusKey
 * returns this unchanged, and fold returns the initial value without calling the operation.
 */
package app.coroutines;

import h4.p_2;

import i4.l_2;

import java.io.Serializable;

/**
 * An empty coroutine context.
 * <br>
 * 空协程上下文
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
  public final static EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

  @Override
  public CoroutineContext plus(CoroutineContext context) {
    l_2.e(context, "context");
    return context;
  }

  @Override
  public <E extends Element> E get(Key<E> key) {
    l_2.e(key, "key");
    return null;
  }

  @Override
  public CoroutineContext minusKey(Key<?> key) {
    l_2.e(key, "key");
    return this;
  }

  public int hashCode() { return 0; }
  public String toString() { return "EmptyCoroutineContext"; }

  @Override
  public <R> R fold(R initial, p_2<? super R, ? super Element, ? extends R> operation) {
    l_2.e(operation, "operation");
    return initial;
  }

  /**
   * Private, so code elsewhere obtains this context through INSTANCE.
   */
  private EmptyCoroutineContext() { }
}
