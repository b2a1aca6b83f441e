/*
 * Supplies the local DataSource by calling the module's provideLocalDataSource on each get(), and
 * throws with the message shown if that method returns null.
 */
package com.lorredex.navad.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataRepositoryModule_ProvideLocalDataSourceFactory implements Factory<DataSource> {
  private final DataRepositoryModule module;

  public DataRepositoryModule_ProvideLocalDataSourceFactory(DataRepositoryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DataSource get() {  
    return Preconditions.checkNotNull(
        module.provideLocalDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataSource> create(DataRepositoryModule module) {  
    return new DataRepositoryModule_ProvideLocalDataSourceFactory(module);
  }
}
