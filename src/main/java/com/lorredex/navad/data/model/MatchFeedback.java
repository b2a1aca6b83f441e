package com.lorredex.navad.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Emotion counts of a match, indexed angry, poker, happy, and the user's own feedbacks in the order
 * sent.
 */
public class MatchFeedback implements Serializable {

    private int[] stat;
    private List<Feedback> feedbacks;

    public int[] getStat() {
        return stat;
    }

    public List<Feedback> getFeedbacks() {
        return feedbacks;
    }
}
