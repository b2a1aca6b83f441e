package com.lorredex.navad.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.BasicUser;
import com.lorredex.navad.data.model.ChartData;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.data.model.MobileStats;
import com.lorredex.navad.data.model.VoteConfig;
import com.lorredex.navad.data.model.WeekPoints;
import com.lorredex.navad.data.model.WinnersData;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.Utils;

import dagger.internal.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope: within one component, all injections share a single instance.
 * <p>
 * The remote source: each call is a blocking request to the API server (gen.baseUrl) made on the
 * caller's thread, and its callback runs before the call returns. A failed request or an
 * unreadable reply is reported as 500, or as 5 when the device is offline. The operations that
 * DataRepository serves from the local source are left empty here.
 */
@Singleton
public class DataSourceImpl implements DataSource {
    private final Context context;
    private final NewRestClient restClient;
    private final Gson gson = new Gson();

    @Inject
    public DataSourceImpl(@NonNull Context context) {
        // A null context throws NullPointerException here, before anything else is built.
        this.context = Preconditions.checkNotNull(context);
        restClient = new NewRestClient();
    }

    /**
     * GETs gen.baseUrl + ws with the given key, value pairs (values URL-encoded, null sent as
     * empty) and reads the reply into type. Null when the request fails, the server answers with
     * an error status or the reply is unreadable.
     */
    private <T> T get(Class<T> type, String ws, Object... keysAndValues) {
        String url = gen.baseUrl + ws;
        try {
            ArrayList<gen.WSParameter> wsParameters = new ArrayList<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                wsParameters.add(new gen.WSParameter((String) keysAndValues[i],
                        URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8")));
            }
            if (!wsParameters.isEmpty())
                url = gen.getURLWithParams(url, wsParameters);
            String result = restClient.runGet(url);
            gen.printLogs(gen.TAG, ws + " = " + result);
            return gson.fromJson(result, type);
        } catch (UnsupportedEncodingException | JsonParseException e) {
            gen.printAllStackTrace(e);
            return null;
        }
    }

    /**
     * The error code of a failed request: 5 when there is no network, else 500.
     */
    private int failure() {
        return Utils.isNetworkAvailable(context) ? 500 : 5;
    }

    /**
     * The JSON reply {"result": bool} of verifyUser, and {"fanCount": int} of favTeam and champion.
     */
    private static class Reply {
        boolean result;
        int fanCount;
    }

    @Override
    public void getWeeks(@NonNull String phone, int offset, @NonNull WeeksCallback callback) {
        // Only the page of points comes from the server; DataRepository fills the two counts
        // from the local source on page 1, and other pages report 0 for both.
        WeekPoints weekPoints = get(WeekPoints.class, "weeks", "sender", phone, "offset", offset);
        if (weekPoints != null)
            callback.onResponse(weekPoints, 0, 0);
        else
            callback.onFailure(failure());
    }

    @Override
    public void getChartData(@NonNull String phone, @NonNull ChartCallback callback) {
        ChartData chartData = get(ChartData.class, "chart", "sender", phone);
        if (chartData != null)
            callback.onResponse(chartData);
        else
            callback.onFailure(failure());
    }

    @Override
    public void getEarnedPoints(ChartCallback chartCallback) {

    }

    @Override
    public void verifyUser(@NonNull String phone, @NonNull CheckUserCallback callback) {
        Reply reply = get(Reply.class, "verifyUser", "sender", phone);
        if (reply != null)
            callback.onResponse(reply.result);
        else
            callback.onFailure(failure());
    }

    @Override
    public void register(@NonNull BasicUser basicUser, @NonNull RegisterCallback callback) {
        BasicUser user = get(BasicUser.class, "register", "sender", Preferences.getInstance().getTempUsername(),
                "name", basicUser.getName(), "family", basicUser.getFamily(), "mobile", basicUser.getMobile(),
                "gender", basicUser.getGender(), "birth", basicUser.getBirth(), "email", basicUser.getEmail());
        if (user != null)
            callback.onResponse(user);
        else
            callback.onFailure(failure());
    }

    @Override
    public void getUserInfo(String phone, RegisterCallback callback) {
        BasicUser user = get(BasicUser.class, "userInfo", "sender", phone);
        if (user != null)
            callback.onResponse(user);
        else
            callback.onFailure(failure());
    }

    @Override
    public void getVotting(String phone, GetVoteCallback callback) {
        VoteConfig voteConfig = get(VoteConfig.class, "voting", "sender", phone);
        if (voteConfig != null)
            callback.onSuccess(voteConfig);
        else
            callback.onError(failure());
    }

    @Override
    public void getVoteHistory(String phone, GetResultCallback callback) {
        MobileStats mobileStats = get(MobileStats.class, "voteHistory", "sender", phone);
        if (mobileStats != null)
            callback.onSuccess(mobileStats);
        else
            callback.onError(failure());
    }

    @Override
    public void getWinners(@NonNull GetWinnersCallback callback) {
        WinnersData winners = get(WinnersData.class, "winners");
        if (winners != null)
            callback.onSuccess(winners);
        else
            callback.onError(failure());
    }

    @Override
    public void getAllMatches(boolean loadImage, String phone, @NonNull GetMatchesCallback callback) {
        // The changes since the stored timestamp go into the local database, which then answers.
        ServerCoordinator.getInstance().getAllMatches(phone, callback);
    }

    @Override
    public void setFavTeam(@NonNull String phone, @NonNull String teamId, @NonNull SetFavTeamCallback callback) {
        Reply reply = get(Reply.class, "favTeam", "sender", phone, "team", teamId);
        if (reply != null)
            callback.onResponse(reply.fanCount);
        else
            callback.onFailure(failure());
    }

    @Override
    public void setChampion(@NonNull String phone, @NonNull String teamId, @NonNull SetChampionCallback callback) {
        // Once champion picks are closed the server refuses (403), reported as 500 like any error
        // reply; the screens tell that state from the home data's champion point instead.
        Reply reply = get(Reply.class, "champion", "sender", phone, "team", teamId);
        if (reply != null)
            callback.onResponse(reply.fanCount);
        else
            callback.onFailure(failure());
    }

    @Override
    public void getTeams(@NonNull GetTeamsCallback callback) {

    }

    @Override
    public void loadResults(String team1, String team2, ResultsCallback callback) {
        ServerCoordinator.getInstance().getLastResults(team1, team2, callback);
    }

    @Override
    public void getLeaderBoard(@NonNull String phone, @NonNull LeaderBoardCallback callback) {
        LeaderBoard leaderBoard = get(LeaderBoard.class, "leaderBoard", "sender", phone);
        if (leaderBoard != null)
            callback.onResponse(leaderBoard);
        else
            callback.onFailure(failure());
    }

    @Override
    public void sendPrediction(PollItemBean itemBean, String number, int voting_id, String body, VoteCallbacks callback) {
        // DataRepository passes the phone as number and the prediction as body. The request
        // runs on a thread of its own.
        ServerCoordinator.getInstance().pred(itemBean, number, voting_id, body, callback);
    }

    @Override
    public void getHome(boolean offline, String phone, @NonNull GetHomeCallbacks callbacks) {
        HomeData homeData = get(HomeData.class, "home", "sender", phone);
        if (homeData != null)
            callbacks.onResponse(homeData);
        else
            callbacks.onFailure(failure());
    }

    @Override
    public void getMessages(@NonNull GetMessageCallback callback) {

    }

    @Override
    public boolean deleteMessage(int messageId) {
        return false;
    }

    @Override
    public boolean updateReadState() {
        return false;
    }

    @Override
    public void getNewMessagesCount(MessageCountCallback callback) {

    }

    @Override
    public void getMatchStats(int id, GetMatchStatsCallback callback) {
        ServerCoordinator.getInstance().getMatchStats(id, callback);
    }

    @Override
    public void getLeagueTable(boolean loadImage, @NonNull GetLeagueTableCallback callback) {
        // Loaded in an AsyncTask, which reports on the main thread; without a reply the table
        // last saved in the local database is reported.
        ServerCoordinator.getInstance().getLeagueTable(callback);
    }

    @Override
    public void getFeedbacks(String phone, int matchId, GetFeedbackCallback getFeedbackCallback) {
        MatchFeedback feedback = get(MatchFeedback.class, "feedbacks", "sender", phone, "id", matchId);
        if (feedback != null)
            getFeedbackCallback.onResponse(feedback);
        else
            getFeedbackCallback.onFailure(failure());
    }

    @Override
    public void getMatch(int id, GetMatchCallback callback) {

    }

    @Override
    public void getNextMatch(int favTeamId, GetMatchCallback callback) {

    }

    @Override
    public void updateLocalMatch(int matchId, int pred1, int pred2) {

    }

    @Override
    public void getAllMatchesForTeam(String teamId, GetTeamMatchCallback callback) {

    }
}
