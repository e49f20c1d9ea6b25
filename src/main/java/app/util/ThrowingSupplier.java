/*
 * Supplier-like functional interface whose get returns a value of type T.
 */
package app.util;

@FunctionalInterface
public interface ThrowingSupplier<T>
{
    T get();
}
