package com.lorredex.navad.data.model;

import java.io.Serializable;

/**
 * One emotion the user sent during a match: 0 angry, 1 poker, 2 happy.
 */
public class Feedback implements Serializable {

    private int feel;

    public int getFeel() {
        return feel;
    }
}
