/*
 * Builds a screen-scoped LeagueTablePresenter from the data repository component's bindings and
 * the standings view supplied by LeagueTablePresenterModule.
 */
package com.lorredex.navad.table;

import com.lorredex.navad.common.base.ScreenScoped;
import com.lorredex.navad.data.DataRepositoryComponent;

import dagger.Component;

@ScreenScoped
@Component(dependencies = DataRepositoryComponent.class, modules = LeagueTablePresenterModule.class)
public interface LeagueTableFragmentComponent {

    LeagueTablePresenter getLeagueTablePresenter();
}
