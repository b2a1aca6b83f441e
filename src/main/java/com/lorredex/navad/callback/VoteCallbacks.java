package com.lorredex.navad.callback;

import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.data.model.VoteResponseBean;

/**
 * Outcome of a poll vote or a match prediction. Failure codes: 100 poll closed, 200 duplicate
 * vote, 300 too late, 400 refused, 500 no or unreadable reply.
 */
public interface VoteCallbacks {
    void voteSuccess(PollItemBean itemBean, String result, VoteResponseBean voteResponseBean);

    void voteFailure(int resultCode);
}
