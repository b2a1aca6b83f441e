/*
 * Supplies the LeagueContract.View held by a LeaguePresenterModule as a Dagger Factory.
 */
package com.lorredex.navad.league;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LeaguePresenterModule_ProvideLeagueContractViewFactory
    implements Factory<LeagueContract.View> {
  private final LeaguePresenterModule module;

  public LeaguePresenterModule_ProvideLeagueContractViewFactory(
      LeaguePresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LeagueContract.View get() {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
        module.provideLeagueContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LeagueContract.View> create(LeaguePresenterModule module) {
    return new LeaguePresenterModule_ProvideLeagueContractViewFactory(module);
  }
}
