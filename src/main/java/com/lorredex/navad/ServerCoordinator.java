/*
 * Sends match predictions and votes to the remote API and loads match stats, league tables and
 * match lists, reporting each outcome through a caller-supplied callback. Each request builds a
 * query string with `gen.getURLWithParams` or inline concatenation, fetches it with `RestClient`,
 * and turns the body into a bean with `Parser`. `pred`, `vote` and `getLeagueTable` run the
 * request on a background thread. The other methods run on the caller's thread. Match and league
 * data are written to the application's database helper before they are returned, and
 * `Preferences` holds the sync timestamp, current week and last vote id between calls.
 */
package com.lorredex.navad;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.callback.ResultsCallback;
import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchResultBean;
import com.lorredex.navad.data.model.MatchResultResponseBean;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.MethodName;
import com.lorredex.navad.data.model.VoteResponseBean;
import com.lorredex.navad.utils.Parser;
import com.lorredex.navad.utils.RestClient;
import com.lorredex.push.AdpPushClient;

import java.util.ArrayList;
import java.util.List;

public class ServerCoordinator {

    private static final String TAG = "ServerCoordinator";
    /**
     * Single shared instance, created lazily by `getInstance` on its first call.
     */
    private static ServerCoordinator instance = null;

    private ServerCoordinator() {

    }

    public static ServerCoordinator getInstance() {
        if (instance == null)
            instance = new ServerCoordinator();
        return instance;
    }

    /**
     * Submits a prediction on a new thread. On success it stores the predicted score in the local
     * match row and then calls `voteSuccess`. Failure codes are 500 for an unparsable response,
     * 300 for a late status and 400 when the status lacks "OK".
     */
    public void pred(final PollItemBean itemBean, final String number, final int voting_id, final String body, final VoteCallbacks voteCallbacks) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<gen.WSParameter> wsParameters = new ArrayList<>();
                wsParameters.add(new gen.WSParameter("sender", number));
                wsParameters.add(new gen.WSParameter("votingId", voting_id));
                wsParameters.add(new gen.WSParameter("body", body));
                // Every request in this class sends the push client's installation id as "did"
                // alongside the sender.
                wsParameters.add(new gen.WSParameter("did", AdpPushClient.get().getInstallationId()));

                String ws = "https://api.example:7978/v3/pred";
                String url = gen.getURLWithParams(ws, wsParameters);
                String result = RestClient.getInstance().runGet(url);
                gen.printLogs(gen.TAG, "pred = " + result);

