/*
 * Shows one row per Week from the given list, reusing row views through a ViewHolder tag. A week
 * ranked 1 shows the icon and draws its texts in one color resource; every other week hides the
 * icon and uses another color. The rank shows as "-" when it is not positive. The week label is
 * looked up in weekLabels by the week's 1-based number.
 */
package com.lorredex.navad.profile.adpter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.data.model.Week;
import com.lorredex.navad.utils.Utils;

import java.util.List;

public class WeekAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Week> weeks;
	private final String[] weekLabels;

	public WeekAdapter(Activity context, List<Week> weeks, String[] weekLabels) {

		this.mContext = context;
		this.weeks = weeks;
		this.weekLabels = weekLabels;
	}

	/**
	 * Returns the same list that getCount and getView read, so any change made through it shows on
	 * the next redraw.
	 */
	public List<Week> getWeeks() {
		return weeks;
	}

	@Override
	public int getCount() {
		return weeks.size();
	}

	@Override
	public Object getItem(int position) {
		return weeks.get(position);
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
			convertView = mInflater.inflate(R.layout.week_row, parent, false);
			mHolder = new ViewHolder();
			mHolder.icon = convertView.findViewById(R.id.icon);
			mHolder.week = convertView.findViewById(R.id.week);
			mHolder.point = convertView.findViewById(R.id.point);
			mHolder.rank = convertView.findViewById(R.id.rank);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Week week = weeks.get(position);

		// Both branches set the icon visibility and all three text colors on every call. A
		// recycled row may still carry the other branch's state.
		if (week.getRank() == 1) {
			mHolder.icon.setVisibility(View.VISIBLE);
			int color = mContext.getResources().getColor(R.color.cup_gold);
			mHolder.point.setTextColor(color);
			mHolder.rank.setTextColor(color);
			mHolder.week.setTextColor(color);
		} else {
			mHolder.icon.setVisibility(View.GONE);
			int color = mContext.getResources().getColor(R.color.chart_title);
			mHolder.point.setTextColor(color);
			mHolder.rank.setTextColor(color);
			mHolder.week.setTextColor(color);
		}
		// Ranks of 0 or below show "-"; positive ranks get separators, as in 1234 to a grouped
		// string.
		mHolder.rank.setText(week.getRank() > 0 ? Utils.addAmountSeparator(week
				.getRank() + "") : "-");
		// Week numbers start at 1, so week 1 reads weekLabels[0]. A week outside 1..weekLabels.length
		// throws ArrayIndexOutOfBoundsException.
		mHolder.week.setText(weekLabels[week.getWeek() - 1]);
		// Points are always shown, even when 0, unlike the leaderboard rows.
		mHolder.point.setText(Utils.addAmountSeparator(week.getPoint() + ""));

		return convertView;
	}

	private static class ViewHolder {
		private TextView icon;
		private TextView point;
		private TextView rank;
		private TextView week;
	}
}
