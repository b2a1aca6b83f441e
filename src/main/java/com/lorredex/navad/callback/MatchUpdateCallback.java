package com.lorredex.navad.callback;

/**
 * Told by the prediction sheet when a prediction was saved, and asked to move on to the next
 * match.
 */
public interface MatchUpdateCallback {
    void updateMatch(int matchId, int weekId, int pred1, int pred2);

    void next();
}
