/*
 * Shows a list of matches in a RecyclerView and tracks which row is being predicted. Each row is
 * bound from a Match: a status code (1, 2, 3 or 4) decides which of the date, live-minute, result,
 * prediction and cup views are shown. Tapping a row's prediction sets the shared
 * predictionPosition. next() then walks forward through later rows and updateItem writes scores
 * into the current row, so callers step through matches one at a time. The other public methods
 * replace, patch, add or remove items in the backing list and notify the RecyclerView.
 */
package com.lorredex.navad.league.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MatchesListAdapter extends RecyclerView.Adapter<MatchesListAdapter.ViewHolder> {

    private static final String TAG = "MatchesListAdapter";

    /**
     * The caller's list is kept by reference, so setList, addItem, removeItem and updateItems
     * change that same list in place.
     */
    private final List<Match> list;
    private final Context context;
    private final MatchClickListener matchClickListener;
    private final PredictionClickListener predictionClickListener;
    /**
     * Built once in the constructor and reused by every holder for the live-match circle border.
     */
    private final AnimationSet animation;

    /**
     * Static, so it is shared by every instance of this adapter, not just this one. It holds the
     * row that updateItem writes to and that next() advances from.
     */
    private static int predictionPosition = 0;
    /**
     * isFirst and firstPosition remember where a run of next() calls began. A prediction click
     * resets them to false and -1.
     */
    private boolean isFirst = false;
    private int firstPosition = -1;


    public MatchesListAdapter(List<Match> itemList
            , Context context
            , MatchClickListener matchClickListener
            , PredictionClickListener predictionClickListener) {
        this.list = itemList;
        this.context = context;
        this.matchClickListener = matchClickListener;
        this.predictionClickListener = predictionClickListener;
        animation = Utils.getFadeInAnimation(context);
    }

    @Override
    public MatchesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.match_list_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Advances predictionPosition by one and returns that row, or null at the last row or when the
     * step would land on firstPosition. On the first call after a reset it records the starting
     * row. Example with 5 items after tapping row 2: the calls return rows 3 and 4, then null
     * because 4 is not below 4. If a row tap later moves predictionPosition to 1, the next call
     * returns null because firstPosition 2 equals 1 + 1.
     */
    public Match next() {

        Match match = null;
        if (predictionPosition < list.size() - 1
                && firstPosition != predictionPosition + 1) {
            if (!isFirst) {
                firstPosition = predictionPosition;
                isFirst = true;
            }
            predictionPosition++;
            match = list.get(predictionPosition);
        }
        return match;
    }

    /**
     * Writes both predicted scores into the row at predictionPosition, so a prediction tap or
     * next() must have set that row first. Only that single row is rebound.
     */
    public void updateItem(int pred1, int pred2) {
        Log.d(TAG, "updateMatch updateItem: predictionPosition: " + predictionPosition);

        int index = predictionPosition;
        list.get(index).setPred1(pred1);
        list.get(index).setPred2(pred2);
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindView(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Empties the backing list before refilling it from the given matches, then redraws every row.
     */
    public void setList(List<Match> matches) {
        list.clear();
        list.addAll(new ArrayList<>(matches));
        notifyDataSetChanged();
    }

    /**
     * Each incoming match replaces the first existing item with the same id and refreshes only
     * that row. Ids that are not already present are ignored, so this never adds rows. The loop
     * breaks right after set(), so the iterator is not advanced once the list has changed.
     */
    public void updateItems(List<Match> updateList) {
        for (Match newMatch : updateList) {
            int index = 0;
            Iterator<Match> it = list.iterator();

            while (it.hasNext()) {
                Match oldMatch = it.next();
                if (newMatch.getId() == oldMatch.getId()) {
                    //update item
                    list.set(index, newMatch);
                    // The index is counted by hand next to the iterator, because Iterator gives no
                    // position.
                    notifyItemChanged(index);
                    break;
                }
                index++;
            }
        }
    }

    public void removeItem(Match item) {
        // remove(Object) finds the item through equals. The adapter is notified only when
        // something was actually removed.
        boolean removed = list.remove(item);
        if (removed) {
            notifyDataSetChanged();
        }
    }

    public void addItem(Match item) {
        // Appends at the end and redraws all rows instead of notifying a single insert.
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views, looked up once in the constructor so that binding does no further
     * view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final TextView date;
        private final TextView circle;
        private final TextView circleBorder;
        private final TextView team1Name;
        private final TextView team2Name;
        private final ImageView team1Image;
        private final ImageView team2Image;
        private final TextView result;
        private final TextView prediction;
        private final TextView predictionStat;
        private final TextView level1Ball;
        private final TextView level2Ball;
        private final TextView level3Ball;
        private final TextView level4Ball;
        private final TextView matchId;
        private final LinearLayout cups;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            date = view.findViewById(R.id.date);
            circle = view.findViewById(R.id.circle);
            circleBorder = view.findViewById(R.id.circle_border);
            team1Name = view.findViewById(R.id.team1);
            team2Name = view.findViewById(R.id.team2);
            team1Image = view.findViewById(R.id.team1Image);
            team2Image = view.findViewById(R.id.team2Image);
            result = view.findViewById(R.id.result);
            prediction = view.findViewById(R.id.prediction);
            predictionStat = view.findViewById(R.id.predictionStat);
            level1Ball = view.findViewById(R.id.ball1);
            level2Ball = view.findViewById(R.id.ball2);
            level3Ball = view.findViewById(R.id.ball3);
            level4Ball = view.findViewById(R.id.ball4);
            matchId = view.findViewById(R.id.match_id);
            cups = view.findViewById(R.id.cups);
        }

        /**
         * Rows are recycled, so every bind sets text, colours and visibility again from this
         * match. Shared settings come first, then the status branch overrides them.
         */
        void bindView(final Match match, final int position) {

            Log.d(TAG, "bindView: point: " + match.getPoint());
            team1Name.setText(match.getTeam1Name());
            team2Name.setText(match.getTeam2Name());

            team1Name.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
            team2Name.setTypeface(NavadApplication.getInstance().getMediumTypeFace());

            Glide.with(context)
                    .load(match.getTeam1Flag())
                    .crossFade()
                    .error(R.drawable.unknown_flag)
                    .placeholder(R.drawable.unknown_flag)
                    .into(team1Image);

            Glide.with(context)
                    .load(match.getTeam2Flag())
                    .crossFade()
                    .error(R.drawable.unknown_flag)
                    .placeholder(R.drawable.unknown_flag)
                    .into(team2Image);

            // In league mode the id label is hidden. Otherwise it shows the match id.
            if (Preferences.getInstance().isLeagueMode()) {
                matchId.setVisibility(View.GONE);
            } else {
                matchId.setText(String.valueOf(match.getId()));
            }

            // Resets the result colours to their defaults, because a recycled row may still carry
            // the status 2 colours.
            result.setBackgroundColor(context.getResources().getColor(R.color.white));
            result.setTextColor(context.getResources().getColor(R.color.barcode_no));

            // The second team's value is passed first, for both result and prediction.
            // getFormatting shows -1 as "-".
            result.setText(String.format(context.getString(R.string.result_holder)
                    , getFormatting(match.getScore2())
                    , getFormatting(match.getScore1())));

            prediction.setText(String.format(context.getString(R.string.prediction_holder)
                    , getFormatting(match.getPred2())
                    , getFormatting(match.getPred1())));

            // A prediction tap only counts for status 1 or 4. It makes this row the current one
            // and clears the next() start marker before the listener is told.
            prediction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (match.getStatus() == 1 || match.getStatus() == 4) {
                        predictionPosition = position;
                        isFirst = false;
                        firstPosition = -1;
                        predictionClickListener.onItemClick(match);
                    }
                }
            });
            // Reset on each bind so a recycled row does not keep an old background.
            view.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));

            // Status 1 shows the date and the kick-off time, and hides the result, cups and live
            // circle.
            if (match.getStatus() == 1) {

                date.setTypeface(NavadApplication.getInstance().getLightTypeFace());
                date.setText(PersianReshape.reshape(match.getDate()));
                date.setTextColor(context.getResources().getColor(R.color.date_match_detail));
                date.setVisibility(View.VISIBLE);

                // Only the reshaped time sits in an orange font span. The text is passed through
                // Html.fromHtml.
                String timeHtml = "</font> <font color=#FFA800>"
                        + PersianReshape.reshape(match.getTime())
                        + "</font><font color=#8A8A8A> ";

                predictionStat.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
                predictionStat.setText(Html.fromHtml(timeHtml));
                predictionStat.setVisibility(View.VISIBLE);

                // If either team status is -1, the prediction gets the finished_game colour
                // instead of category_txt.
                boolean teamStatus = !(match.getTeam1Status() == -1 || match.getTeam2Status() == -1);

                prediction.setBackgroundColor(context.getResources().getColor(
                        teamStatus ? R.color.category_txt : R.color.finished_game));

                result.setVisibility(View.GONE);
                cups.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                circleBorder.setVisibility(View.GONE);
            } else if (match.getStatus() == 2) {

                // Status 2 shows live text in result_color, a white-on-coloured result and a
                // prediction in finished_game colour.
                date.setTextColor(context.getResources().getColor(R.color.result_color));

                // Any minute other than 0 or -1 shows "minute N" and starts the fade animation on
                // the circle border. -1 means half time, and 0 falls back to the in-progress text.
                // Example: 37 gives the minute string followed by " 37".
                if (match.getMinutes() != 0 && match.getMinutes() != -1) {
                    date.setText(context.getString(R.string.minute) + " " + match.getMinutes());
                    circle.setVisibility(View.VISIBLE);
                    circleBorder.setVisibility(View.VISIBLE);
                    circleBorder.startAnimation(animation);
                    date.setVisibility(View.VISIBLE);
                } else if (match.getMinutes() == -1) {
                    date.setText(context.getString(R.string.half_time));
                    date.setVisibility(View.VISIBLE);
                    circle.setVisibility(View.GONE);
                    circleBorder.setVisibility(View.GONE);
                } else {
                    date.setText(context.getString(R.string.match_inprogress));
                    date.setVisibility(View.VISIBLE);
                    circle.setVisibility(View.GONE);
                    circleBorder.setVisibility(View.GONE);
                }
                predictionStat.setVisibility(View.GONE);

                result.setBackgroundColor(context.getResources().getColor(R.color.result_color));
                result.setTextColor(context.getResources().getColor(R.color.white));

                result.setVisibility(View.VISIBLE);
                cups.setVisibility(View.GONE);

                prediction.setBackgroundColor(context.getResources().getColor(R.color.finished_game));

            } else if (match.getStatus() == 4) {

                // Status 4 shows the delayed text when the week equals vweek or vweek is -1.
                // Otherwise it shows the date, an Arabic comma and the time.
                if (match.getWeek() == match.getVweek() || match.getVweek() == -1) {
                    date.setText(context.getString(R.string.match_delayed));
                    date.setTextColor(context.getResources().getColor(R.color.orange_new));
                } else {
                    date.setText(PersianReshape.reshape(match.getDate()
                            + "،" + " "
                            + match.getTime()));
                    date.setTextColor(context.getResources().getColor(R.color.date_match_detail));
                }
                date.setVisibility(View.VISIBLE);

                predictionStat.setVisibility(View.GONE);

                result.setVisibility(View.GONE);
                cups.setVisibility(View.GONE);
                circle.setVisibility(View.GONE);
                circleBorder.setVisibility(View.GONE);
            } else if (match.getStatus() == 3) {

                // Status 3 always shows the result. The date is hidden only when the cups are
                // shown.
                result.setVisibility(View.VISIBLE);

                predictionStat.setVisibility(View.GONE);
                prediction.setBackgroundColor(context.getResources().getColor(R.color.finished_game));

                circle.setVisibility(View.GONE);
                circleBorder.setVisibility(View.GONE);

                // Both predictions must be above -1, meaning a prediction exists. Without one the
                // cups row is hidden.
                if (match.getPred1() > -1 && match.getPred2() > -1) {

                    date.setVisibility(View.GONE);
                    cups.setVisibility(View.VISIBLE);

                    // The number of orange balls is 5 minus the level: level 1 lights all four
                    // balls and level 4 lights only the first. Utils.setUpHelpDialog gets the
                    // level, the cups view and the match points.
                    switch (match.getLevel()) {
                        case 1:
                            level1Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level2Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level3Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level4Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            Utils.setUpHelpDialog(context, 1, cups, match.getPoint());
                            break;
                        case 2:
                            level1Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level2Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level3Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level4Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            Utils.setUpHelpDialog(context, 2, cups, match.getPoint());
                            break;
                        case 3:
                            level1Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level2Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level3Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            level4Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            Utils.setUpHelpDialog(context, 3, cups, match.getPoint());

                            break;
                        case 4:
                            level1Ball.setTextColor(context.getResources().getColor(R.color.orange_bg));
                            level2Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            level3Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            level4Ball.setTextColor(context.getResources().getColor(R.color.ball_inactive));
                            Utils.setUpHelpDialog(context, 4, cups, match.getPoint());
                            break;
                        case 5:
                            // Level 5 hides the cups even though a prediction exists.
                            cups.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else {
                    cups.setVisibility(View.GONE);
                }
            }

            // A row tap also sets predictionPosition but leaves isFirst and firstPosition as they
            // were. A later next() therefore still measures against the earlier starting row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    predictionPosition = position;
                    matchClickListener.onItemClick(match);
                }
            });
        }


        /**
         * Turns -1 into "-" and prints any other value in decimal. For example, 3 becomes "3".
         */
        private String getFormatting(int data) {
            return data == -1 ? "-" : "" + data;
        }
    }
}
