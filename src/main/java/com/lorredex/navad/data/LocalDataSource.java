/*
 * Serves the DataSource operations that can be answered from the app's database, plus the two
 * LocalOperations counts. Every method fetches the database helper anew through
 * NavadApplication.getInstance(), so the class keeps no state and all work runs on the caller's
 * thread. A missing result or a caught exception is reported as -1, except the league table, which
 * reports 500. loadResults is the one method that reaches outside the database, through
 * ServerCoordinator. The remote-only operations have empty bodies and never call back.
 */
package com.lorredex.navad.data;

import android.support.annotation.NonNull;
import android.util.Log;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.ServerCoordinator;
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
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.data.model.TeamResults;
import com.lorredex.navad.data.model.message.Message;

import java.util.List;

public class LocalDataSource implements DataSource ,LocalOperations {

    private static final String TAG = "LocalDataSource";

    @Override
    public void getWeeks(@NonNull String phone, int offset, @NonNull WeeksCallback callback) {

    }

    @Override
    public void getChartData(@NonNull String phone, @NonNull ChartCallback callback) {

    }

    @Override
    public void getEarnedPoints(ChartCallback callback) {
        // A null from the helper becomes failure code -1; there is no exception handling, so
        // database errors propagate to the caller.
        ChartData chartData = NavadApplication.getInstance().getDatabaseHelper().getEarnedPoints();
        if (chartData != null) {
            callback.onResponse(chartData);
        } else {
            callback.onFailure(-1);
        }
    }

    @Override
    public void verifyUser(@NonNull String phone, @NonNull CheckUserCallback callback) {

    }

    @Override
    public void register(@NonNull BasicUser basicUser, @NonNull RegisterCallback callback) {

    }

    @Override
    public void getUserInfo(String phone, RegisterCallback callback) {

    }

    @Override
    public void getVotting(String phone, GetVoteCallback callback) {

    }

    @Override
    public void getVoteHistory(String phone, GetResultCallback callback) {

    }

    @Override
    public void getWinners(@NonNull GetWinnersCallback callback) {

    }

    @Override
    public void getAllMatches(boolean loadImage, String phone, @NonNull GetMatchesCallback callback) {
        List<Match> list;
        // phone and loadImage play no part. An empty list still counts as success, and only null
        // reports -1.
        list = NavadApplication.getInstance().getDatabaseHelper().getAllMatches(null);
        if (list != null)
            callback.onSuccess(list);
        else
            callback.onError(-1);
    }

    @Override
    public void setFavTeam(@NonNull String phone, @NonNull String teamId, @NonNull SetFavTeamCallback callback) {

    }

    @Override
    public void setChampion(@NonNull String phone, @NonNull String teamId, @NonNull SetChampionCallback callback) {

    }

    @Override
    public void getTeams(@NonNull GetTeamsCallback callback) {
        // Both a null list and any exception from the database end in onError(-1); the exception
        // message goes only to the debug log.
        try {
            List<TeamResultBean> teams = NavadApplication.getInstance().getDatabaseHelper().getTeams();
            if (teams != null)
                callback.onSuccess(teams);
            else
                callback.onError(-1);
        } catch (Exception ex){
            callback.onError(-1);
            Log.d(TAG, "getTeams: error: " + ex.getMessage());
        }
    }

    @Override
    public void loadResults(String team1, String team2, ResultsCallback callback) {
        // Does not touch the database; it delegates to ServerCoordinator exactly as the remote
        // source does.
        ServerCoordinator.getInstance().getLastResults(team1, team2, callback);
    }

    @Override
    public void getLeaderBoard(@NonNull String phone, @NonNull LeaderBoardCallback callback) {

    }

    @Override
    public void sendPrediction(PollItemBean itemBean, String number, int voting_id, String body, VoteCallbacks callback) {

    }

    @Override
    public void getHome(boolean offline, String phone, @NonNull GetHomeCallbacks callbacks) {

    }

    @Override
    public void getMessages(@NonNull GetMessageCallback callback) {
        // The result is handed on unchecked, null included, so this method has no failure path of
        // its own.
        List<Message> messages = NavadApplication.getInstance().getDatabaseHelper().getRecentMessages(50L);
        callback.onResponse(messages);
    }

