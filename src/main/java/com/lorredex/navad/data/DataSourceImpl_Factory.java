/*
 * Dagger factory that builds a fresh DataSourceImpl on each get() from the Context its provider
 * yields; each instance creates its own REST client in its constructor.
 */
package com.lorredex.navad.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSourceImpl_Factory implements Factory<DataSourceImpl> {
  private final Provider<Context> contextProvider;

  public DataSourceImpl_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DataSourceImpl get() {
    return new DataSourceImpl(contextProvider.get());
  }

  public static Factory<DataSourceImpl> create(Provider<Context> contextProvider) {
    return new DataSourceImpl_Factory(contextProvider);
  }
}
