/*
 * Adapts DetailPresenterModule to the Factory interface. Each get() asks the module for its view
 * and throws a NullPointerException if the module returns null. The component wires its view
 * provider through create.
 */
package com.lorredex.navad.league.detail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DetailPresenterModule_ProvideDetailContractViewFactory
        implements Factory<DetailContract.View> {
    private final DetailPresenterModule module;

    public DetailPresenterModule_ProvideDetailContractViewFactory(DetailPresenterModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DetailContract.View get() {
        return Preconditions.checkNotNull(
                module.provideDetailContractView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DetailContract.View> create(DetailPresenterModule module) {
        return new DetailPresenterModule_ProvideDetailContractViewFactory(module);
    }
}
