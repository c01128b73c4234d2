/*
 * A Provider subtype that adds no methods or constants of its own.
 */
package app.scope;

import javax.inject.Provider;

public interface ScopedProviderType<T> extends Provider<T> {}
