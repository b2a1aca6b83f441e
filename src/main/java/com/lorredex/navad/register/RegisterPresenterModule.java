package com.lorredex.navad.register;

import dagger.Module;
import dagger.Provides;

/**
 * This is a Dagger module. We use this to pass in the View dependency to the presenter.
 */
@Module
public class RegisterPresenterModule {

    private final RegisterContract.View mView;

    public RegisterPresenterModule(RegisterContract.View view) {
        mView = view;
    }

    @Provides
    RegisterContract.View providesRegisterContractView() {
        return mView;
    }
}
