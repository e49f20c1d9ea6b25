/*
 * Holds one context key, set in the constructor and returned by getKey, and answers plus, get,
 * minusKey and fold by passing itself as the element to the matching
 * CoroutineContext.Element.DefaultImpls method. A subclass only has to supply the key to get a
 * complete context element.
 */
package app.coroutines;

import h4.p_2;

import i4.l_2;

/**
 * Base class for {@link CoroutineContext.Element} implementations.
 * <br>
 * 用于 {@link CoroutineContext.Element} 实现的基类.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
  private final CoroutineContext.Key<?> key;

  public AbstractCoroutineContextElement(CoroutineContext.Key<?> key) {
    l_2.e(key, "key");
    this.key = key;
  }

  @Override
  public CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.Element.DefaultImpls.plus(this, context);
  }

  @Override
  public <E extends Element> E get(Key<E> key) {
    return CoroutineContext.Element.DefaultImpls.get(this, key);
  }

  @Override
  public CoroutineContext.Key<?> getKey() {
    return key;
  }

  @Override
  public CoroutineContext minusKey(Key<?> key) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
  }

  @Override
  public <R> R fold(R initial, p_2<? super R, ? super Element, ? extends R> operation) {
    return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
  }
}
