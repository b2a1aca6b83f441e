/*
 * Supplies RegisterContract.View by calling RegisterPresenterModule.providesRegisterContractView
 * on each get, and Preconditions.checkNotNull throws a NullPointerException if it returns null.
 * The constructor's assert on the module runs only when Java assertions are enabled.
 */
package com.lorredex.navad.register;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RegisterPresenterModule_ProvidesRegisterContractViewFactory implements Factory<RegisterContract.View> {
  private final RegisterPresenterModule module;

  public RegisterPresenterModule_ProvidesRegisterContractViewFactory(RegisterPresenterModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override 
  public RegisterContract.View get() {  
    return Preconditions.checkNotNull(
        module.providesRegisterContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RegisterContract.View> create(RegisterPresenterModule module) {  
    return new RegisterPresenterModule_ProvidesRegisterContractViewFactory(module);
  }
}
