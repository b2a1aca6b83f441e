/*
 * Dagger component for the prediction sheet that combines the repository component with
 * PredictionPresenterModule, which supplies the view, to build PredictionPresenter.
 */
package com.lorredex.navad.league.prediction;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = PredictionPresenterModule.class)
public interface PredictionFragmentComponent {

    PredictionPresenter getPredictionPresenter();
}
