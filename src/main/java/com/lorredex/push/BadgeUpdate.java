package com.lorredex.push;

/**
 * The app's new badge count, posted whenever it changes.
 */
public final class BadgeUpdate {
    private final int badge;

    public BadgeUpdate(int badge) {
        this.badge = badge;
    }

    public int getBadge() {
        return badge;
    }
}
