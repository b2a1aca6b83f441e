/*
 * Reports a match's stats together with the match itself and its teams' last results, or a result
 * code on failure.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchStatsResponseBean;

public interface GetMatchStatsCallback {
    void getStatsSuccess(MatchStatsResponseBean statsResponseBean, Match match, LastResults lastResults);

    void getStatsFailure(int resultCode);
}
