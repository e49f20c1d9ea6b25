package app.coroutines;

import h4.l_2;

/**
 * Base class for {@link CoroutineContext.Key} implementations.
 * <br>
 * 用于 {@link CoroutineContext.Key} 实现的基类.
 *
 * @param <B> the base element type 基础集(不仅限于 B)
 * @param <E> the element type for this key instance 此键实例的元素类型
 * @param baseKey a key for the element type [B]
 * @param safeCast a conversion function from [Element] to [E]
 */
public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
  private final l_2<CoroutineContext.Element, E> safeCast;
  private final CoroutineContext.Key<?> topmostKey;

  public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, l_2<? super CoroutineContext.Element, ? extends E> safeCast) {
    i4.l_2.e(baseKey, "baseKey");
    i4.l_2.e(safeCast, "safeCast");
    this.safeCast = (l_2<CoroutineContext.Element, E>) safeCast;
    // Chains of nested keys collapse to their root. C based on B, based on A, gets topmostKey A.
    this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? (
        (AbstractCoroutineContextKey<?,?>)baseKey).topmostKey : baseKey;
  }

  public final boolean isSubKey(CoroutineContext.Key<?> key) {
    i4.l_2.e(key, "key");
    // True for this key itself or the root base key.
    return key == this || topmostKey == key;
  }

  public final E tryCast(CoroutineContext.Element element) {
    i4.l_2.e(element, "element");
    return safeCast.h(element);
  }
}
