package app.scope;

/**
 * Adds no members; it only marks a provider type.
 */
public interface ScopedProviderType<T> extends javax.inject.Provider<T> {}
