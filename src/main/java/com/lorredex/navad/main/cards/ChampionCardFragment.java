/*
 * Renders a champion-team card inside the CardView supplied by BaseFragment, and picks its look
 * from an integer champion state kept in Preferences. States 0, 1, 2 and -1 each set visibility,
 * colours and backgrounds. States 1 and 2 also fill a results row through showMatchResults, using
 * the TeamResults passed in the fragment arguments under "champResults". Tapping the select button
 * opens RegisterActivity for a result. When it returns RESULT_OK, the card is redrawn for the
 * state carried under CHAMPION_STATE.
 */
package com.lorredex.navad.main.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.Result;
import com.lorredex.navad.data.model.TeamResults;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomButton;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.navad.widget.NavadIcon;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class ChampionCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This is the extra key read from the result Intent in onActivityResult; if the extra is
     * missing, the state falls back to 0.
     */
    public static final String CHAMPION_STATE = "champ_state";
    /**
     * startActivityForResult and onActivityResult both use this code, so only that result triggers
     * a redraw.
     */
    public static final int REQUEST_CODE = 4;

    private View view;
    private RelativeLayout bgLayout, titleLayout, leagueStats;
    private CustomButton selectChamp;
    private CustomTextView whoIs;
    private LinearLayout matchResults;
    private ImageView champTeamFlag;
    private CustomTextView champTeamName;
    /**
     * This is set only when the arguments hold "champResults"; otherwise it keeps its earlier
     * value, which may be null.
     */
    private TeamResults teamResults;

    private CustomTextView title;
    private CustomTextView point;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If super returns null, the layout is still inflated and initView still runs, but nothing
        // is attached and null is returned.
        CardView card = (CardView) super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_champ_card, card, false);
        if (card != null)
            card.addView(view);
        initView();
        return card;
    }

    private void initView() {
        // The state is read once here; later changes come in through onActivityResult.
        int champState = Preferences.getInstance().getChampTeamState();

        selectChamp = view.findViewById(R.id.select_champ);
        selectChamp.setOnClickListener(this);

        whoIs = view.findViewById(R.id.who_is);
        matchResults = view.findViewById(R.id.match_results);

        champTeamFlag = view.findViewById(R.id.champ_flag);
        champTeamName = view.findViewById(R.id.champ_team);

        titleLayout = view.findViewById(R.id.title_layout);
        leagueStats = view.findViewById(R.id.league_stats);
        bgLayout = view.findViewById(R.id.champion_bg);

        point = view.findViewById(R.id.point);
        title = view.findViewById(R.id.title);

        setDataBasedOnState(champState);
    }

    private void setDataBasedOnState(int state) {
        // getArguments() must not be null, or the next line throws.
        Bundle bundle = getArguments();
        if (bundle.getSerializable("champResults") != null) {
            teamResults = (TeamResults) bundle.get("champResults");
        }
        String mainColor = Preferences.getInstance().getMainColor();
        boolean leagueMode = Preferences.getInstance().isLeagueMode();
        // A state outside 0, 1, 2 and -1 matches no case, so the views keep their current
        // settings.
        switch (state) {
            // Only the select button and prompt are made visible; title, point and results are
            // left as they are.
            case 0:
                selectChamp.setVisibility(View.VISIBLE);
                whoIs.setVisibility(View.VISIBLE);
                break;
            case 1:
                selectChamp.setVisibility(View.GONE);
                whoIs.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.champ_title_text));
                point.setVisibility(View.VISIBLE);
                // showMatchResults replaces this plain number with the formatted champion_point
                // string. For example, 12 first shows as "12" and is then replaced by the resource
                // string with 12 filled in.
                point.setText(String.valueOf(Preferences.getInstance().getChampTeamPoint()));
                point.setTextColor(getResources().getColor(R.color.champ_title_text));
                point.setBackgroundResource(R.drawable.point_background_border);

                titleLayout.setBackgroundColor(getResources().getColor(R.color.champ_title_bg));
                bgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                // The drawable replaces the transparent colour set on the line above.
                bgLayout.setBackgroundResource(leagueMode ? R.drawable.league_fans : R.drawable.champion_bg);
                showMatchResults();
                break;
            case 2:
                selectChamp.setVisibility(View.GONE);
                whoIs.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.champ_title_text));
                point.setVisibility(View.VISIBLE);
                point.setText(String.valueOf(Preferences.getInstance().getChampTeamPoint()));
                point.setTextColor(getResources().getColor(R.color.white));
                point.setBackgroundResource(R.drawable.point_background_blue);

                // If mainColor is non-empty, the title bar uses Utils.createNewColor(mainColor, 4)
                // parsed by Color.parseColor, which throws IllegalArgumentException on a string it
                // cannot parse. An empty mainColor falls back to win_champ_title_bg.
                titleLayout.setBackgroundColor(!mainColor.isEmpty() ? Color.parseColor(Utils.createNewColor(mainColor, 4)) : getResources().getColor(R.color.win_champ_title_bg));
                bgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                bgLayout.setBackgroundResource(leagueMode ? R.drawable.league_fans_winner : R.drawable.final_winner);
                showMatchResults();
                break;
            case -1:
                // The reselect button appears only when champion points are above zero; at 0 it
                // stays hidden.
                if (Preferences.getInstance().getChampionPoint() > 0) {
                    selectChamp.setVisibility(View.VISIBLE);
                    selectChamp.setText(getString(R.string.reselect_champion));
                } else {
                    selectChamp.setVisibility(View.GONE);
                }
                whoIs.setVisibility(View.VISIBLE);
                whoIs.setText(getString(R.string.lost_champion));

                // A lost champion shows no results, flag, name, point or title.
                matchResults.setVisibility(View.GONE);
                champTeamFlag.setVisibility(View.GONE);
                champTeamName.setVisibility(View.GONE);

                point.setVisibility(View.GONE);
                title.setVisibility(View.GONE);

                titleLayout.setBackgroundColor(getResources().getColor(R.color.lost_champ_bg));
                bgLayout.setBackgroundColor(getResources().getColor(R.color.lost_champ_bg));
                break;
        }
    }

    private void showMatchResults() {
        matchResults.setVisibility(View.VISIBLE);
        champTeamFlag.setVisibility(View.VISIBLE);
        champTeamName.setVisibility(View.VISIBLE);

        Preferences myPref = Preferences.getInstance();
        String champTeam = String.valueOf(myPref.getChampTeam());
        // This overwrites the raw point number that setDataBasedOnState set just before.
        point.setText(getString(R.string.champion_point, myPref.getChampTeamPoint()));
        // In league mode only the results row is hidden; in the other mode the league stats panel
        // is hidden and the results row is filled.
        if (Preferences.getInstance().isLeagueMode()) {
            matchResults.setVisibility(View.GONE);
        } else {
            leagueStats.setVisibility(View.GONE);
            String flag;
            int count = 0;
            // Every icon is an 18dp square with a small margin.
            int dimen = Utils.dpToPixel(getActivity(), 18);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dimen, dimen);
            lp.setMargins(2, 4, 0, 0);
            if (teamResults != null) {

                // An empty flag or team name in the results falls back to the values stored in
                // Preferences.
                if (teamResults.getTeamFlag().isEmpty()) {
                    flag = myPref.getChampTeamFlag();
                } else {
                    flag = teamResults.getTeamFlag();
                }
                // String.replace swaps every occurrence of "https" in the string, not only the
                // scheme.
                if (flag.startsWith("https")) {
                    flag = flag.replace("https", "http");
                }

                Glide.with(this).load(flag)
                        .error(R.drawable.unknown_flag)
                        .placeholder(R.drawable.unknown_flag)
                        .crossFade()
                        .into(champTeamFlag);
                champTeamName.setText(teamResults.getTeamName().isEmpty() ? myPref.getChampTeamName() : teamResults.getTeamName());
                champTeamName.setTypeface(NavadApplication.getInstance().getBoldTypeFace());
                List<Result> results = teamResults.getResults();
                // The icons are drawn in reversed list order, so the last result ends up leftmost.
                Collections.reverse(results);
                for (Result res : results) {
                    NavadIcon ic = new NavadIcon(getActivity());
                    ic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    ic.setPadding(1, 1, 1, 1);
                    ic.setGravity(Gravity.CENTER);
                    ic.setTextColor(getResources().getColor(R.color.white));
                    // A score of -1 on either side marks an unplayed match, which is drawn as a
                    // blank white circle.
                    if (res.getScore1() != -1 && res.getScore2() != -1) {
                        // A draw gives gray "B". A champion loss (champion as team1 with fewer
                        // goals, or as team2 with more) gives red "A". Anything else gives green
                        // "C". For example, with the champion as team2 and a 1–3 score, the loss
                        // test fails and the icon is green "C".
                        if (res.getScore1() == res.getScore2()) {
                            ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
                            ic.setText("B");
                        } else if ((champTeam.equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2()) ||
                                (champTeam.equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())) {
                            ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
                            ic.setText("A");
                        } else {
                            ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));
                            ic.setText("C");
                        }
                    } else {
                        ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_white));
                    }
                    matchResults.addView(ic, lp);
                    count++;
                }
            }
            // The row is padded to seven icons with blank circles. For example, 4 results add 3
            // blanks, 9 results add none, and a null teamResults gives 7 blanks.
            if (count < 7) {
                for (int i = 0; i < (7 - count); i++) {
                    NavadIcon ic = new NavadIcon(getActivity());
                    ic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    ic.setPadding(1, 1, 1, 1);
                    ic.setGravity(Gravity.CENTER);
                    ic.setTextColor(getResources().getColor(R.color.white));
                    ic.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_white));
                    matchResults.addView(ic, lp);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // select_champ is the only view handled; clicks from any other view are ignored.
            case R.id.select_champ:
                gotoChampTeam();
                break;
        }
    }

    private void gotoChampTeam() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("key_state", "state_set_fav");
        intent.putExtra("champion_mode", true);
        // The wizard state is saved before the activity is launched.
        Preferences.getInstance().setWizardState("favteam");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, data is read without a null check, so the result Intent must be present.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0, which redraws the card in its initial select state.
            int state = data.getIntExtra(CHAMPION_STATE, 0);
            setDataBasedOnState(state);
        }
    }
}
