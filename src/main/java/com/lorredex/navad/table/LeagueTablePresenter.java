/*
 * Loads the league table for a view. loadData shows a preloader and asks the DataRepository for
 * the table, passing the refresh flag. The callback hides the preloader and shows either the data
 * or the error code. Both callbacks do nothing when the view reports itself inactive.
 */
package com.lorredex.navad.table;

import com.lorredex.navad.callback.GetLeagueTableCallback;
import com.lorredex.navad.data.DataRepository;
import com.lorredex.navad.data.model.LeagueTableResponseBean;

import javax.inject.Inject;

public class LeagueTablePresenter implements LeagueTableContract.LeagueTablePresenter{

    private DataRepository mDataRepository;

    private LeagueTableContract.View mView;

    @Inject
    public LeagueTablePresenter(DataRepository dataRepository, LeagueTableContract.View view){
        mDataRepository = dataRepository;
        mView = view;
    }

    @Override
    public void loadData(boolean refresh) {
        mView.showPreLoader(true);
        mDataRepository.getLeagueTable(refresh, new GetLeagueTableCallback() {
            @Override
            public void getSuccess(LeagueTableResponseBean leagueTableResponseBean) {
                // If the view is inactive, the result is dropped and the preloader is left as it
                // is.
                if (!mView.isInActive()){
                    mView.showPreLoader(false);
                    mView.showData(leagueTableResponseBean);
                }
            }

            @Override
            public void getFailure(int resultcode) {
                if (!mView.isInActive()){
                    mView.showPreLoader(false);
                    mView.showError(resultcode);
                }
            }
        });
    }
}
