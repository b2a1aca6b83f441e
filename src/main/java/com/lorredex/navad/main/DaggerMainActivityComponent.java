/*
 * Builds a MainPresenter from two inputs given to a Builder: a DataRepositoryComponent that
 * supplies the repository and a MainPresenterModule that supplies the view. The Builder must
 * receive both before build(), and initialize then chains providers so the presenter provider
 * draws on the repository and view providers.
 */
package com.lorredex.navad.main;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMainActivityComponent implements MainActivityComponent {
  private Provider<DataRepository> getDataRepositoryProvider;

  private Provider<MainContract.View> provideHomeContractViewProvider;

  private Provider<MainPresenter> mainPresenterProvider;

  private DaggerMainActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The builder's component is captured once, when the factory is created. Each get() asks it
    // for the repository again and fails with the given message if it returns null.
    this.getDataRepositoryProvider =
        new Factory<DataRepository>() {
          private final DataRepositoryComponent dataRepositoryComponent =
              builder.dataRepositoryComponent;

          @Override
          public DataRepository get() {
            return Preconditions.checkNotNull(
                dataRepositoryComponent.getDataRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideHomeContractViewProvider =
        MainPresenterModule_ProvideHomeContractViewFactory.create(builder.mainPresenterModule);

    // This must run after both providers above are assigned, because create receives them as
    // arguments and would otherwise get nulls.
    this.mainPresenterProvider =
        MainPresenter_Factory.create(getDataRepositoryProvider, provideHomeContractViewProvider);
  }

  @Override
  public MainPresenter getMainPresenter() {
    // Delegates to the presenter provider on every call, so the repository and view are resolved
    // through their providers each time.
    return mainPresenterProvider.get();
  }

  public static final class Builder {
    private MainPresenterModule mainPresenterModule;

    private DataRepositoryComponent dataRepositoryComponent;

    private Builder() {}

    /**
     * Both setters reject null, so these checks fail only when a setter was never called.
     */
    public MainActivityComponent build() {
      if (mainPresenterModule == null) {
        throw new IllegalStateException(
            MainPresenterModule.class.getCanonicalName() + " must be set");
      }
      if (dataRepositoryComponent == null) {
        throw new IllegalStateException(
            DataRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMainActivityComponent(this);
    }

    public Builder mainPresenterModule(MainPresenterModule mainPresenterModule) {
      this.mainPresenterModule = Preconditions.checkNotNull(mainPresenterModule);
      return this;
    }

    public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
      this.dataRepositoryComponent = Preconditions.checkNotNull(dataRepositoryComponent);
      return this;
    }
  }
}
