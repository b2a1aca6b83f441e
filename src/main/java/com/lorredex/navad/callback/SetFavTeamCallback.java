package com.lorredex.navad.callback;

/**
 * Success carries the team's fan count after the change.
 */
public interface SetFavTeamCallback {
    void onResponse(int fanCount);

    void onFailure(int resultCode);
}
