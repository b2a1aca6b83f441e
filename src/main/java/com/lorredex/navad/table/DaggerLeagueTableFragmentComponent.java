/*
 * Builds the league-table screen's dependency graph: a data repository from a
 * DataRepositoryComponent and a view from LeagueTablePresenterModule are fed into
 * LeagueTablePresenter_Factory. Callers set both dependencies on the Builder, call build, then ask
 * getLeagueTablePresenter for a presenter. build refuses to run with either dependency missing.
 * The providers keep no cache, so every getLeagueTablePresenter call constructs a new presenter
 * and fetches the repository and view again.
 */
package com.lorredex.navad.table;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLeagueTableFragmentComponent implements LeagueTableFragmentComponent {
    private Provider<DataRepository> getDataRepositoryProvider;
    private Provider<LeagueTableContract.View> provideLeagueTableContractViewProvider;
    private Provider<LeagueTablePresenter> leagueTablePresenterProvider;

    private DaggerLeagueTableFragmentComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: the presenter factory takes the other two providers, so they are assigned
     * first.
     */
    private void initialize(final Builder builder) {
        this.getDataRepositoryProvider =
                new Factory<DataRepository>() {
                    // Captures the dependency component once; each get asks it again for the
                    // repository and throws NullPointerException if it returns null.
                    private final DataRepositoryComponent dataRepositoryComponent =
                            builder.dataRepositoryComponent;

                    @Override
                    public DataRepository get() {
                        return Preconditions.checkNotNull(
                                dataRepositoryComponent.getDataRepository(),
                                "Cannot return null from a non-@Nullable component method");
                    }
                };

        this.provideLeagueTableContractViewProvider =
                LeagueTablePresenterModule_ProvideLeagueTableContractViewFactory.create(
                        builder.leagueTablePresenterModule);

        this.leagueTablePresenterProvider =
                LeagueTablePresenter_Factory.create(
                        getDataRepositoryProvider, provideLeagueTableContractViewProvider);
    }

    @Override
    public LeagueTablePresenter getLeagueTablePresenter() {
        // Each call goes through the factory and yields a new LeagueTablePresenter.
        return leagueTablePresenterProvider.get();
    }

    public static final class Builder {
        private LeagueTablePresenterModule leagueTablePresenterModule;
        private DataRepositoryComponent dataRepositoryComponent;

        private Builder() {
        }

        /**
         * Both dependencies are required, and a missing one throws IllegalStateException naming
         * its class.
         */
        public LeagueTableFragmentComponent build() {
            if (leagueTablePresenterModule == null) {
                throw new IllegalStateException(
                        LeagueTablePresenterModule.class.getCanonicalName() + " must be set");
            }
            if (dataRepositoryComponent == null) {
                throw new IllegalStateException(
                        DataRepositoryComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerLeagueTableFragmentComponent(this);
        }

        public Builder leagueTablePresenterModule(
                LeagueTablePresenterModule leagueTablePresenterModule) {
            // A null module is rejected here, when it is set, rather than later at build.
            this.leagueTablePresenterModule = Preconditions.checkNotNull(leagueTablePresenterModule);
            return this;
        }

        public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
            this.dataRepositoryComponent = Preconditions.checkNotNull(dataRepositoryComponent);
            return this;
        }
    }
}
