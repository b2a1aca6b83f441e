/*
 * Defines the two sides of the main screen's contract: a View that the presenter drives with
 * progress, match statistics and errors, and a HomePresenter that the view calls for home data,
 * messages, matches, votes, winners, charts and the leader board. Most HomePresenter requests hand
 * back results through a callback rather than a return value. deleteMessage and
 * updateMessagesReadState return a boolean directly. loadMatchStatsById takes no callback and
 * reports through the View instead.
 */
package com.lorredex.navad.main;

import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.callback.GetMessageCallback;
import com.lorredex.navad.callback.MessageCountCallback;
import com.lorredex.navad.common.base.MatchPresenter;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.register.RegisterContract;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface MainContract {

    interface View {

        void showProgress(boolean showProgress);

        /**
         * MainPresenter checks this before showing match stats or errors, and skips the update
         * when it returns true.
         */
        boolean isInActive();

        /**
         * In MainPresenter, the match passed here already has the stats from the response copied
         * into it.
         */
        void showMatchStats(MatchStatsResponseBean statsResponseBean, Match match, LastResults lastResults);

        /**
         * The int is the result code from the repository's failure callback, passed on unchanged.
         */
        void showError(int error);

        void showInternetError(ErrorCallback callback);

        void showServerError(ErrorCallback callback);
    }

    /**
     * MainPresenter implements this together with the methods inherited from both parent
     * interfaces, such as getMatch, register and setFavTeam.
     */
    interface HomePresenter extends MatchPresenter, RegisterContract.Registration {

        /**
         * MainPresenter passes reload on to the repository unchanged.
         */
        void getHome(boolean reload, GetHomeCallbacks callback);

        void getMessages(GetMessageCallback callback);

        /**
         * The result comes back synchronously on the caller's thread, unlike the callback-based
         * requests.
         */
        boolean deleteMessage(int id);

        boolean updateMessagesReadState();

        void getNewMessagesCount(MessageCountCallback messageCountCallback);

        void getNextMatch(int id, DataSource.GetMatchCallback callback);

        void getAllMatchesForTeam(String teamId, DataSource.GetTeamMatchCallback callback);

        void getVotting(String phone, DataSource.GetVoteCallback callback);

        void getVoteHistory(String phone, DataSource.GetResultCallback callback);

        void getWinners(DataSource.GetWinnersCallback callback);

        void getWeeks(int pageNo, DataSource.WeeksCallback callback);

        void getChartData(String phone, DataSource.ChartCallback callback);

        void getLeaderBoard(DataSource.LeaderBoardCallback callback);

        /**
         * MainPresenter passes the key straight to the repository's clearKey.
         */
        void clearCacheForKey(String key);

        /**
         * There is no callback; the outcome arrives through View.showMatchStats or View.showError.
         */
        void loadMatchStatsById(int id);
    }

}
