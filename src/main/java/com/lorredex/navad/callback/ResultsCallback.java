/*
 * Delivers a LastResults on success, or a result code on failure.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.LastResults;

public interface ResultsCallback {
    void onResultsSuccess(LastResults lastResults);

    void onResultsFailure(int resultCode);
}
