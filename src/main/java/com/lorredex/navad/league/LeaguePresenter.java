/*
 * Loads match lists from DataRepository for a LeagueContract.View and fetches stats for a single
 * match. loadMatches sends the stored temporary username with the request and routes each outcome
 * first to the view, then to an optional caller callback.
 */
package com.lorredex.navad.league;

import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.Match;

import java.util.List;

import javax.inject.Inject;

public class LeaguePresenter implements LeagueContract.LeaguePresenter {

    private final DataRepository mDataRepository;

    private final LeagueContract.View leagueView;

    @Inject
    LeaguePresenter(DataRepository dataRepository, LeagueContract.View view) {
        mDataRepository = dataRepository;
        leagueView = view;
    }

    @Override
    public void loadMatches(final boolean local, final DataSource.GetMatchesCallback callBack) {

        String phone = Preferences.getInstance().getTempUsername();

        mDataRepository.getAllMatches(local, phone, new DataSource.GetMatchesCallback() {
            @Override
            public void onSuccess(List<Match> matches) {
                // Results arriving after the view reports inactive are dropped, so neither the
                // view nor callBack hears of them.
                if (leagueView.isInActive())
                    return;

                // An empty or null list only hides the loader; callBack is not told on that path.
                if (matches != null && matches.size() > 0) {
                    leagueView.showPreLoader(false);
                    leagueView.showMatches(matches);
                    if (callBack != null)
                        callBack.onSuccess(matches);
                } else {
                    leagueView.showPreLoader(false);
                }
            }

            @Override
            public void onError(int resultCode) {
                if (leagueView.isInActive())
                    return;

                // The loader is hidden before the error is shown, matching the success path.
                leagueView.showPreLoader(false);
                leagueView.showLoadingError(resultCode);
                if (callBack != null)
                    callBack.onError(resultCode);
            }
        });

    }

    @Override
    public void loadMatchStats(Match match, GetMatchStatsCallback callback) {
        mDataRepository.getMatchStats(match.getId(), callback);
    }

}
