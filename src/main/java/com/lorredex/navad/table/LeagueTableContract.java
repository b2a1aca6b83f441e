package com.lorredex.navad.table;

import com.lorredex.navad.data.model.LeagueTableResponseBean;

/**
 * This specifies the contract between the standings view and its presenter.
 */
public interface LeagueTableContract {

    interface View {

        void showPreLoader(boolean active);

        boolean isInActive();

        void showData(LeagueTableResponseBean leagueTableResponseBean);

        void showError(int resultCode);
    }

    interface LeagueTablePresenter {

        /**
         * refresh skips the cached table.
         */
        void loadData(boolean refresh);
    }
}