                VoteResponseBean voteResult = (VoteResponseBean) Parser.getInstance().parse(result, MethodName.VOTE);
                // The checks run in order. Any status containing "FAIL_LATE" gives 300 before the
                // "OK" checks are reached. A status that contains "OK" without starting with it
                // matches no branch, so no callback is invoked.
                if (voteResult == null) {
                    voteCallbacks.voteFailure(500);
                } else if (voteResult.getStatus().contains(gen.VOTE_STATUS_FAIL_LATE)) {
                    voteCallbacks.voteFailure(300);
                } else if (!voteResult.getStatus().contains(gen.VOTE_STATUS_SUCCESS)) {
                    voteCallbacks.voteFailure(400);
                } else if (voteResult.getStatus().startsWith(gen.VOTE_STATUS_SUCCESS)) {
                    MatchResultBean match = new MatchResultBean();
                    match.setId(voteResult.getId());
                    // The result string holds two scores: its first character becomes pred1 and
                    // the rest becomes pred2. For example, "21" gives 2 and 1, and "310" gives 3
                    // and 10.
                    match.setPred1(Integer.valueOf(voteResult.getResult().substring(0, 1)));
                    match.setPred2(Integer.valueOf(voteResult.getResult().substring(1)));
                    NavadApplication.getInstance().getDatabaseHelper().updateMatch(match);
                    voteCallbacks.voteSuccess(itemBean, body, voteResult);
                }
            }
        }).start();
    }

    /**
     * Submits a vote on a new thread. A status containing "FAIL" gives 100, which also covers
     * "FAIL_LATE". A status without "OK" gives 400, and a null parse gives 500.
     */
    public void vote(final PollItemBean itemBean, final String number, final int voting_id, final String body,
                     final boolean isForce, final VoteCallbacks voteCallbacks) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<gen.WSParameter> wsParameters = new ArrayList<>();
                wsParameters.add(new gen.WSParameter("sender", number));
                wsParameters.add(new gen.WSParameter("votingId", voting_id));
                wsParameters.add(new gen.WSParameter("body", body));
                wsParameters.add(new gen.WSParameter("did", AdpPushClient.get().getInstallationId()));

                String ws = "https://api.example:7978/v3/vote";
                String url = gen.getURLWithParams(ws, wsParameters);
                String result = RestClient.getInstance().runGet(url);
                gen.printLogs(gen.TAG, "vote = " + result);

                VoteResponseBean voteResult = (VoteResponseBean) Parser.getInstance().parse(result, MethodName.VOTE);
                if (voteResult == null) {
                    voteCallbacks.voteFailure(500);
                } else if (voteResult.getStatus().contains(gen.VOTE_STATUS_FAIL)) {
                    voteCallbacks.voteFailure(100);
                } else if (!voteResult.getStatus().contains(gen.VOTE_STATUS_SUCCESS)) {
                    voteCallbacks.voteFailure(400);
                } else {
                    SharedPreferences sp = NavadApplication.getInstance().getSharedPreferences();
                    // The excluded flag is saved before the duplicate check, so "OK_DUP_EXCL" and
                    // "OK_EXCL" always set it, even when the vote is then treated as a duplicate.
                    if (voteResult.getStatus().equalsIgnoreCase(gen.VOTE_STATUS_DUP_EXCL_SUCCESS) || voteResult.getStatus().equalsIgnoreCase(gen.VOTE_STATUS_EXCL_SUCCESS)) {
                        sp.edit().putBoolean(gen.EXCLUDED_PREF, true).apply();
                    }
                    // Only an exact "OK_DUP" status, compared without regard to case, is refused
                    // with 200, and only when `isForce` is false. "OK_DUP_EXCL" falls through to
                    // success.
                    if (voteResult.getStatus().equalsIgnoreCase(gen.VOTE_STATUS_DUP_SUCCESS) && !isForce) {
                        voteCallbacks.voteFailure(200);
                    } else {
                        // The last vote id is recorded only on the success path, just before the
                        // callback.
                        Preferences.getInstance().setLastVoteId(voting_id);
                        voteCallbacks.voteSuccess(itemBean, body, voteResult);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs the request on the calling thread. The sender comes from the temporary username in
     * `Preferences`.
     */
    public void getMatchStats(int matchId, GetMatchStatsCallback callback) {
        String pn = Preferences.getInstance().getTempUsername();
        String urlParams = "https://api.example:7978/v3/matchStats?id=" + matchId + "&sender=" + pn + "&did=" + AdpPushClient.get().getInstallationId();
        String result = RestClient.getInstance().runGet(urlParams);
        gen.printLogs(gen.TAG, "getMatchStats = " + result);

        MatchStatsResponseBean matchStatsResponseBean = null;
        // Parse exceptions are caught here, so a malformed body reaches the callback as failure
        // 500 rather than propagating.
        try {
            matchStatsResponseBean = (MatchStatsResponseBean) Parser.getInstance().parse(result, MethodName.GET_MATCH_STATS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (matchStatsResponseBean != null) {
            // Both extra arguments are always passed as null.
            callback.getStatsSuccess(matchStatsResponseBean, null, null);
        } else
            callback.getStatsFailure(500);
    }

    /**
     * Runs a `TableLoader` on the shared thread-pool executor, so the download overlaps other
     * `AsyncTask` work instead of waiting in the serial queue.
     */
    public void getLeagueTable(final GetLeagueTableCallback callback) {
        new TableLoader(callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Syncs changes from the server, then reports the full match list from the database. A failed
     * sync gives 500, even when local data exists.
     */
    public void getAllMatches(String pn, DataSource.GetMatchesCallback callback) {
        List<Match> allMatches = getMatchChangesAndUpdateLocal(pn);
        if (allMatches != null) {
            Log.d(TAG, "testing_refresh getAllMatches db matches size: " + allMatches.size());
            callback.onSuccess(allMatches);
        } else
            callback.onError(500);
    }

    /**
     * Reads the database only, with no network call. `getAllMatches` receives null here, the same
     * argument the sync path uses.
     */
    public void getAllMatchesLocal(DataSource.GetMatchesCallback callback) {
        List<Match> allMatches = NavadApplication.getInstance().getDatabaseHelper().getAllMatches(null);
        if (allMatches != null) {
            Log.d(TAG, "testing_refresh getAllMatches db matches size: " + allMatches.size());
            callback.onSuccess(allMatches);
        } else
            callback.onError(500);
    }

    /**
     * Asks the server for changes since the stored timestamp, saves the returned matches and
     * teams, and then reads back every match from the database. It returns null when the response
     * cannot be parsed.
     */
    private List<Match> getMatchChangesAndUpdateLocal(String pn) {
        // A timestamp of 0 means no sync has completed yet, so the server is asked for everything.
        long cache = Preferences.getInstance().getTimeStamp();
        ArrayList<gen.WSParameter> wsParameters = new ArrayList<>();
        wsParameters.add(new gen.WSParameter("sender", pn));
        wsParameters.add(new gen.WSParameter("ts", cache));
        wsParameters.add(new gen.WSParameter("did", AdpPushClient.get().getInstallationId()));


        String ws = gen.baseUrl + "changes";
        String url = gen.getURLWithParams(ws, wsParameters);
        String result = RestClient.getInstance().runGet(url);
        gen.printLogs(gen.TAG, "getMatches = " + result);

        MatchResultResponseBean matchResultsResult = (MatchResultResponseBean) Parser.getInstance().parse(result, MethodName.GET_MATCHES);
        List<Match> matches = null;
        if (matchResultsResult != null) {
            // The count of saved rows decides below whether the timestamp may move forward.
            int matchUpdates = NavadApplication.getInstance().getDatabaseHelper().saveOrUpdateMatches(matchResultsResult.getMatchUpdates());
            NavadApplication.getInstance().getDatabaseHelper().saveOrUpdateTeams(matchResultsResult.getTeamUpdates());
            Preferences.getInstance().setCurrentWeek(matchResultsResult.getCurWeek());

            // only advance the stored timestamp once all updates were saved
            if (cache == 0l && matchUpdates == 64) {
                Preferences.getInstance().setTimeStamp(matchResultsResult.getTimestamp());
            } else if (cache > 0 && matchUpdates == matchResultsResult.getMatchUpdates().size()) {
                // On later syncs every returned update must have been saved. For example, 3 saved
                // out of 3 returned moves the timestamp forward, while 2 out of 3 keeps it so the
                // changes are requested again.
                Preferences.getInstance().setTimeStamp(matchResultsResult.getTimestamp());
            }

            // The returned list always comes from the database, not from the response.
            matches = NavadApplication.getInstance().getDatabaseHelper().getAllMatches(null);
        }

        return matches;
    }

    /**
     * Answered from the local database only. A null result gives failure 500.
     */
    public void getLastResults(String team1Id, String team2Id, ResultsCallback callback) {
        LastResults lastResults = NavadApplication.getInstance().getDatabaseHelper().getLastResults(team1Id, team2Id);
        if (lastResults != null)
            callback.onResultsSuccess(lastResults);
        else
            callback.onResultsFailure(500);
    }

    /**
     * Downloads the league table in the background and passes the result to the callback on the UI
     * thread through `onPostExecute`.
     */
    private class TableLoader extends AsyncTask<Void, Void, Boolean> {

        private final GetLeagueTableCallback callback;
        /**
         * Written in `doInBackground` and read in `onPostExecute`. The outcome travels through
         * this field, not through the task's return value.
         */
        private LeagueTableResponseBean data;

        TableLoader(GetLeagueTableCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The table request has no query parameters.
            String ws = "https://api.example:7978/v3/table";
            String result = RestClient.getInstance().runGet(ws);
            gen.printLogs(gen.TAG, "TableLoader = " + result);

            LeagueTableResponseBean dataResult = (LeagueTableResponseBean) Parser.getInstance().parse(result, MethodName.GET_LEAGUE_TABLE);
            if (dataResult != null) {
                // `top` and `bottom` are read from the server response before the save, because
                // the table is then reloaded from the database and they are copied onto that
                // object.
                int top = dataResult.getTop();
                int bottom = dataResult.getBottom();

                NavadApplication.getInstance().getDatabaseHelper().saveOrUpdateLeagueTable(dataResult.getTableResultBeen());

                data = NavadApplication.getInstance().getDatabaseHelper().getLeagueTableData();
                data.setTop(top);
                data.setBottom(bottom);
            } else {
                // When the response cannot be parsed, the table previously stored in the database
                // is used, without `top` or `bottom` values.
                data = NavadApplication.getInstance().getDatabaseHelper().getLeagueTableData();
            }
            // The result is always null, and `onPostExecute` ignores it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null callback is allowed, and the result is then dropped. Failure 500 is reported
            // only when the database returned no table.
            if (callback != null) {
                if (data != null) {
                    callback.getSuccess(data);
                } else
                    callback.getFailure(500);
            }
        }

    }
}
