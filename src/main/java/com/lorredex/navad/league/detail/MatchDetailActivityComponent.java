/*
 * Dagger component, scoped per screen, that supplies the match detail DetailPresenter from the
 * repository component and DetailPresenterModule.
 */
package com.lorredex.navad.league.detail;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = DetailPresenterModule.class)
public interface MatchDetailActivityComponent {

    DetailPresenter getDetailPresenter();
}
