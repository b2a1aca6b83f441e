/*
 * Dagger component, scoped per screen, that builds the league screen's LeaguePresenter from the
 * repository component and LeaguePresenterModule.
 */
package com.lorredex.navad.league;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = LeaguePresenterModule.class)
public interface LeagueFragmentComponent {

    LeaguePresenter getLeaguePresenter();
}
