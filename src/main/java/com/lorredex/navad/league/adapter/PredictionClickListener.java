package com.lorredex.navad.league.adapter;

import com.lorredex.navad.data.model.Match;

/**
 * Tap on a match row's prediction.
 */
public interface PredictionClickListener {
    void onItemClick(Match match);
}
