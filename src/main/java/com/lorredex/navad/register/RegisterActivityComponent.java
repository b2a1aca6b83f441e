/*
 * Builds a screen-scoped RegisterPresenter from the data repository component's bindings and the
 * view supplied by RegisterPresenterModule.
 */
package com.lorredex.navad.register;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = RegisterPresenterModule.class)
public interface RegisterActivityComponent {

    RegisterPresenter getRegisterPresenter();
}
