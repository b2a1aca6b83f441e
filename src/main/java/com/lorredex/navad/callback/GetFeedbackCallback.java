/*
 * Delivers a match's feedback stats, or a result code on failure.
 */
package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.MatchFeedback;

public interface GetFeedbackCallback {
    void onResponse(MatchFeedback matchFeedback);

    void onFailure(int resultCode);
}
