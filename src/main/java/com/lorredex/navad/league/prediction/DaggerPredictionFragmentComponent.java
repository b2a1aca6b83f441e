/*
 * Builds the object graph that supplies PredictionPresenter instances, following the same pattern
 * as the match detail component. The Builder requires a PredictionPresenterModule and a
 * DataRepositoryComponent. The constructor then wires three providers in order: a repository
 * provider from the component, a view provider from the module, and a presenter provider that
 * needs the other two. Nothing is cached, so every getPredictionPresenter call constructs a new
 * presenter.
 */
package com.lorredex.navad.league.prediction;

import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerPredictionFragmentComponent implements PredictionFragmentComponent {
    private Provider<DataRepository> getDataRepositoryProvider;
    private Provider<PredictionContract.View> providePredictionContractViewProvider;
    private Provider<PredictionPresenter> predictionPresenterProvider;

    private DaggerPredictionFragmentComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        // Reads the component from the builder once, then asks it for the repository on every
        // get(). A null repository is turned into a NullPointerException carrying this message.
        this.getDataRepositoryProvider = new Factory<DataRepository>() {
            private final DataRepositoryComponent dataRepositoryComponent = builder.dataRepositoryComponent;

            @Override
            public DataRepository get() {
                return Preconditions.checkNotNull(
                        dataRepositoryComponent.getDataRepository(),
                        "Cannot return null from a non-@Nullable component method");
            }
        };
        this.providePredictionContractViewProvider =
                PredictionPresenterModule_ProvidePredictionContractViewFactory.create(
                        builder.predictionPresenterModule);
        // This has to follow the two assignments above, because create keeps the provider
        // references it receives and null ones would only fail when a presenter is first
        // requested.
        this.predictionPresenterProvider =
                PredictionPresenter_Factory.create(
                        getDataRepositoryProvider, providePredictionContractViewProvider);
    }

    @Override
    public PredictionPresenter getPredictionPresenter() {
        // Returns a new PredictionPresenter each time, built from the current repository and view
        // providers.
        return predictionPresenterProvider.get();
    }

    public static final class Builder {
        private PredictionPresenterModule predictionPresenterModule;

        private DataRepositoryComponent dataRepositoryComponent;

        private Builder() {
        }

        /**
         * Both inputs are checked here, the module first and then the component, and the first one
         * missing raises an IllegalStateException that names its type.
         */
        public PredictionFragmentComponent build() {
            if (predictionPresenterModule == null) {
                throw new IllegalStateException(
                        PredictionPresenterModule.class.getCanonicalName() + " must be set");
            }
            if (dataRepositoryComponent == null) {
                throw new IllegalStateException(
                        DataRepositoryComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerPredictionFragmentComponent(this);
        }

        public Builder predictionPresenterModule(PredictionPresenterModule predictionPresenterModule) {
            // checkNotNull throws on null right away, so build() only ever sees a field that is
            // unset or non-null.
            this.predictionPresenterModule = Preconditions.checkNotNull(predictionPresenterModule);
            return this;
        }

        public Builder dataRepositoryComponent(DataRepositoryComponent dataRepositoryComponent) {
            this.dataRepositoryComponent = Preconditions.checkNotNull(dataRepositoryComponent);
            return this;
        }
    }
}
