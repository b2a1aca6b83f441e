/*
 * The callback-based contract shared by the remote source (HTTP requests) and the local source
 * (the app database). Each operation reports through its own callback interface, with an int error
 * code on failure: the remote implementation uses 500, or 5 when offline, and the local one mostly
 * uses -1. Neither implementation fills every method, and an empty body never invokes its
 * callback. Callers must therefore send each operation to the source that implements it. The
 * remote request methods and the local database methods call back on the caller's thread before
 * returning.
 */
package com.lorredex.navad.data;

import android.support.annotation.NonNull;

import com.lorredex.navad.callback.GetFeedbackCallback;
import com.lorredex.navad.callback.GetHomeCallbacks;
import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.GetMessageCallback;
import com.lorredex.navad.callback.MessageCountCallback;
import com.lorredex.navad.callback.ResultsCallback;
import com.lorredex.navad.callback.SetChampionCallback;
import com.lorredex.navad.callback.SetFavTeamCallback;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MobileStats;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.TeamResults;
import com.lorredex.navad.data.model.VoteConfig;
import com.lorredex.navad.data.model.WeekPoints;
import com.lorredex.navad.data.model.WinnersData;

import java.util.List;

public interface DataSource {




    /**
     * Callbacks to get Weeks presentations.
     */
    interface WeeksCallback {
        /**
         * The remote source always passes 0 for both counts; only the WeekPoints page comes from
         * the server.
         */
        void onResponse(WeekPoints response, int lastWeekId, int lastSubmittedWeek);
        void onFailure(int errorCode);
    }
    /**
     * The remote source sends phone as "sender" and offset as "offset" query parameters.
     */
    void getWeeks(@NonNull String phone, int offset, @NonNull WeeksCallback callback);

    /**
     * Callbacks to get Chart presentations.
     */
    interface ChartCallback {
        void onResponse(ChartData response);
        void onFailure(int errorCode);
    }
    void getChartData(@NonNull String phone, @NonNull ChartCallback callback);
    /**
     * Takes no phone; only the local source fills it, reading the earned points from the database.
     */
    void getEarnedPoints(ChartCallback chartCallback);

    interface CheckUserCallback {
        /**
         * The remote source takes this from the "result" field of the JSON reply.
         */
        void onResponse(boolean isUserExist);
        void onFailure(int errorCode);
    }
    void verifyUser(@NonNull String phone, @NonNull CheckUserCallback callback);

    interface RegisterCallback{
        void onResponse(BasicUser user);
        void onFailure(int errorCode);
    }
    /**
     * The remote source sends the temporary username held in Preferences as "sender", and each
     * field of basicUser as its own parameter.
     */
    void register(@NonNull BasicUser basicUser, @NonNull RegisterCallback callback);

    /**
     * Reuses RegisterCallback, so a user lookup and a registration both answer with a BasicUser.
     */
    void getUserInfo(String phone, RegisterCallback callback);

    interface GetVoteCallback{
        void onSuccess(VoteConfig voteConfig);
        void onError(int errorCode);
    }
    void getVotting(String phone, GetVoteCallback callback);


    interface GetResultCallback{
        void onSuccess(MobileStats mobileStats);
        void onError(int errorCode);
    }
    void getVoteHistory(String phone, GetResultCallback callback);

    interface GetWinnersCallback{
        void onSuccess(WinnersData winners);
        void onError(int code);
    }
    void getWinners(@NonNull GetWinnersCallback callback);

    interface GetMatchesCallback{
        void onSuccess(List<Match> list);
        void onError(int code);
    }
    /**
     * Neither shown implementation reads loadImage. The remote one hands off to ServerCoordinator,
     * and the local one returns every match stored in the database.
     */
    void getAllMatches(boolean loadImage, String phone, @NonNull GetMatchesCallback callback);




    /**
     * On success the remote source passes the reply's fanCount to the callback.
     */
    void setFavTeam(@NonNull String phone, @NonNull String teamId, @NonNull SetFavTeamCallback callback);
    void setChampion(@NonNull String phone, @NonNull String teamId, @NonNull SetChampionCallback callback);

    interface GetTeamsCallback{
        void onSuccess(List<TeamResultBean> teamResultBeans);
        void onError(int errorCode);
    }
    void getTeams(@NonNull GetTeamsCallback callback);
    void loadResults(String team1, String team2, ResultsCallback callback);
    interface LeaderBoardCallback{
        void onResponse(LeaderBoard leaderBoard);
        void onFailure(int errorCode);
    }
    void getLeaderBoard(@NonNull String phone, @NonNull LeaderBoardCallback callback);

    /**
     * Only the remote source sends anything; it passes all arguments unchanged to
     * ServerCoordinator.pred.
     */
    void sendPrediction(PollItemBean itemBean, String number, int voting_id, String body, VoteCallbacks callback);

    void getHome(boolean offline, String phone, @NonNull GetHomeCallbacks callbacks);

    void getMessages(@NonNull GetMessageCallback callback);
    /**
     * Returns the database helper's result in the local source; the remote source always returns
     * false.
     */
    boolean deleteMessage(int messageId);
    boolean updateReadState();
    void getNewMessagesCount(MessageCountCallback callback);
    void getMatchStats(int id, GetMatchStatsCallback callback);

    /**
     * The local source answers with code 500 when no table is stored, not with -1.
     */
    void getLeagueTable(boolean loadImage, @NonNull GetLeagueTableCallback callback);

    void getFeedbacks(String phone, int matchId, GetFeedbackCallback getFeedbackCallback);


    interface GetMatchCallback{
        /**
         * The local source passes along the last results between the match's two teams, and
         * lastResults may be null.
         */
        void onSuccess(Match match, LastResults lastResults);
        void onError(int errorCode);
    }
    void getMatch(int id, GetMatchCallback callback);
    void getNextMatch(int favTeamId, GetMatchCallback callback);
    /**
     * Nothing is returned and no callback is given, so the caller cannot learn whether the write
     * succeeded.
     */
    void updateLocalMatch(int matchId, int pred1, int pred2);

    interface GetTeamMatchCallback{
        void onResponse(TeamResults response);
        void onFailure(int errorCode);
    }
    void getAllMatchesForTeam(String teamId, GetTeamMatchCallback callback);

}
