/*
 * Dagger factory that makes a fresh MainPresenter on every get(). It fetches a DataRepository and
 * a view from its two providers at that moment.
 */
package com.lorredex.navad.main;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenter_Factory implements Factory<MainPresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<MainContract.View> homeViewProvider;

  public MainPresenter_Factory(
      Provider<DataRepository> dataRepositoryProvider, Provider<MainContract.View> homeViewProvider) {
    // These checks only run when JVM assertions are enabled; otherwise null providers are stored
    // without complaint.
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert homeViewProvider != null;
    this.homeViewProvider = homeViewProvider;
  }

  @Override
  public MainPresenter get() {
    // Nothing is cached, so each get() builds a new presenter with whatever the providers return
    // now.
    return new MainPresenter(dataRepositoryProvider.get(), homeViewProvider.get());
  }

  /**
   * A static entry point that just calls the constructor.
   */
  public static Factory<MainPresenter> create(
      Provider<DataRepository> dataRepositoryProvider, Provider<MainContract.View> homeViewProvider) {
    return new MainPresenter_Factory(dataRepositoryProvider, homeViewProvider);
  }
}
