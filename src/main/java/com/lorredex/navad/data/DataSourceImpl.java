package com.lorredex.navad.data;

import android.content.Context;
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
import com.lorredex.navad.data.model.ItemBean3;

import dagger.internal.Preconditions;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope: within one component, all injections share a single instance.
 */
@Singleton
public class DataSourceImpl implements DataSource {
    @Inject
    public DataSourceImpl(@NonNull Context context) {
        // A null context throws NullPointerException here, before anything else is built.
        Preconditions.checkNotNull(context);
        // The client is created but not kept in a field.
        new NewRestClient();
    }

    @Override
    public void getWeeks(@NonNull String phone, int offset, @NonNull WeeksCallback callback) {

    }

    @Override
    public void getChartData(@NonNull String phone, @NonNull ChartCallback callback) {

    }

    @Override
    public void getEarnedPoints(ChartCallback chartCallback) {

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

    }

    @Override
    public void setFavTeam(@NonNull String phone, @NonNull String teamId, @NonNull SetFavTeamCallback callback) {

    }

    @Override
    public void setChampion(@NonNull String phone, @NonNull String teamId, @NonNull SetChampionCallback callback) {

    }

    @Override
    public void getTeams(@NonNull GetTeamsCallback callback) {

    }

    @Override
    public void loadResults(String team1, String team2, ResultsCallback callback) {

    }

    @Override
    public void getLeaderBoard(@NonNull String phone, @NonNull LeaderBoardCallback callback) {

    }

    @Override
    public void sendPrediction(ItemBean3 itemBean, String number, int voting_id, String Phone, VoteCallbacks callback) {

    }

    @Override
    public void getHome(boolean offline, String phone, @NonNull GetHomeCallbacks callbacks) {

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

    }

    @Override
    public void getLeagueTable(boolean loadImage, @NonNull GetLeagueTableCallback callback) {

    }

    @Override
    public void getFeedbacks(String phone, int idc, GetFeedbackCallback getFeedbackCallback) {

    }

    @Override
    public void getMatch(int id, GetMatchCallback callback) {

    }

    @Override
    public void getNextMatch(int favTeamId, GetMatchCallback callback) {

    }

    @Override
    public void updateLocalMatch(int match_id, int state, int pred) {

    }

    @Override
    public void getAllMatchesForTeam(String teamId, GetTeamMatchCallback getTeamsCallback) {

    }
}
