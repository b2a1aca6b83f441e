package com.lorredex.navad.data.model;

/**
 * The current poll and, when the user has voted in it, that vote.
 */
public class VoteConfig {

    private AppConfig config;
    private VoteData vote;

    public AppConfig getConfig() {
        return config;
    }

    public VoteData getVote() {
        return vote;
    }
}
