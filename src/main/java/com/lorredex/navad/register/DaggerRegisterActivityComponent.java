/*
 * Creates RegisterPresenter objects from two inputs set on the Builder: a RegisterPresenterModule
 * that supplies the contract view, and a DataRepositoryComponent that supplies the repository.
 * build() refuses to run until both are set. initialize then wires three providers, and each
 * getRegisterPresenter call goes through the presenter provider, which pulls the repository and
 * the view from the other two.
 */
package com.lorredex.navad.register;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;

import javax.inject.Provider;

import static dagger.internal.Preconditions.checkNotNull;

public final class DaggerRegisterActivityComponent implements RegisterActivityComponent {
  private Provider<DataRepository> getDataRepositoryProvider;

  private Provider<RegisterContract.View> providesRegisterContractViewProvider;

  private Provider<RegisterPresenter> registerPresenterProvider;

  private DaggerRegisterActivityComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Keeps the component held by the builder at initialize time. Each get() asks it for the
    // repository and throws NullPointerException with this message if it returns null.
    this.getDataRepositoryProvider = new Factory<DataRepository>() {
      private final DataRepositoryComponent dataRepositoryComponent = builder.dataRepositoryComponent;

      @Override
      public DataRepository get() {
        return checkNotNull(
            dataRepositoryComponent.getDataRepository(),
            "Cannot return null from a non-@Nullable component method");
      }
    };

    this.providesRegisterContractViewProvider =
        RegisterPresenterModule_ProvidesRegisterContractViewFactory.create(
            builder.registerPresenterModule);

    // Must run after the two providers above are assigned, because the factory receives them as
    // arguments.
    this.registerPresenterProvider =
        RegisterPresenter_Factory.create(
            getDataRepositoryProvider, providesRegisterContractViewProvider);
  }

  @Override
  public RegisterPresenter getRegisterPresenter() {  
    // Whether this returns a new presenter each call is decided by RegisterPresenter_Factory.
    return registerPresenterProvider.get();
  }

  public static final class Builder {
    private RegisterPresenterModule registerPresenterModule;

    private DataRepositoryComponent dataRepositoryComponent;

    private Builder() {  
    }

    public RegisterActivityComponent build() {
      // Fails fast with IllegalStateException that names the class of the missing input.
      if (registerPresenterModule == null) {
        throw new IllegalStateException(RegisterPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (dataRepositoryComponent == null) {
        throw new IllegalStateException(DataRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRegisterActivityComponent(this);
    }

    public Builder registerPresenterModule(RegisterPresenterModule registerPresenterModule) {
      // Setters reject null at once, so the checks in build() only catch a setter that was never
      // called.
      this.registerPresenterModule = checkNotNull(registerPresenterModule);
      return this;
    }

    public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
      this.dataRepositoryComponent = checkNotNull(dataRepositoryComponent);
      return this;
    }
  }
}
