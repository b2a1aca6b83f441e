/*
 * Dagger factory that hands out the MainContract.View held by a MainPresenterModule.
 */
package com.lorredex.navad.main;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainPresenterModule_ProvideHomeContractViewFactory
    implements Factory<MainContract.View> {
  private final MainPresenterModule module;

  public MainPresenterModule_ProvideHomeContractViewFactory(MainPresenterModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MainContract.View get() {
    return Preconditions.checkNotNull(
        module.provideHomeContractView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call wraps the given module in a new factory.
   */
  public static Factory<MainContract.View> create(MainPresenterModule module) {
    return new MainPresenterModule_ProvideHomeContractViewFactory(module);
  }
}
