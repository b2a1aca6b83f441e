/*
 * Lists teams in team_select_row views and lets the user pick one, with a ts value of 5 marking
 * the picked team. The constructor marks the stored favourite team, or the stored champion team in
 * championMode, and remembers its position. Each click on a different row moves the mark and
 * redraws the list. It reports the dropped team through listListener and the new one through
 * itemClickListener. championMode also switches the icon text used for both states.
 */
package com.lorredex.navad.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.TeamResultBean;
import com.lorredex.navad.league.adapter.TeamItemClickListener;
import com.lorredex.navad.register.TeamSelectFragment;
import com.bumptech.glide.Glide;

import java.util.List;

public class TeamListAdapter extends BaseAdapter {
    private final TeamItemClickListener itemClickListener;
    private final List<TeamResultBean> teams;
    private final FragmentActivity activity;
    private final TeamSelectFragment.ListListener listListener;
    private final int favTeamId;
    /**
     * Position of the marked team, or -1 when none; the click handler compares against it to
     * ignore repeat clicks on the same row.
     */
    private int previousPos = -1;
    private boolean championMode;

    public TeamListAdapter(FragmentActivity activity, List<TeamResultBean> teams, TeamItemClickListener itemClickListener, TeamSelectFragment.ListListener listListener, boolean championMode) {
        this.activity = activity;
        this.teams = teams;
        this.itemClickListener = itemClickListener;
        this.listListener = listListener;
        favTeamId = championMode ?
                Preferences.getInstance().getChampTeam() :
                Preferences.getInstance().getFavTeam();
        this.championMode = championMode;
        // Only the first team with a matching id is marked; if none matches, previousPos stays -1
        // and no team is marked.
        int count = 0;
        for (TeamResultBean team : teams) {
            if (team.getId() == favTeamId) {
                team.setTs(5);
                previousPos = count;
                break;
            }
            count++;
        }

    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public TeamResultBean getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View rootView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (rootView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.team_select_row, viewGroup, false);
            holder = new ViewHolder();
            holder.flag = rootView.findViewById(R.id.flag);
            holder.name = rootView.findViewById(R.id.name);
            holder.icon = rootView.findViewById(R.id.star);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        holder.icon.setTag(position);
        final TeamResultBean team = teams.get(position);
        // Every bind sets both the icon and the background, so a recycled view never keeps another
        // team's state.
        if (team.getTs() != 5) {
            holder.icon.setText(championMode ? "M" : "w");
            holder.icon.setTextColor(activity.getResources().getColor(R.color.list_divider));
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        } else {
            holder.icon.setText(championMode ? "Y" : "v");
            holder.icon.setTextColor(activity.getResources().getColor(R.color.light_orange));
            rootView.setBackgroundColor(activity.getResources().getColor(R.color.team_item_bg));
        }
        holder.name.setText(team.getName());
        Glide.with(activity).load(team.getFlag())
                .crossFade()
                .placeholder(R.drawable.unknown_flag)
                .error(R.drawable.unknown_flag)
                .into(holder.flag);

        final ViewHolder finalHolder = holder;
        final View finalRootView = rootView;
        // A new listener is attached on every bind, so it refers to this position and team even
        // when the view is recycled.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old team is cleared and reported first. The new team is then marked, and its
                // row is painted at once without waiting for the redraw. Only after that is
                // itemClickListener told.
                if (previousPos != position) {
                    if (previousPos != -1) {
                        updatePrevious(previousPos);
                    }
                    previousPos = position;
                    getItem(position).setTs(5L);
                    notifyDataSetChanged();
                    finalHolder.icon.setText(championMode ? "Y" : "v");
                    finalHolder.icon.setTextColor(activity.getResources().getColor(R.color.light_orange));
                    finalRootView.setBackgroundColor(activity.getResources().getColor(R.color.team_item_bg));
                    itemClickListener.onItemClick(team);
                }
            }
        });
        return rootView;
    }

    /**
     * Clears the mark on the team at the given position, redraws the list and passes that team to
     * listListener.onClick.
     */
    private void updatePrevious(int previousPos) {
        getItem(previousPos).setTs(0);
        notifyDataSetChanged();
        listListener.onClick(getItem(previousPos));
    }

    private static class ViewHolder {
        private ImageView flag;
        private TextView name;
        private TextView icon;
    }
}
