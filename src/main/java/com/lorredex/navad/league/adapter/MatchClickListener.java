package com.lorredex.navad.league.adapter;

import com.lorredex.navad.data.model.Match;

/**
 * Tap on a match row.
 */
public interface MatchClickListener {
    void onItemClick(Match match);
}
