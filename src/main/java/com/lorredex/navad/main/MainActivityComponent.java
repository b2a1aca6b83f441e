/*
 * Dagger component that builds the main screen's MainPresenter from the repository component and
 * MainPresenterModule within one screen scope.
 */
package com.lorredex.navad.main;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = MainPresenterModule.class)
public interface MainActivityComponent {

    MainPresenter getMainPresenter();
}
