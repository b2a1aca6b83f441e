package com.lorredex.navad.table;

import dagger.Module;
import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to the presenter.
 */
@Module
public class LeagueTablePresenterModule {

    private final LeagueTableContract.View mView;

    public LeagueTablePresenterModule(LeagueTableContract.View view) {
        mView = view;
    }

    @Provides
    LeagueTableContract.View provideLeagueTableContractView() {
        return mView;
    }
}
