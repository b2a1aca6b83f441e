/*
 * Binds poll result options to poll_result_row views, each showing the label, the vote count and a
 * percentage, with a background bar sized to that share. The total used for the shares comes from
 * the caller and is not recomputed from the list. Fonts are set once when a row is inflated and
 * stay with the view when it is recycled.
 */
package com.lorredex.navad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.data.model.PollItemBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.utils.PersianReshape;

import java.util.ArrayList;

public class ResultAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<PollItemBean> pollResultBeans;
    private final String from;
    /**
     * Divisor for every row's share; only each option's getCount, not any online count, is divided
     * by it.
     */
    private int sum;

    public ResultAdapter(Activity mContext, ArrayList<PollItemBean> pollResultBeans, int sum, String from) {
        this.mContext = mContext;
        this.pollResultBeans = pollResultBeans;
        this.sum = sum;
        this.from = from;
    }

    @Override
    public int getCount() {
        return pollResultBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return pollResultBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        ViewHolder holder;
        if (rootView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = mInflater.inflate(R.layout.poll_result_row, parent, false);
            holder = new ViewHolder();

            holder.desc = rootView.findViewById(R.id.desc);

            holder.count = rootView.findViewById(R.id.count);
            holder.percent = rootView.findViewById(R.id.percent);
            holder.background = rootView.findViewById(R.id.poll_result_background);

            holder.desc.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
            // Marks the label selected, the state a TextView needs before marquee ellipsizing will
            // scroll.
            holder.desc.setSelected(true);
            holder.count.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
            holder.percent.setTypeface(NavadApplication.getInstance().getNormalTypeFace());

            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        PollItemBean pollResultBean = pollResultBeans.get(position);
        String description = getDescriptionMode(pollResultBean);
        description = pollResultBean.getLabel();
        holder.desc.setText(PersianReshape.reshape(description));
        String counts = gen.amountFormater("" + pollResultBean.getCount());
        // A zero count shows empty text instead of 0.
        holder.count.setText(pollResultBean.getCount() > 0 ? PersianReshape.reshape(counts) : "");
        float percent = ((float) pollResultBean.getCount() / sum);
        // Rounded up: 1 vote of 3 gives 33.3 and is shown as 34%, and any nonzero share shows at
        // least 1%.
        int percentInt = (int) Math.ceil(percent * 100);
        holder.percent.setText(percentInt + "%");
        float backWidth = gen.getScreenSize().width;
        ViewGroup.LayoutParams lp = holder.background.getLayoutParams();
        // The bar spans that share of the full screen width, not of the row: a 0.5 share on a
        // 1080-pixel screen is 540 pixels wide.
        lp.width = (int) (backWidth * percent);
        holder.background.setLayoutParams(lp);
        return rootView;
    }


    /**
     * Returns "details" when from equals "datails" ignoring case, otherwise "poll" for an empty
     * flag and "prediction" for any other flag. Outside that first case the flag must be non-null,
     * since equals is called on it.
     */
    private String getDescriptionMode(PollItemBean pollResultBean) {
        return "datails".equalsIgnoreCase(from) ? "details" : pollResultBean.getFlag().equals("") ? "poll" : "prediction";
    }

    /**
     * Builds wrap_content parameters. On API 17 and above they are aligned to the parent's end and
     * right edge with a 15-pixel end margin; ALIGN_PARENT_END and setMarginEnd only exist from
     * that level. Older devices get plain wrap_content.
     */
    private void setdescriptionLayout(ViewHolder holder) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.setMarginEnd(15);
        }

        holder.desc.setLayoutParams(layoutParams);
    }


    private static class ViewHolder {
        private TextView desc, count, percent;
        private RelativeLayout background;
    }

}
