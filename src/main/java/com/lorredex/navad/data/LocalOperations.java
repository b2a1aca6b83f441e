package com.lorredex.navad.data;

/**
 * Counts read from the local database.
 */
public interface LocalOperations {
    /**
     * Matches of the current user that count as predictions (level other than 5).
     */
    int getUserPredictionCount();

    int getMatchesCount();
}
