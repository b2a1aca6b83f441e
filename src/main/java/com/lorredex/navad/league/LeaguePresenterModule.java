package com.lorredex.navad.league;

import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to the
 * LeaguePresenter.
 */
@dagger.Module
public class LeaguePresenterModule {

    private final LeagueContract.View mView;

    public LeaguePresenterModule(LeagueContract.View view) {
        mView = view;
    }

    /**
     * Returns the view given to the constructor. It must not be null, because the factory rejects
     * null.
     */
    @Provides
    LeagueContract.View provideLeagueContractView() {
        return mView;
    }
}
