package com.lorredex.navad.callback;

/**
 * Success carries the number of users who picked the team as champion.
 */
public interface SetChampionCallback {
    void onResponse(int fanCount);

    void onFailure(int resultCode);
}
