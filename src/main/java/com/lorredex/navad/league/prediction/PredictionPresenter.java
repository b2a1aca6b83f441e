/*
 * Connects a prediction screen to DataRepository. sendPrediction sends a vote under the stored
 * temp username. loadMatchStats loads one match and passes it, or the error code, to the view
 * unless the view reports itself inactive. updateLocalMatch writes the predicted scores to local
 * storage on a new thread. Dagger builds the presenter with the repository and the view.
 */
package com.lorredex.navad.league.prediction;

import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;

import javax.inject.Inject;

public class PredictionPresenter implements PredictionContract.PredictionPresenter {
    private final DataRepository mDataRepository;
    private final PredictionContract.View predictionView;

    @Inject
    public PredictionPresenter(DataRepository dataRepository, PredictionContract.View predictionView) {
        mDataRepository = dataRepository;
        this.predictionView = predictionView;
    }

    @Override
    public void sendPrediction(int votingId, String result, VoteCallbacks callback) {
        // This method turns the preloader on; turning it off is left to the caller's callback.
        predictionView.showPreLoader(true);
        String phone = Preferences.getInstance().getTempUsername();
        mDataRepository.sendPrediction(null, phone, votingId, result, callback);

    }


    @Override
    public void loadMatchStats(int matchId) {
        mDataRepository.getMatch(matchId, new DataSource.GetMatchCallback() {
            @Override
            public void onSuccess(Match match, LastResults lastResults) {
                // Results are dropped while the view reports inactive, so a closed screen is not
                // updated.
                if (!predictionView.isInActive()) {
                    predictionView.showMatchStats(match, lastResults);
                }
            }

            @Override
            public void onError(int resCode) {
                if (!predictionView.isInActive()) {
                    predictionView.showLoadingError(resCode);
                }
            }
        });
    }

    @Override
    public void updateLocalMatch(final int matchId, final int pred1, final int pred2) {

        // Each call starts its own thread and returns at once; no result or error comes back, and
        // overlapping calls can finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mDataRepository.updateLocalMatch(matchId, pred1, pred2);
            }
        }).start();
    }
}
