/*
 * Shows one standings table per group. Each list row inflates fragment_standing, which holds a
 * nested ListView, gives that ListView a new StandingTableAdapter over the group's teams, and
 * fixes its height so every team shows without scrolling inside the outer list. Position i maps to
 * the group map.get(keys[i]).
 */
package com.lorredex.navad.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.widget.CustomTextView;

import java.util.List;
import java.util.Map;

public class TableAdapter extends BaseAdapter {
    private Activity mContext;
    private Map<Integer, List<TableResultBean>> map;
    /**
     * Must contain every map key and have at least map.size() entries, because getCount uses the
     * map size while getItem and getItemId index this array.
     */
    private int[] keys;
    private boolean leagueMode;
    private int top;
    private int bottom;

    public TableAdapter(Activity mContext, Map<Integer, List<TableResultBean>> map, int[] keys, int top, int bottom) {
        this.mContext = mContext;
        this.map = map;
        this.keys = keys;
        this.top = top;
        this.bottom = bottom;
        leagueMode = Preferences.getInstance().isLeagueMode();
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int i) {
        return map.get(keys[i]);
    }

    @Override
    public long getItemId(int i) {
        return keys[i];
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        ViewHolder holder;

        if (rootView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.fragment_standing, parent, false);
            holder = new ViewHolder();
            holder.table = rootView.findViewById(R.id.standing_table);
            holder.headerTitle = rootView.findViewById(R.id.header_title);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        // A new StandingTableAdapter is made on every bind, with resultThisWeek 0 so that no row
        // is highlighted.
        StandingTableAdapter standingTableAdapter = new StandingTableAdapter(mContext, (List<TableResultBean>) getItem(position), top, bottom, 0);

        int numberOfItems = ((List<TableResultBean>) getItem(position)).size();

        // Get a layout parameters for our list view
        ViewGroup.LayoutParams params = holder.table.getLayoutParams();

        // Height of a list view item in pixels
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // 47 dp per row and 0.1 dp per divider, converted to pixels. Example: density 2 with 6
        // teams gives 94 px per row and (int) 0.2 = 0 px per divider, so the table is 564 px tall.
        int pixels = (int) (47 * scale);
        int dps = (int) (0.1 * scale);
        // Set list view height depending on number of items
        params.height = numberOfItems * pixels + (numberOfItems - 1) * dps;

        // Set the layout parameters with a fixed height
        holder.table.setLayoutParams(params);

        holder.table.setAdapter(standingTableAdapter);
        // Group headers are set only outside league mode; the key cast to a char names the group,
        // so key 65 shows "A".
        if (!leagueMode)
            holder.headerTitle.setText(mContext.getString(R.string.group)
                    .concat(" ")
                    .concat(Character.toString((char) keys[position])));

        return rootView;
    }


    private static class ViewHolder {
        private ListView table;
        private CustomTextView headerTitle;
    }


}
