/*
 * Drives the match detail screen by asking DataRepository for match stats, a single match, the
 * league table or a user's feedbacks, and passing each reply to DetailContract.View. The
 * repository and view are fixed at construction and shared by every request. In the three
 * view-driven loads, each success callback calls a different update method on the view, while
 * every failure callback calls showLoadingError with the result code.
 */
package com.lorredex.navad.league.detail;

import com.lorredex.navad.callback.GetFeedbackCallback;
import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.callback.GetMatchStatsCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.data.model.MatchStatsResponseBean;

import javax.inject.Inject;

/**
 * Each load shows the preloader and clears the views before the request. Both the success and
 * failure replies hide the preloader again, unless the view has gone inactive meanwhile.
 */
public class DetailPresenter implements DetailContract.DetailPresenter {
    private static final String TAG = "DetailPresenter";
    private final DataRepository mDataRepository;
    private final DetailContract.View detailView;

    @Inject
    DetailPresenter(DataRepository dataRepository, DetailContract.View detailView) {
        this.mDataRepository = dataRepository;
        this.detailView = detailView;
    }

    @Override
    public void loadMatchStats(final Match match) {
        detailView.showPreLoader(true);
        detailView.removeViews();
        // match must be non-null, since its id is read before any request is made.
        mDataRepository.getMatchStats(match.getId(), new GetMatchStatsCallback() {
            @Override
            public void getStatsSuccess(MatchStatsResponseBean matchStatsResponseBean, Match loadedMatch, LastResults lastResults) {
                if (!detailView.isInActive()) {
                    // Only the stats are copied from the loaded match into the caller's match
                    // object. That same caller-held instance is then passed to updateUI, so anyone
                    // holding it sees the new stats.
                    match.setStats(loadedMatch.getStats());
                    detailView.showPreLoader(false);
                    detailView.updateUI(matchStatsResponseBean, match, lastResults);
                }
            }

            @Override
            public void getStatsFailure(int resultcode) {
                if (!detailView.isInActive()) {
                    detailView.showPreLoader(false);
                    detailView.showLoadingError(resultcode);
                }
            }
        });
    }

    @Override
    public void getMatch(final int id, final DataSource.GetMatchCallback getMatchCallback) {
        // Unlike the other loads, this one shows no preloader and makes no inactive check. The
        // repository call runs on a newly started thread, and the result goes straight to the
        // caller's getMatchCallback, which has to deal with the thread and the view state itself.
        detailView.removeViews();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.getMatch(id, getMatchCallback);
            }
        }).start();
    }

    @Override
    public void getStanding() {
        detailView.showPreLoader(true);
        detailView.removeViews();
        // The whole LeagueTableResponseBean from a successful reply goes unchanged to
        // updateStandingTables.
        mDataRepository.getLeagueTable(true, new GetLeagueTableCallback() {
            @Override
            public void getSuccess(LeagueTableResponseBean leagueTableResponseBean) {
                if (!detailView.isInActive()) {
                    detailView.showPreLoader(false);
                    detailView.updateStandingTables(leagueTableResponseBean);
                }
            }

            @Override
            public void getFailure(int resultcode) {
                if (!detailView.isInActive()) {
                    detailView.showPreLoader(false);
                    detailView.showLoadingError(resultcode);
                }
            }
        });
    }

    @Override
    public void getFeedbacks(int matchId) {
        detailView.showPreLoader(true);
        detailView.removeViews();
        // The temporary username is read from Preferences at call time, so a later change to it
        // affects only requests made after that change.
        String phone = Preferences.getInstance().getTempUsername();
        mDataRepository.getFeedbacks(phone, matchId, new GetFeedbackCallback() {
            @Override
            public void onResponse(MatchFeedback responseBean) {
                if (!detailView.isInActive()) {
                    detailView.showPreLoader(false);
                    detailView.updateFeedbacks(responseBean);
                }
            }

            @Override
            public void onFailure(int resCode) {
                if (!detailView.isInActive()) {
                    detailView.showPreLoader(false);
                    detailView.showLoadingError(resCode);
                }
            }
        });
    }
}
