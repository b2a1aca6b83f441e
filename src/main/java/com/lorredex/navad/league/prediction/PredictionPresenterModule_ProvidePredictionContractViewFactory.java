/*
 * Dagger factory that hands out the PredictionContract.View supplied by PredictionPresenterModule,
 * each get() asking the module again.
 */
package com.lorredex.navad.league.prediction;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PredictionPresenterModule_ProvidePredictionContractViewFactory implements Factory<PredictionContract.View> {
  private final PredictionPresenterModule module;

  public PredictionPresenterModule_ProvidePredictionContractViewFactory(PredictionPresenterModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public PredictionContract.View get() {  
    // A null from the module makes Preconditions.checkNotNull throw a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        module.providePredictionContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PredictionContract.View> create(PredictionPresenterModule module) {  
    return new PredictionPresenterModule_ProvidePredictionContractViewFactory(module);
  }
}
