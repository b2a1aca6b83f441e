/*
 * Dagger factory for DataRepository: each get() builds a new repository from whatever the remote
 * and local providers yield at that moment. Both providers have the same type
 * Provider<DataSource>, so only their position tells remote from local.
 */
package com.lorredex.navad.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataRepository_Factory implements Factory<DataRepository> {
  private final Provider<DataSource> remoteDataSourceProvider;
  private final Provider<DataSource> localDataSourceProvider;

  public DataRepository_Factory(
      Provider<DataSource> remoteDataSourceProvider,
      Provider<DataSource> localDataSourceProvider) {
    assert remoteDataSourceProvider != null;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
    assert localDataSourceProvider != null;
    this.localDataSourceProvider = localDataSourceProvider;
  }

  @Override
  public DataRepository get() {
    // The argument order sets the roles; swapping the two providers would still compile but would
    // hand the repository its sources the wrong way round.
    return new DataRepository(remoteDataSourceProvider.get(), localDataSourceProvider.get());
  }

  public static Factory<DataRepository> create(
      Provider<DataSource> remoteDataSourceProvider,
      Provider<DataSource> localDataSourceProvider) {
    return new DataRepository_Factory(remoteDataSourceProvider, localDataSourceProvider);
  }
}
