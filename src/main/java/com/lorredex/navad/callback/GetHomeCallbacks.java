/*
 * Delivers the home screen data, or a result code on failure.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.home.HomeData;

public interface GetHomeCallbacks {
    void onResponse(HomeData data);

    void onFailure(int resultCode);
}
