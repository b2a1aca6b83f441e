package com.lorredex.navad.league.prediction;

import dagger.Module;
import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to the presenter.
 */
@Module
public class PredictionPresenterModule {

    private final PredictionContract.View mView;

    public PredictionPresenterModule(PredictionContract.View view) {
        mView = view;
    }

    @Provides
    PredictionContract.View providePredictionContractView() {
        return mView;
    }
}
