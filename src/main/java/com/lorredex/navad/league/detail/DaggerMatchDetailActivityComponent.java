/*
 * Builds the object graph that hands out DetailPresenter instances. The Builder takes a
 * DetailPresenterModule and a DataRepositoryComponent, and both are required. build() passes them
 * to the constructor, which wires three providers in order: a repository provider that reads from
 * the component, a view provider that reads from the module, and a presenter provider that
 * combines the two. No provider caches its result, so every getDetailPresenter call constructs a
 * new presenter.
 */
package com.lorredex.navad.league.detail;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerMatchDetailActivityComponent implements MatchDetailActivityComponent {
    private Provider<DataRepository> getDataRepositoryProvider;
    private Provider<DetailContract.View> provideDetailContractViewProvider;
    private Provider<DetailPresenter> detailPresenterProvider;

    private DaggerMatchDetailActivityComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // The component is captured when initialize runs and is asked for the repository on every
        // get(). A null from the component raises a NullPointerException with this message, so
        // null never reaches the presenter.
        this.getDataRepositoryProvider = new Factory<DataRepository>() {
            private final DataRepositoryComponent dataRepositoryComponent = builder.dataRepositoryComponent;

            @Override
            public DataRepository get() {
                return Preconditions.checkNotNull(
                        dataRepositoryComponent.getDataRepository(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        this.provideDetailContractViewProvider =
                DetailPresenterModule_ProvideDetailContractViewFactory.create(
                        builder.detailPresenterModule);
        // This must come after the two assignments above, because create stores the provider
        // references as they are at this moment. Moving it earlier would hand the factory null
        // fields.
        this.detailPresenterProvider =
                DetailPresenter_Factory.create(
                        getDataRepositoryProvider, provideDetailContractViewProvider);
    }

    @Override
    public DetailPresenter getDetailPresenter() {
        // Each call goes through DetailPresenter_Factory.get and returns a fresh DetailPresenter,
        // not a shared one.
        return detailPresenterProvider.get();
    }

    public static final class Builder {
        private DetailPresenterModule detailPresenterModule;

        private DataRepositoryComponent dataRepositoryComponent;

        private Builder() {
        }

        /**
         * A missing input fails here with an IllegalStateException that names the unset type,
         * rather than failing later when a provider is first used.
         */
        public MatchDetailActivityComponent build() {
            if (detailPresenterModule == null) {
                throw new IllegalStateException(
                        DetailPresenterModule.class.getCanonicalName() + " must be set");
            }
            if (dataRepositoryComponent == null) {
                throw new IllegalStateException(
                        DataRepositoryComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerMatchDetailActivityComponent(this);
        }

        public Builder detailPresenterModule(DetailPresenterModule detailPresenterModule) {
            // checkNotNull rejects null immediately, so a field that has been set is never null
            // when build() runs.
            this.detailPresenterModule = Preconditions.checkNotNull(detailPresenterModule);
            return this;
        }

        public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
            this.dataRepositoryComponent = Preconditions.checkNotNull(dataRepositoryComponent);
            return this;
        }
    }
}
