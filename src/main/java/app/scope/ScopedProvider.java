/*
 * Computes a provider's value once and then returns it from a volatile field. get reads that
 * field, and only while it still holds the sentinel does it lock, check again, call the wrapped
 * provider, store the result and drop the provider. asLazy passes any Lazy through and asProvider
 * any ScopedProvider, so neither wraps twice.
 */
package app.scope;

import dagger.Lazy;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/** Caches the value of a scoped provider so that the provider is invoked at most once. */
public final class ScopedProvider<T> implements Provider<T>, Lazy<T> {
  /**
   * A unique sentinel, so a provider result of null is still cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object value = UNINITIALIZED;
  private volatile Provider<T> provider;

  private ScopedProvider(Provider<T> provider) {
    this.provider = provider;
  }

  public static <P extends Provider<T>, T> Lazy<T> asLazy(P provider) {
    if (provider instanceof Lazy) {
      return (Lazy<T>) provider;
    }
    return new ScopedProvider<>(Preconditions.checkNotNull(provider));
  }

  public static <P extends Provider<T>, T> Provider<T> asProvider(P provider) {
    Preconditions.checkNotNull(provider);
    if (provider instanceof ScopedProvider) {
      return provider;
    }
    return new ScopedProvider<>(provider);
  }

  public static Object checkSingleResult(Object oldResult, Object newResult) {
    if (oldResult != UNINITIALIZED && oldResult != newResult) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively "
              + "returning different results: "
              + oldResult
              + " & "
              + newResult
              + ". This is likely due to a circular dependency.");
    }
    return newResult;
  }

  @Override
  public T get() {
    Object result = value;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = value;
        if (result == UNINITIALIZED) {
          result = provider.get();
          // Passes the current value, which a re-entrant get on this thread may have set during
          // provider.get(); a different result throws.
          value = checkSingleResult(value, result);
          provider = null;
        }
      }
    }
    return (T) result;
  }
}
