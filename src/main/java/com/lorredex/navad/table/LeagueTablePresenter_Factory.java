/*
 * Constructs LeagueTablePresenter from two providers: each get pulls a repository and a view and
 * builds a new presenter, with no caching. The component passes its repository and view providers
 * in through create.
 */
package com.lorredex.navad.table;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeagueTablePresenter_Factory implements Factory<LeagueTablePresenter> {
  private final Provider<DataRepository> mDataRepositoryProvider;

  private final Provider<LeagueTableContract.View> mViewProvider;

  public LeagueTablePresenter_Factory(
      Provider<DataRepository> mDataRepositoryProvider,
      Provider<LeagueTableContract.View> mViewProvider) {
    assert mDataRepositoryProvider != null;
    this.mDataRepositoryProvider = mDataRepositoryProvider;
    assert mViewProvider != null;
    this.mViewProvider = mViewProvider;
  }

  @Override
  public LeagueTablePresenter get() {
    // Both providers are asked on every call, so providers that return new objects give each
    // presenter its own.
    return new LeagueTablePresenter(mDataRepositoryProvider.get(), mViewProvider.get());
  }

  public static Factory<LeagueTablePresenter> create(
      Provider<DataRepository> mDataRepositoryProvider,
      Provider<LeagueTableContract.View> mViewProvider) {
    return new LeagueTablePresenter_Factory(mDataRepositoryProvider, mViewProvider);
  }
}
