/*
 * Binds league standings rows to league_table_row views: played, wins, draws, losses, goal
 * difference, points and rank. Each row also gets a colored strip for the top and bottom zones, a
 * star for the favourite team, a cup for the champion, a flag image loaded with Glide and, for one
 * row, a highlighted background. The constructor reads the favourite team, the champion team,
 * league mode and network state once, so later changes to them show only in a new adapter. getView
 * combines these snapshots with the zone sizes and the row number passed in.
 */
package com.lorredex.navad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class StandingTableAdapter extends BaseAdapter {
    private Activity mContext;
    private List<TableResultBean> tableResultBeen;
    private int favTeam;
    /**
     * List size at construction; the bottom-zone check in getView uses it, so it must match the
     * list while the adapter is in use.
     */
    private int total;
    private boolean leagueMode;
    private int champId;
    /**
     * Number of rows at the bottom that get the red strip.
     */
    private int lastDown;
    /**
     * Number of rows at the top that get the green strip.
     */
    private int firstTop;

    /**
     * 1-based row number to highlight. Since getView compares against index - 1, a value of 0 (as
     * TableAdapter passes) matches no position.
     */
    private int index;
    private boolean isOnline = false;

    public StandingTableAdapter(Activity mContext, List<TableResultBean> tableResultBeen, int firstTop, int lastDown, int resultThisWeek) {
        this.mContext = mContext;
        this.tableResultBeen = tableResultBeen;
        total = tableResultBeen.size();
        favTeam = Preferences.getInstance().getFavTeam();
        this.firstTop = firstTop;
        this.lastDown = lastDown;
        index = resultThisWeek;
        isOnline = Utils.isNetworkAvailable(mContext);
        leagueMode = Preferences.getInstance().isLeagueMode();
        champId = Preferences.getInstance().getChampTeam();
    }

    @Override
    public int getCount() {
        return tableResultBeen.size();
    }

    @Override
    public Object getItem(int i) {
        return tableResultBeen.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are team ids, so they follow the team rather than its position.
        return tableResultBeen.get(i).getTeamId();
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        ViewHolder holder;
        if (rootView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.league_table_row, parent, false);
            holder = new ViewHolder();

            holder.teamName = rootView.findViewById(R.id.team_name);
            holder.matches = rootView.findViewById(R.id.matches);
            holder.win = rootView.findViewById(R.id.win);
            holder.draw = rootView.findViewById(R.id.draw);
            holder.lost = rootView.findViewById(R.id.lost);
            holder.diff = rootView.findViewById(R.id.diff);
            holder.point = rootView.findViewById(R.id.point);
            holder.position = rootView.findViewById(R.id.position);
            holder.star = rootView.findViewById(R.id.star);
            holder.cup = rootView.findViewById(R.id.cup);
            holder.background = rootView.findViewById(R.id.background);
            holder.teamImage = rootView.findViewById(R.id.teamImage);
            holder.position.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
            holder.color = rootView.findViewById(R.id.color);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        TableResultBean row = (TableResultBean) getItem(position);
        holder.teamName.setText(String.valueOf(row.getTeamName()));
        holder.matches.setText(String.valueOf(row.getPlayed()));
        holder.win.setText(String.valueOf(row.getWins()));
        holder.draw.setText(String.valueOf(row.getDraws()));
        holder.lost.setText(String.valueOf(row.getLosts()));
        holder.diff.setText(String.valueOf(row.getGoalsFor() - row.getGoalsAgainst()));
        holder.point.setText(String.valueOf(row.getPoints()));
        // The rank comes from the list position, so the list must already be in standing order.
        holder.position.setText(String.valueOf(position + 1));
        // A champion id of 0 or less means there is none; for the champion, the rank text is
        // replaced by the cup. Outside league mode the rank is hidden for all other rows.
        if (champId > 0 && champId == row.getTeamId()) {
            holder.cup.setVisibility(View.VISIBLE);
            holder.position.setVisibility(View.GONE);
        } else {
            holder.cup.setVisibility(View.GONE);
            holder.position.setVisibility(leagueMode ? View.VISIBLE : View.GONE);
        }
        holder.color.setVisibility(View.VISIBLE);
        // Example with 16 teams, firstTop 2 and lastDown 3: positions 0–1 get green, 13–15 get red
        // and the rest get no strip. If the zones overlap, green wins because it is checked first.
        if (position < firstTop) {
            holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.green_row));
        } else if (position <= total - 1 && position >= total - lastDown) {
            holder.color.setBackgroundColor(mContext.getResources().getColor(R.color.red_light));
        } else {
            holder.color.setVisibility(View.GONE);
        }

        if (favTeam == row.getTeamId()) {
            holder.star.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the star's space in the row.
            holder.star.setVisibility(View.INVISIBLE);
        }

        Glide.with(mContext).load(row.getTeamFlag())
                .crossFade()
                .error(R.drawable.unknown_flag)
                .placeholder(R.drawable.unknown_flag)
                .into(holder.teamImage);

        // Temporary rows get the live background only if the device was online when the adapter
        // was built; the row at index - 1 also runs Utils.getAlphaAnimation.
        if (row.isTemporary() && isOnline) {
            holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.live_row_bg));
            if (index - 1 == position) {
                holder.background.startAnimation(Utils.getAlphaAnimation(1500, 0.3f, 0.05f));
            }
        } else {
            // White is set first on every bind so a recycled view drops any color left from its
            // previous row.
            holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            if (index - 1 == position) {
                String mainColor = Preferences.getInstance().getMainColor();

                // The highlight color is derived from the saved main color by
                // Utils.createNewColor, or is lost_favteam_star when no main color is saved.
                holder.background.setBackgroundColor(!mainColor.isEmpty() ? Color.parseColor(Utils.createNewColor(mainColor, 2)) : mContext.getResources().getColor(R.color.lost_favteam_star));
                holder.background.startAnimation(Utils.getAlphaAnimation(1500, 0.3f, 0.05f));
            }
        }
        return rootView;
    }


    private class ViewHolder {
        private TextView teamName, matches, win, draw, lost, diff, point, position, star, cup;
        private LinearLayout background;
        private ImageView teamImage;
        private View color;
    }


}
