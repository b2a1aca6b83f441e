/*
 * Implements LeagueFragmentComponent with Dagger providers: the Builder takes a
 * LeaguePresenterModule and a DataRepositoryComponent, both required, and build hands them to
 * initialize. There three providers are chained: the repository comes from the parent component,
 * the contract view from the module's factory, and both feed LeaguePresenter_Factory.
 * getLeaguePresenter asks that factory for a presenter on each call.
 */
package com.lorredex.navad.league;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLeagueFragmentComponent implements LeagueFragmentComponent {
  private Provider<LeagueContract.View> provideLeagueContractViewProvider;

  private Provider<DataRepository> getDataRepositoryProvider;

  private Provider<LeaguePresenter> leaguePresenterProvider;

  private DaggerLeagueFragmentComponent(Builder builder) {
    // Checked only when assertions are enabled; build already passes this.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // Asks the parent component on every get and throws NullPointerException if it returns null.
    this.getDataRepositoryProvider =
        new Factory<DataRepository>() {
          // Captured once from the builder when initialize runs.
          private final DataRepositoryComponent dataRepositoryComponent =
              builder.dataRepositoryComponent;

          @Override
          public DataRepository get() {
            return Preconditions.checkNotNull(
                dataRepositoryComponent.getDataRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.provideLeagueContractViewProvider =
        LeaguePresenterModule_ProvideLeagueContractViewFactory.create(
            builder.leaguePresenterModule);

    // Must come after both inputs are assigned, since create receives the provider fields as they
    // are at this point.
    this.leaguePresenterProvider =
        LeaguePresenter_Factory.create(getDataRepositoryProvider, provideLeagueContractViewProvider);
  }

  @Override
  public LeaguePresenter getLeaguePresenter() {
    return leaguePresenterProvider.get();
  }

  public static final class Builder {
    private LeaguePresenterModule leaguePresenterModule;

    private DataRepositoryComponent dataRepositoryComponent;

    private Builder() {}

    public LeagueFragmentComponent build() {
      // The setters reject null, so these checks only catch a setter that was never called.
      if (leaguePresenterModule == null) {
        throw new IllegalStateException(
            LeaguePresenterModule.class.getCanonicalName() + " must be set");
      }
      if (dataRepositoryComponent == null) {
        throw new IllegalStateException(
            DataRepositoryComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLeagueFragmentComponent(this);
    }

    /**
     * Returns the same builder so calls can be chained before build.
     */
    public Builder leaguePresenterModule(LeaguePresenterModule leaguePresenterModule) {
      this.leaguePresenterModule = Preconditions.checkNotNull(leaguePresenterModule);
      return this;
    }

    public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
      this.dataRepositoryComponent = Preconditions.checkNotNull(dataRepositoryComponent);
      return this;
    }
  }
}
