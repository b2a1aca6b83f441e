/*
 * Feeds a list view from a list of Leader rows, inflating winner_row only when no view is recycled
 * and keeping its two text views in a ViewHolder stored as the view's tag. The list is held as
 * given, not copied, so later changes to it reach getCount and getView directly.
 */
package com.lorredex.navad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.Leader;

import java.util.List;

/**
 * Rows of a poll's winners: the name (the mobile number when there is no name) and the mobile
 * number, which starting with "98" is shown in local form ("989121234567" as "09121234567").
 */
public class WinnerAdapter extends BaseAdapter {
    private final Activity mContext;
    private final List<Leader> winners;

    /**
     * winners must not be null, since getCount calls size on it.
     */
    public WinnerAdapter(Activity mContext, List<Leader> winners) {
        this.mContext = mContext;
        this.winners = winners;
    }

    @Override
    public int getCount() {
        return winners.size();
    }

    @Override
    public Object getItem(int i) {
        return winners.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its typefaces once here; a recycled row keeps them, so only the texts are
        // set on each bind.
        if (rootView == null) {
            rootView = mContext.getLayoutInflater().inflate(R.layout.winner_row, parent, false);
            holder = new ViewHolder();
            holder.name = rootView.findViewById(R.id.name);
            holder.mobile = rootView.findViewById(R.id.mobile);
            holder.name.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
            holder.mobile.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        Leader winner = winners.get(position);
        // A null mobile becomes empty, so neither the prefix check nor the name fallback sees
        // null. A number without the prefix is shown unchanged, e.g. "09121234567" stays as it is.
        String mobile = winner.getMobile() == null ? "" : winner.getMobile();
        if (mobile.startsWith("98")) {
            mobile = "0".concat(mobile.substring(2));
        }
        // With no name, the row shows the mobile twice, once in each view.
        holder.name.setText(TextUtils.isEmpty(winner.getName()) ? mobile : winner.getName());
        holder.mobile.setText(mobile);
        return rootView;
    }

    private static class ViewHolder {
        private TextView name;
        private TextView mobile;
    }
}
