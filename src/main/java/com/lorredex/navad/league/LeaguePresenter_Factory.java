/*
 * Builds a LeaguePresenter from a DataRepository provider and a LeagueContract.View provider;
 * create is a static shortcut to the constructor.
 */
package com.lorredex.navad.league;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeaguePresenter_Factory implements Factory<LeaguePresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;
  private final Provider<LeagueContract.View> leagueViewProvider;

  public LeaguePresenter_Factory(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<LeagueContract.View> leagueViewProvider) {
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert leagueViewProvider != null;
    this.leagueViewProvider = leagueViewProvider;
  }

  @Override
  public LeaguePresenter get() {
    // Both providers are asked again on each call, and each call returns a new presenter; nothing
    // is cached here.
    return new LeaguePresenter(dataRepositoryProvider.get(), leagueViewProvider.get());
  }

  public static Factory<LeaguePresenter> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<LeagueContract.View> leagueViewProvider) {
    return new LeaguePresenter_Factory(dataRepositoryProvider, leagueViewProvider);
  }
}
