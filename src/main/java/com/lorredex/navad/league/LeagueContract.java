package com.lorredex.navad.league;

import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.Match;

import java.util.List;
import java.util.Map;

/**
 * This specifies the contract between the league view and its presenter.
 */
public interface LeagueContract {

    interface View {

        void showMatches(List<Match> matches);

        /**
         * Hands the matches of one page (week, group or stage) to the page that asks for them.
         */
        void getWeekMatches(int weekId, GetWeekMatchesCallBack callBack);

        /**
         * Flags and names of the tournament's first three teams, once the final is decided.
         */
        void getTopTeams(GetTopTeamsCallBack callBack);

        void showLoadingError(int resultCode);

        void showPreLoader(boolean active);

        boolean isInActive();
    }

    interface LeaguePresenter {

        void loadMatches(boolean local, DataSource.GetMatchesCallback callBack);

        void loadMatchStats(Match match, GetMatchStatsCallback callback);
    }

    interface GetWeekMatchesCallBack {

        void onSuccess(List<Match> matches);

        void onError();
    }

    interface GetTopTeamsCallBack {

        void onSuccess(Map<String, String> flags);

        void onError();
    }
}
