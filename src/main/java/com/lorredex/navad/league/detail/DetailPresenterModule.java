/*
 * Stores the view passed in at construction and supplies that same instance whenever the graph
 * asks for a DetailContract.View.
 */
package com.lorredex.navad.league.detail;

import dagger.Module;
import dagger.Provides;

@Module
public class DetailPresenterModule {
    private final DetailContract.View mView;
    public DetailPresenterModule(DetailContract.View mView) {
        this.mView = mView;
    }
    @Provides
    DetailContract.View provideDetailContractView() {
        return mView;
    }
}
