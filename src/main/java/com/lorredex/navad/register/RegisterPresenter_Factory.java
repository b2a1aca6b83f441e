/*
 * Builds RegisterPresenter from a DataRepository provider and a RegisterContract.View provider.
 * The constructor asserts both are non-null, which is only checked when assertions are enabled.
 */
package com.lorredex.navad.register;

import com.lorredex.navad.data.DataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterPresenter_Factory implements Factory<RegisterPresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;
  private final Provider<RegisterContract.View> registerViewProvider;

  public RegisterPresenter_Factory(Provider<DataRepository> dataRepositoryProvider, Provider<RegisterContract.View> registerViewProvider) {  
    assert dataRepositoryProvider != null;
    this.dataRepositoryProvider = dataRepositoryProvider;
    assert registerViewProvider != null;
    this.registerViewProvider = registerViewProvider;
  }

  @Override 
  public RegisterPresenter get() {  
    // Each call asks both providers and constructs a new presenter, in the constructor's order:
    // repository first, then view.
    return new RegisterPresenter(dataRepositoryProvider.get(), registerViewProvider.get());
  }

  public static Factory<RegisterPresenter> create(Provider<DataRepository> dataRepositoryProvider, Provider<RegisterContract.View> registerViewProvider) {  
    return new RegisterPresenter_Factory(dataRepositoryProvider, registerViewProvider);
  }
}
