/*
 * Builds the leaderboard list from a LeaderBoard in three sections: the top ranks, then one blank
 * separator row, then the user's own ranks, which the constructor sorts once. getCount, getItem
 * and getView all use the same split of positions, so a change to one must be made in all three.
 * getView reuses row views through a ViewHolder tag. It picks a background from the row's owner
 * and list position, and fills name, rank and points.
 */
package com.lorredex.navad.profile.adpter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.Leader;
import com.lorredex.navad.data.model.LeaderBoard;
import com.lorredex.navad.utils.Utils;

import java.util.Collections;

public class LeaderAdapter extends BaseAdapter {
	private final FragmentActivity mContext;
	private final LeaderBoard data;

	public LeaderAdapter(FragmentActivity context, LeaderBoard data) {
		// Sorts the own-ranks list by Leader's natural ordering before any row is built. Positions
		// in getItem and getView rely on this order.
		Collections.sort(data.getMyRanks());
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {

		// The extra 1 is the separator row. For example, 10 top ranks and 2 own ranks give 13
		// rows: position 10 is the separator, and positions 11 and 12 read own ranks 0 and 1.
		return data.getTopRanks().size() + data.getMyRanks().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Leader row;
		if (position < data.getTopRanks().size()) {
			row = data.getTopRanks().get(position);
		} else if (position == data.getTopRanks().size()) {
			// The separator is a fresh Leader, so it shows whatever that object's defaults are.
			// Zero rank and points render as empty text below.
			row = new Leader();
		} else {
			row = data.getMyRanks().get(
					position - (data.getTopRanks().size() + 1));
		}
		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.leader_row, parent, false);
			mHolder = new ViewHolder();
			mHolder.name = convertView.findViewById(R.id.name);
			mHolder.point = convertView.findViewById(R.id.point);
			mHolder.rank = convertView.findViewById(R.id.rank);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		Leader leader;
		// This must match the split in getItem, or the shown row and the returned item would
		// disagree.
		if (position < data.getTopRanks().size()) {
			leader = data.getTopRanks().get(position);
		} else if (position == data.getTopRanks().size()) {
			leader = new Leader();
		} else {
			leader = data.getMyRanks().get(
					position - (data.getTopRanks().size() + 1));
		}

		// Checked first, so the user's own row keeps its own color even at positions 0 to 2.
		// Positions here are list indexes, not rank values.
		if (leader.isMe()) {
			convertView.setBackgroundColor(Color.parseColor("#B8E8CD"));
		} else if (position == 0) {
			convertView.setBackgroundColor(Color.parseColor("#FFDCA4"));
		} else if (position == 1) {
			convertView.setBackgroundColor(Color.parseColor("#FFEFD5"));
		} else if (position == 2) {
			convertView.setBackgroundColor(Color.parseColor("#FFF9EF"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
		mHolder.rank.setTypeface(NavadApplication.getInstance()
				.getMediumTypeFace());
		mHolder.name.setTypeface(NavadApplication.getInstance()
				.getMediumTypeFace());
		// Falls back to the mobile number when the name is null or empty.
		mHolder.name.setText(TextUtils.isEmpty(leader.getName()) ? leader
				.getMobile() : leader.getName());

		// A rank or points value of 0 is shown as empty text instead of "0".
		mHolder.rank.setText(Utils.addAmountSeparator(leader.getRank() == 0 ? ""
				: leader.getRank() + ""));
		mHolder.point.setText(Utils
				.addAmountSeparator(leader.getPoints() == 0 ? "" : leader
						.getPoints() + ""));

		return convertView;
	}

	private static class ViewHolder {
		private TextView name;
		private TextView point;
		private TextView rank;
	}
}
