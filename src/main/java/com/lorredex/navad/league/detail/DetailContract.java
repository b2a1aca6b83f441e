package com.lorredex.navad.league.detail;

import com.lorredex.navad.common.base.MatchPresenter;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.data.model.MatchStatsResponseBean;

/**
 * This specifies the contract between the match detail view and its presenter.
 */
public interface DetailContract {

    interface View {

        void showPreLoader(boolean active);

        void removeViews();

        void updateUI(MatchStatsResponseBean data, Match match, LastResults lastResults);

        void updateStandingTables(LeagueTableResponseBean table);

        void updateFeedbacks(MatchFeedback matchFeedbacks);

        void showLoadingError(int resultCode);

        boolean isInActive();
    }

    /**
     * With the match operations of MatchPresenter, which the cards hosted by the detail screen
     * use.
     */
    interface DetailPresenter extends MatchPresenter {

        void getStanding();

        void getFeedbacks(int matchId);
    }
}
