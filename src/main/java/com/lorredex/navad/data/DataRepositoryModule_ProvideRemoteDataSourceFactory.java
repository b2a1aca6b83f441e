/*
 * Dagger factory that supplies the remote DataSource by calling the module's
 * provideRemoteDataSource on every get(); a null from the module becomes a NullPointerException
 * carrying the message below, so consumers never receive null.
 */
package com.lorredex.navad.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataRepositoryModule_ProvideRemoteDataSourceFactory
    implements Factory<DataSource> {
  private final DataRepositoryModule module;

  public DataRepositoryModule_ProvideRemoteDataSourceFactory(DataRepositoryModule module) {
    // The check runs only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public DataSource get() {
    return Preconditions.checkNotNull(
        module.provideRemoteDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataSource> create(DataRepositoryModule module) {
    return new DataRepositoryModule_ProvideRemoteDataSourceFactory(module);
  }
}
