/*
 * Reports a loaded league table, or the result code when loading fails.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.LeagueTableResponseBean;

public interface GetLeagueTableCallback {
    void getSuccess(LeagueTableResponseBean leagueTableResponseBean);

    void getFailure(int resultCode);
}
