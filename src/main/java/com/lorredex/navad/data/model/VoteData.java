package com.lorredex.navad.data.model;

import java.io.Serializable;

/**
 * The user's vote in the current poll: the option index, or the predicted goals as "<right><left>".
 */
public class VoteData implements Serializable {

    private String vote;

    public String getVote() {
        return vote;
    }
}
