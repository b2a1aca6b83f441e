/*
 * Builds the DataRepositoryComponent. The Builder supplies a DataRepositoryModule, and initialize
 * chains providers from the module's remote and local DataSource factories into the DataRepository
 * factory. getDataRepository returns the repository, which is built with both sources on the first
 * call.
 */
package com.lorredex.navad.data;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerDataRepositoryComponent implements DataRepositoryComponent {
  private Provider<DataSource> provideRemoteDataSourceProvider;

  private Provider<DataSource> provideLocalDataSourceProvider;

  private Provider<DataRepository> dataRepositoryProvider;

  private DaggerDataRepositoryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same as builder().build(), which supplies a default module.
   */
  public static DataRepositoryComponent create() {
    return new Builder().build();
  }

  private void initialize(final Builder builder) {

    // The @Singleton bindings are wrapped in DoubleCheck, so the first get() builds the instance
    // and every later get() returns that same one.
    this.provideRemoteDataSourceProvider =
        DoubleCheck.provider(
            DataRepositoryModule_ProvideRemoteDataSourceFactory.create(
                builder.dataRepositoryModule));

    this.provideLocalDataSourceProvider =
        DoubleCheck.provider(
            DataRepositoryModule_ProvideLocalDataSourceFactory.create(
                builder.dataRepositoryModule));

    // Assigned after the two source providers because its factory takes them; reordering would
    // pass null providers to the repository factory.
    this.dataRepositoryProvider =
        DoubleCheck.provider(
            DataRepository_Factory.create(
                provideRemoteDataSourceProvider, provideLocalDataSourceProvider));
  }

  @Override
  public DataRepository getDataRepository() {
    return dataRepositoryProvider.get();
  }

  public static final class Builder {
    private DataRepositoryModule dataRepositoryModule;

    private Builder() {}

    /**
     * The module has a no-argument constructor, so one is created when none was set.
     */
    public DataRepositoryComponent build() {
      if (dataRepositoryModule == null) {
        this.dataRepositoryModule = new DataRepositoryModule();
      }
      return new DaggerDataRepositoryComponent(this);
    }

    public Builder dataRepositoryModule(DataRepositoryModule dataRepositoryModule) {
      // A null module is refused here, rather than later when a provider first runs.
      this.dataRepositoryModule = Preconditions.checkNotNull(dataRepositoryModule);
      return this;
    }
  }
}