    @Override
    public boolean deleteMessage(int messageId) {
        // Passes the helper's boolean through; the caller alone decides what a false means.
        return NavadApplication.getInstance().getDatabaseHelper().deleteMessageById(messageId);
    }

    @Override
    public boolean updateReadState() {
        return NavadApplication.getInstance().getDatabaseHelper().readAllMessages();
    }

    @Override
    public void getNewMessagesCount(MessageCountCallback callback) {
        try {
            // Any exception while counting is printed and reported as -1 instead of a count.
            int mCount = NavadApplication.getInstance().getDatabaseHelper().getNewMessageCount();
            callback.onResponse(mCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onFailure(-1);
        }
    }

    @Override
    public void getMatchStats(int id, GetMatchStatsCallback callback) {

    }

    @Override
    public void getLeagueTable(boolean loadImage, @NonNull GetLeagueTableCallback callback) {
        // The table is whatever the database last saved; it is not refreshed here.
        LeagueTableResponseBean leagueTableResponseBean = NavadApplication.getInstance().getDatabaseHelper().
                getLeagueTableData();

        if (leagueTableResponseBean != null) {
            callback.getSuccess(leagueTableResponseBean);
        } else {
            // 500 here matches the remote source's generic failure code, so callers cannot tell an
            // empty local table from a failed request.
            callback.getFailure(500);
        }
    }

    @Override
    public void getFeedbacks(String phone, int matchId, GetFeedbackCallback getFeedbackCallback) {

    }

    @Override
    public void getMatch(int id, GetMatchCallback callback) {
        try {
            // The match is looked up by id first, and its two team values then select the last
            // results from the database.
            Match match = NavadApplication.getInstance().getDatabaseHelper().getMatch(id);
            if (match != null) {
                LastResults results = NavadApplication.getInstance().getDatabaseHelper().getLastResults(match.getTeam1(), match.getTeam2());
                // results is not checked, so a found match with no stored history still succeeds
                // with null results.
                callback.onSuccess(match, results);
            } else {
                callback.onError(-1);
            }
        } catch (Exception ex){
            ex.printStackTrace();
            callback.onError(-1);
            Log.e(TAG, "getMatch: Exception: " + ex.getMessage());
        }
    }

    @Override
    public void getNextMatch(int favTeamId, GetMatchCallback callback) {
        try {
            // Same path as getMatch, except the match is chosen by favTeamId instead of by id.
            Match match = NavadApplication.getInstance().getDatabaseHelper().getNextMatch(favTeamId);
            if (match != null) {
                LastResults results = NavadApplication.getInstance().getDatabaseHelper().getLastResults(match.getTeam1(), match.getTeam2());
                callback.onSuccess(match, results);
            } else {
                callback.onError(-1);
            }
        } catch (Exception ex){
            ex.printStackTrace();
            callback.onError(-1);
            Log.e(TAG, "getMatch: Exception: " + ex.getMessage());
        }
    }

    @Override
    public void updateLocalMatch(int matchId, int pred1, int pred2) {
        // Writes the two predicted scores into the stored match and ignores any outcome, since the
        // signature gives no way to report one.
        NavadApplication.getInstance().getDatabaseHelper().updateLocalMatch(matchId, pred1, pred2);
    }

    @Override
    public void getAllMatchesForTeam(String teamId, GetTeamMatchCallback callback) {
        try {
            // The team id goes straight to the database; null and exceptions both become -1, and
            // the error is only logged at debug level.
            TeamResults results = NavadApplication.getInstance().getDatabaseHelper().getAllMatchesForTeam(teamId);
            if (results !=null)
                callback.onResponse(results);
            else
                callback.onFailure(-1);
        } catch (Exception ex){
            callback.onFailure(-1);
            Log.d(TAG, "getFavoriteTeam: error: " + ex.getMessage());
        }

    }

    @Override
    public int getUserPredictionCount() {
        // Read directly from the database with no error handling, so a failure surfaces as an
        // exception to the caller.
        return NavadApplication.getInstance().getDatabaseHelper().getUserPredictionCount();
    }

    @Override
    public int getMatchesCount() {
        return NavadApplication.getInstance().getDatabaseHelper().getMatchesCount();
    }
}
