package com.lorredex.navad.data.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * Everything the home tab shows. color holds "#RRGGBB" values: [0] card, [1] main, [2] second.
 * live is a stream URL, empty when nothing is live.
 */
public class HomeData implements Serializable {

    private List<String> color;
    private Tournament tournament;
    private List<Slide> slider;
    private Vote voting;
    private String live;
    private int voteCount;

    public List<String> getColor() {
        return color;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public List<Slide> getSlider() {
        return slider;
    }

    public Vote getVoting() {
        return voting;
    }

    public String getLive() {
        return live;
    }

    public int getVoteCount() {
        return voteCount;
    }
}
