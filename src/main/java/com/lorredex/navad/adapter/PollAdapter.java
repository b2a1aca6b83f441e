/*
 * Binds poll options to poll_row views for a ListView. The constructor fixes the numbering base
 * and the vote total once, and getView reads both for every row. selectItem marks one option and
 * redraws the list through notifyDataSetChanged. When from is "previous" (in any case), each row
 * also shows a tinted bar sized to its share of all votes, plus a percentage, a count and a tick
 * for the option named by lastResult. Otherwise only the numbered label and its radio button are
 * bound.
 */
package com.lorredex.navad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.NavadIcon;

import java.util.ArrayList;

public class PollAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<PollItemBean> pollBeans;
    /**
     * True when the first option's index is 0; getView then adds 1 to every index so the labels
     * start at "1.".
     */
    private boolean indexFromZero = false;
    /**
     * Total of getCount plus getOnlineCount over all options. It is computed once in the
     * constructor and does not follow later changes to the list.
     */
    private int sum = 0;
    private final String from;
    /**
     * Option number read with Integer.valueOf in getView; when from is "previous" it must be null
     * or a string that parses as an integer.
     */
    private String lastResult;


    public PollAdapter(Activity mContext, ArrayList<PollItemBean> pollBeans, String from, String lastResult) {
        this.mContext = mContext;
        this.pollBeans = pollBeans;
        this.from = from;
        this.lastResult = lastResult;

        // With an empty list, numbering is left as given and sum stays 0.
        if (pollBeans.size() > 0) {
            indexFromZero = pollBeans.get(0).getIndex() == 0;
            for (PollItemBean item : pollBeans) {
                sum += item.getCount() + item.getOnlineCount();
            }
        }
    }

    public ArrayList<PollItemBean> getPollBeans() {
        return pollBeans;
    }

    @Override
    public int getCount() {
        return pollBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return pollBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (rootView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.poll_row, parent, false);

            holder.desc = rootView.findViewById(R.id.desc);
            holder.percent = rootView.findViewById(R.id.percent);
            holder.count = rootView.findViewById(R.id.count);
            holder.radioButton = rootView.findViewById(R.id.checkBox);
            holder.tickSign = rootView.findViewById(R.id.tickSign);
            holder.backColor = rootView.findViewById(R.id.background_color);

            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        PollItemBean pollBean = pollBeans.get(position);
        // Example: indexes 0, 1, 2 show as "1. ", "2. ", "3. ", while indexes 1, 2, 3 are shown
        // unchanged.
        String desc = (indexFromZero ? (pollBean.getIndex() + 1) : pollBean.getIndex()) + ". " + pollBean.getLabel();
        holder.desc.setTypeface(NavadApplication.getInstance().getLightTypeFace());
        holder.desc.setText(PersianReshape.reshape(desc));
        // The checked state is set in both directions because the row view may be recycled from
        // another option.
        if (pollBean.isSelected()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        if ("previous".equalsIgnoreCase(from)) {
            holder.radioButton.setVisibility(View.GONE);
            holder.backColor.setVisibility(View.VISIBLE);
            // lastResult is matched to a position as is when there are exactly 10 options, and
            // minus one otherwise: lastResult "3" ticks position 3 in a ten-option poll but
            // position 2 in a four-option one.
            if (lastResult != null && position == (pollBeans.size() == 10 ? Integer.valueOf(lastResult) : (Integer.valueOf(lastResult) - 1))) {
                holder.tickSign.setVisibility(View.VISIBLE);
            } else {
                holder.tickSign.setVisibility(View.GONE);
            }

            // Only seven-character colors of the form #RRGGBB are used; "#33" replaces the leading
            // # to add an alpha byte, giving a translucent version of the same color. Other
            // lengths leave whatever background the recycled view already had.
            if (!TextUtils.isEmpty(pollBean.getColor()) && pollBean.getColor().length() == 7) {
                String colorHex = pollBean.getColor();
                colorHex = "#33" + colorHex.substring(1);
                holder.backColor.setBackgroundColor(Color.parseColor(colorHex));
            }
            int totalCount = pollBean.getCount() + pollBean.getOnlineCount();
            // The fraction of the constructor's sum, which adds getOnlineCount as the row total does.
            float percent = (float) totalCount / sum;
            float backWidth = gen.getScreenSize().width;
            ViewGroup.LayoutParams lp = holder.backColor.getLayoutParams();
            // Example: 30 votes out of 120 give 0.25, so on a 1080-pixel-wide screen the bar is
            // 270 pixels wide and the text reads 25٪.
            lp.width = (int) (backWidth * percent);
            holder.backColor.setLayoutParams(lp);

            holder.percent.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
            holder.percent.setText(Math.round(percent * 100) +"٪");
            holder.count.setText(Utils.addAmountSeparator("" + totalCount));
        }
        return rootView;
    }


    /**
     * Matches by getIndex rather than by object identity, so every option with that index is
     * selected and all others are cleared; the refresh lets getView update each radio button.
     */
    public void selectItem(PollItemBean itemBean) {
        for (PollItemBean item : pollBeans) {
            if (item.getIndex() == itemBean.getIndex()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }


    private static class ViewHolder {
        private TextView desc, percent, count;
        private NavadIcon tickSign;
        private RadioButton radioButton;
        private RelativeLayout backColor;
    }

}
