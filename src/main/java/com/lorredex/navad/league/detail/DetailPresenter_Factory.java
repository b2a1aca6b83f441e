/*
 * Builds a new DetailPresenter on every get() by pulling one repository and one view from the two
 * providers it was created with. The providers are stored, not their values, so each presenter
 * gets whatever the providers return at that moment. The not-null asserts run only when Java
 * assertions are enabled.
 */
package com.lorredex.navad.league.detail;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DetailPresenter_Factory implements Factory<DetailPresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;
  private final Provider<DetailContract.View> detailViewProvider;

  public DetailPresenter_Factory(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<DetailContract.View> detailViewProvider) {
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert detailViewProvider != null;
    this.detailViewProvider = detailViewProvider;
  }

  @Override
  public DetailPresenter get() {
    return new DetailPresenter(dataRepositoryProvider.get(), detailViewProvider.get());
  }

  public static Factory<DetailPresenter> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<DetailContract.View> detailViewProvider) {
    return new DetailPresenter_Factory(dataRepositoryProvider, detailViewProvider);
  }
}
