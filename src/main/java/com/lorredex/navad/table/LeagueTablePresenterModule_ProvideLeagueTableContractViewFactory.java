/*
 * Supplies the league-table view by asking LeagueTablePresenterModule on every get call and
 * rejecting a null result; the component builds it through the static create method.
 */
package com.lorredex.navad.table;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LeagueTablePresenterModule_ProvideLeagueTableContractViewFactory
        implements Factory<LeagueTableContract.View> {
    private final LeagueTablePresenterModule module;

    public LeagueTablePresenterModule_ProvideLeagueTableContractViewFactory(
            LeagueTablePresenterModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public LeagueTableContract.View get() {
        // No caching: each get calls provideLeagueTableContractView again and throws
        // NullPointerException on null.
        return Preconditions.checkNotNull(
                module.provideLeagueTableContractView(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<LeagueTableContract.View> create(LeagueTablePresenterModule module) {
        return new LeagueTablePresenterModule_ProvideLeagueTableContractViewFactory(module);
    }
}
