/*
 * Callback that reports which team row the user tapped.
 */
package com.lorredex.navad.league.adapter;

import com.lorredex.navad.data.model.TeamResultBean;

public interface TeamItemClickListener {
    void onItemClick(TeamResultBean team);
}
