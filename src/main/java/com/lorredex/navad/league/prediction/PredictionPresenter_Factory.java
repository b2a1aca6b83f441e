/*
 * Dagger factory that builds a PredictionPresenter on each get(), taking the repository and the
 * view from their providers at that moment. create is a static shorthand for the constructor.
 */
package com.lorredex.navad.league.prediction;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PredictionPresenter_Factory implements Factory<PredictionPresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;
  private final Provider<PredictionContract.View> predictionViewProvider;

  public PredictionPresenter_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<PredictionContract.View> predictionViewProvider) {
    // assert checks only when JVM assertions are enabled; otherwise a null provider fails later,
    // in get().
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert predictionViewProvider != null;
    this.predictionViewProvider = predictionViewProvider;
  }

  @Override
  public PredictionPresenter get() {  
    // Each call builds a new presenter; the providers decide whether the repository and view
    // instances are shared.
    return new PredictionPresenter(dataRepositoryProvider.get(), predictionViewProvider.get());
  }

  public static Factory<PredictionPresenter> create(Provider<DataRepository> dataRepositoryProvider,
      Provider<PredictionContract.View> predictionViewProvider) {  
    return new PredictionPresenter_Factory(dataRepositoryProvider, predictionViewProvider);
  }
}
