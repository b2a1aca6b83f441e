package com.lorredex.navad.league.prediction;

import com.lorredex.navad.callback.VoteCallbacks;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;

/**
 * This specifies the contract between the prediction sheet and its presenter.
 */
public interface PredictionContract {

    interface View {

        void showLoadingError(int resultCode);

        void showPreLoader(boolean active);

        void showMatchStats(Match match, LastResults lastResults);

        boolean isInActive();
    }

    interface PredictionPresenter {

        /**
         * result is the predicted score as two digits, e.g. "21".
         */
        void sendPrediction(int votingId, String result, VoteCallbacks callback);

        void loadMatchStats(int matchId);

        void updateLocalMatch(int matchId, int pred1, int pred2);
    }
}
