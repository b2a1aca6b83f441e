package com.lorredex.navad.common.base;

import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.Match;

/**
 * Match operations shared by the presenters of screens that open a match.
 */
public interface MatchPresenter {
    void getMatch(int id, DataSource.GetMatchCallback callback);

    void loadMatchStats(Match match);
}
