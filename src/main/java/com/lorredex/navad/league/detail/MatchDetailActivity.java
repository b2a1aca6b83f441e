/*
 * Shows the details of one match and rebuilds its cards each time the screen starts. Cards cover
 * the match's own pick card, emotion feedback, placeholder-team standings or source matches,
 * venue, prediction stats and last results. The match, its last results and an optional stats bean
 * come in as intent extras. onStart builds a presenter and lays out the cards. The presenter
 * answers through updateUI, updateStandingTables and updateFeedbacks, which redraw the cards. Push
 * messages about emotions are passed on as local broadcasts. Predictions changed here go back to
 * the caller on back press.
 */
package com.lorredex.navad.league.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.adapter.StandingTableAdapter;
import com.lorredex.navad.callback.MatchUpdateCallback;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.LastResults;
import com.lorredex.navad.data.model.LeagueTableResponseBean;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.MatchFeedback;
import com.lorredex.navad.data.model.MatchStatResult;
import com.lorredex.navad.data.model.MatchStatsResponseBean;
import com.lorredex.navad.data.model.Result;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.data.model.TopPredictions;
import com.lorredex.navad.data.model.Venue;
import com.lorredex.navad.data.model.home.Tournament;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.cards.EmotionCardFragment;
import com.lorredex.navad.main.cards.FavTeamFragment;
import com.lorredex.navad.utils.PersianReshape;
import com.lorredex.navad.utils.Utils;
import com.lorredex.navad.widget.CustomTextView;
import com.lorredex.navad.widget.ExpandablePanel;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.EventMessage;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's view, receives prediction updates through MatchUpdateCallback and
 * handles the back button's clicks.
 */
public class MatchDetailActivity extends AppCompatActivity implements DetailContract.View, MatchUpdateCallback, View.OnClickListener {

    private static final String TAG = "MatchDetailActivity";
    /**
     * The match on show; it is changed in place by populateData, the related-match callbacks,
     * updateStandingTables and updateMatch, and onBackPressed reports its final state.
     */
    private Match matchData;
    /**
     * Last results for both teams, first from the intent and then replaced by updateUI;
     * showMatchStats reads it for matches with status 1 or 4.
     */
    private LastResults results;
    /**
     * Replaced in every onStart, so callbacks always reach the presenter that was built most
     * recently.
     */
    private DetailPresenter detailPresenter;

    /**
     * Child index in bodyLayout where addView2Body puts the next card; decideAndShowViews resets
     * it to 1 and each card step increments it before it inserts.
     */
    private int position;
    private LinearLayout bodyLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Standing card for team 1; it is kept so a redraw can remove the old card before it adds a
     * new one.
     */
    private View standingView1;
    /**
     * Standing card for team 2, kept for the same remove-before-add step as standingView1.
     */
    private View standingView2;
    private View statsView;
    private View venueView;
    /**
     * Live stats bean, which may be null; populateData copies it onto matchData, and the stats and
     * venue cards read it.
     */
    private MatchStatsResponseBean data;
    private View lastMatchView1;
    private View lastMatchView2;
    /**
     * Read once in onCreate; populateData reads the preference again directly rather than using
     * this field.
     */
    private boolean leagueMode;
    private Tracker mTracker;
    private ProgressBar progressBar;
    /**
     * If it is set, updateMatch passes prediction changes on to it; onDestroy clears it.
     */
    private MatchUpdateCallback updateCallback;

    /**
     * Needs extras that hold key-match-data, because later steps use matchData with no null check;
     * the stats bean and last results may be missing from the extras.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_match_detail);
        // Registers this activity as a push listener; onEvent handles the messages it receives.
        // onDestroy removes it.
        AdpPushClient.get().addListener(this);

        bodyLayout = findViewById(R.id.body);
        TextView backButton = findViewById(R.id.back);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.green_row),
                ContextCompat.getColor(this, R.color.orange_new),
                ContextCompat.getColor(this, R.color.action_bar));
        swipeRefreshLayout.setDistanceToTriggerSync(400);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        leagueMode = Preferences.getInstance().isLeagueMode();
        Bundle extras = getIntent().getExtras();
        matchData = extras.getParcelable("key-match-data");
        results = (LastResults) extras.getSerializable("lastResults");
        data = extras.getParcelable("key-match-stats-data");

        // A pull to refresh waits one second, hides the spinner and then asks the presenter to
        // reload stats; detailPresenter is set by then because onStart runs before the user can
        // swipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        detailPresenter.loadMatchStats(matchData);
                    }
                }, 1000);
            }
        });

        NavadApplication application = (NavadApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Tags the analytics screen view with the match id, for example "MatchDetail:42".
        sendScreenName("MatchDetail:" + matchData.getId());
    }

    /**
     * Subscribes each time the screen returns to the foreground, paired with the unsubscribe in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        subscribeEvent();
    }

    /**
     * Drops the emotion-stats subscription whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unSubscribeEvent();
    }

    /**
     * Unsubscribes again on stop; the flag only changes on success, so a repeated call leaves it
     * false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unSubscribeEvent();
    }

    private void subscribeEvent() {
        // Subscribes only for status 2 and only when the stored flag is false, so a successful
        // subscribe blocks repeats until an unsubscribe clears the flag; a failure is ignored and
        // the flag stays false, so the next onResume tries again.
        if (matchData.getStatus() == 2 && !Preferences.getInstance().isEmotionSubscribed()) {
            AdpPushClient.get().subscribeEvent("matchFeedbackStats", new com.lorredex.push.Callback() {
                @Override
                public void onSuccess(Object o) {
                    Preferences.getInstance().setEmotionSubscribed(true);
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    }

    /**
     * A successful unsubscribe clears the shared flag, which lets subscribeEvent subscribe again
     * on the next resume.
     */
    private void unSubscribeEvent() {
        AdpPushClient.get().unsubscribeEvent("matchFeedbackStats", new com.lorredex.push.Callback() {
            @Override
            public void onSuccess(Object o) {
                Preferences.getInstance().setEmotionSubscribed(false);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

    }

    /**
     * Rebuilds the presenter with this activity as its view and then redraws every card each time
     * the screen becomes visible; each card builder removes its earlier view first, so returning
     * to the screen does not stack duplicates.
     */
    @Override
    public void onStart() {
        super.onStart();
        detailPresenter = DaggerMatchDetailActivityComponent.builder()
                .dataRepositoryComponent(((NavadApplication) getApplication()).getDataRepositoryComponent())
                .detailPresenterModule(new DetailPresenterModule(this))
                .build()
                .getDetailPresenter();
        populateData();
        decideAndShowViews();
    }


    /**
     * Sets the screen name on the tracker first, so the screen-view hit sent next carries it.
     */
    public void sendScreenName(String screenName) {
        Log.i(TAG, "Setting screen name: " + screenName);
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Copies live counts, scores, minutes, status and predictions from the stats bean onto
     * matchData; with no bean, matchData keeps the values it arrived with.
     */
    private void populateData() {
        if (data != null) {
            matchData.setScount(data.getScount());
            matchData.setPcount(data.getPcount());
            matchData.setTcount(data.getTcount());
            matchData.setScore1(data.getScore1());
            matchData.setScore2(data.getScore2());
            matchData.setMinutes(data.getMinutes());
            matchData.setStatus(data.getStatus());
            matchData.setLevel(data.getLevel());
            matchData.setP1(data.getP1());
            matchData.setP2(data.getP2());
            if (Preferences.getInstance().isLeagueMode()) {
                matchData.setR1(data.getR1());
                matchData.setR2(data.getR2());
            } else {
                // Outside league mode, r1 and r2 fold into 1 to 4: r1 = 7 gives (6 % 4) + 1 = 3,
                // and r1 = 4 gives 4; because Java's remainder keeps the sign of the dividend, r1
                // = 0 gives -1 + 1 = 0.
                int r1 = (data.getR1() - 1) % 4 + 1;
                int r2 = (data.getR2() - 1) % 4 + 1;
                matchData.setR1(r1);
                matchData.setR2(r2);
            }
        }
    }

    /**
     * Decides which cards the current match gets and lays them out; it is skipped once the
     * activity is finishing, because the presenter may call in late.
     */
    private void decideAndShowViews() {
        if (!isFinishing()) {
            progressBar.setVisibility(View.GONE);
            bodyLayout.setGravity(Gravity.TOP);
            // Cards are inserted from index 1 in bodyLayout, after the first fixed child.
            position = 1;
            // Status 2 or 3 reveals the emotion container and loads its feedback; position moves
            // one further, so the cards added later land one slot lower.
            if (matchData.getStatus() == 2 || matchData.getStatus() == 3)
            {
                findViewById(R.id.emotions).setVisibility(View.VISIBLE);
                position++;
                detailPresenter.getFeedbacks(matchData.getId());
            }

            // Outside league mode, a team with status -1 is a placeholder; in week 2 its source is
            // a group standing, and in other weeks it is the winner or loser of an earlier match.
            if (!leagueMode && (matchData.getTeam1Status() == -1 || matchData.getTeam2Status() == -1)) {
                if (matchData.getWeek() == 2) {
                    detailPresenter.getStanding();
                } else {
                    // A name such as "L49" asks for the loser of match 49; one getLoser value is
                    // used for both teams, and the text after the first character has to parse as
                    // a match id.
                    boolean getLoser = matchData.getTeam1EName().startsWith("L") || matchData.getTeam2EName().startsWith("L");
                    getRelatedMatchesData(getLoser);
                }
            }
            // After the loads above, whose removeViews would take it away again.
            if (data != null && data.getVenue() != null) {
                showVenueCard(data.getVenue());
            }
            // In league mode the stats card is always drawn; otherwise it is skipped only when
            // both teams are placeholders.
            if (leagueMode || (!leagueMode && (matchData.getTeam1Status() != -1 || matchData.getTeam2Status() != -1))) {
                showMatchStats(data, matchData, results);
            }

            // Puts the match's own pick card into R.id.first after 500 ms; showFavTeamCard checks
            // isFinishing when the delay ends, so a screen closed in the meantime gets nothing.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareData4FavTeamCard(matchData, R.id.first, results, data);
                }
            }, 500);
        }
    }

    /**
     * Puts a card at the current position with 8 dp margins on every side; position must not go
     * past bodyLayout's child count, or addView rejects the index.
     */
    private void addView2Body(View view) {
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        lpl.setMargins(px, px, px, px);
        bodyLayout.addView(view, position, lpl);
    }

    /**
     * Builds a group standing card in slot 1 or 2. key is a character code, so 66 puts the letter
     * B after the group label. The whole list is passed to the adapter along with the top and
     * bottom counts and the team's row index.
     */
    private void showStandingCard(int viewIndex, int key, List<TableResultBean> list, int top, int bottom, int index) {
        position++;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View standingView = inflater.inflate(R.layout.standing_card_view, null, false);
        CustomTextView header = standingView.findViewById(R.id.header_title);
        header.setText(getString(R.string.group).concat(" ").concat(Character.toString((char) key)));
        ListView listView = standingView.findViewById(R.id.standing_table);
        StandingTableAdapter adapter = new StandingTableAdapter(this, list, top, bottom, index);
        int numberOfItems = list.size();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Makes the ListView tall enough to show every row without scrolling: each row is 47 dp
        // plus a 0.1 dp divider; at density 2, four rows give 4 × 94 + 3 × (int) 0.2 = 376 px.
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (47 * scale);
        int dpPixels = (int) (0.1 * scale);
        int listItemHeight = (numberOfItems * pixels) + ((numberOfItems - 1) * dpPixels);

        params.height = listItemHeight;
        listView.setLayoutParams(params);
        listView.setAdapter(adapter);

        // viewIndex 1 takes the team 1 slot and any other value takes team 2; the old card in that
        // slot is removed first, so a redraw replaces it.
        if (viewIndex == 1) {
            if (standingView1 != null) {
                bodyLayout.removeView(standingView1);
            }
            standingView1 = standingView;
        } else {
            if (standingView2 != null) {
                bodyLayout.removeView(standingView2);
            }
            standingView2 = standingView;
        }
        addView2Body(standingView);
    }

    /**
     * For each placeholder team, shows its card container and loads the match named by the
     * placeholder; errors are ignored, which leaves the container visible but empty.
     */
    private void getRelatedMatchesData(final boolean getLoser) {
        if (matchData.getTeam1Status() == -1) {
            findViewById(R.id.team1_card).setVisibility(View.VISIBLE);
            detailPresenter.getMatch(Integer.valueOf(matchData.getTeam1EName().substring(1)), new DataSource.GetMatchCallback() {
                @Override
                public void onSuccess(Match relatedMatch, LastResults results) {
                    // Only a finished match (status 2 or 3) with a winner sets the flag; with
                    // getLoser and a score of 1–3, score1 < score2, so team 1's flag is taken; a
                    // draw leaves the flag unchanged.
                    if ((relatedMatch.getStatus() == 2 || relatedMatch.getStatus() == 3) && relatedMatch.getScore1() != relatedMatch.getScore2()) {
                        if (getLoser)
                            matchData.setTeam1Flag(relatedMatch.getScore1() < relatedMatch.getScore2() ? relatedMatch.getTeam1Flag() : relatedMatch.getTeam2Flag());
                        else
                            matchData.setTeam1Flag(relatedMatch.getScore1() > relatedMatch.getScore2() ? relatedMatch.getTeam1Flag() : relatedMatch.getTeam2Flag());
                    }

                    // Shows the source match's own card in the team 1 container; results and stats
                    // are null for such cards.
                    prepareData4FavTeamCard(relatedMatch, R.id.team1_card, null, null);
                }

                @Override
                public void onError(int resCode) {

                }
            });
        }

        // Same steps for team 2, which writes team2Flag and fills the team 2 container.
        if (matchData.getTeam2Status() == -1) {
            findViewById(R.id.team2_card).setVisibility(View.VISIBLE);
            detailPresenter.getMatch(Integer.valueOf(matchData.getTeam2EName().substring(1)), new DataSource.GetMatchCallback() {
                @Override
                public void onSuccess(Match relatedMatch, LastResults relatedResults) {
                    if ((relatedMatch.getStatus() == 2 || relatedMatch.getStatus() == 3) && relatedMatch.getScore1() != relatedMatch.getScore2()) {
                        if (getLoser)
                            matchData.setTeam2Flag(relatedMatch.getScore1() < relatedMatch.getScore2() ? relatedMatch.getTeam1Flag() : relatedMatch.getTeam2Flag());
                        else
                            matchData.setTeam2Flag(relatedMatch.getScore1() > relatedMatch.getScore2() ? relatedMatch.getTeam1Flag() : relatedMatch.getTeam2Flag());
                    }
                    prepareData4FavTeamCard(relatedMatch, R.id.team2_card, null, null);
                }

                @Override
                public void onError(int resCode) {

                }
            });
        }
    }

    /**
     * Wraps the match as the favourite match of a new Tournament and bundles it with the optional
     * stats and results for FavTeamFragment.
     */
    private void prepareData4FavTeamCard(Match match, int containerId, LastResults results, MatchStatsResponseBean data) {
        Bundle bundle = new Bundle();
        Tournament tournament = new Tournament();
        tournament.setFavMatch(match);
        bundle.putSerializable("key_ipl", tournament);
        bundle.putParcelable("key-match-stats-data", data);
        bundle.putSerializable("lastResults", results);
        showFavTeamCard(bundle, containerId);
    }

    /**
     * replace swaps out any card already in the container, so repeated calls leave one fragment;
     * commitAllowingStateLoss avoids the exception that commit raises after state has been saved,
     * as happens when delayed or async callbacks land late.
     */
    private void showFavTeamCard(Bundle bundle, int containerId) {
        if (!isFinishing()) {
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            FavTeamFragment favTeamFragment = new FavTeamFragment();
            bundle.putString("key_parent", "detail");
            favTeamFragment.setArguments(bundle);
            tr.replace(containerId, favTeamFragment, FavTeamFragment.class.getCanonicalName()).commitAllowingStateLoss();
        }
    }


    /**
     * Builds the venue card, removing any older one first, and inserts it at the next position.
     */
    private void showVenueCard(Venue venue) {
        position++;
        if (venueView != null) {
            bodyLayout.removeView(venueView);
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        venueView = inflater.inflate(R.layout.fragment_venue, null, false);
        // An empty URL skips Glide, so the layout's default image stays; otherwise the venue
        // drawable serves as both placeholder and error image.
        if (!venue.getImageUrl().isEmpty()) {
            ImageView img = venueView.findViewById(R.id.venue_img);
            Glide.with(this)
                    .load(venue.getImageUrl())
                    .crossFade()
                    .error(R.drawable.venue)
                    .placeholder(R.drawable.venue)
                    .fitCenter()
                    .into(img);
        }
        CustomTextView name = venueView.findViewById(R.id.venue_txt);
        name.setText(venue.getName());
        CustomTextView city = venueView.findViewById(R.id.city_txt);
        city.setText(venue.getCity());

        addView2Body(venueView);
    }

    /**
     * Gives EmotionCardFragment the feedback, the match status and the match id, replacing
     * whatever was in the emotions container.
     */
    private void showEmotionCard(MatchFeedback matchFeedback) {
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        EmotionCardFragment emotionCardFragment = new EmotionCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_feedback", matchFeedback);
        bundle.putInt("key_match_status", matchData.getStatus());
        bundle.putInt("key_match_id", matchData.getId());
        emotionCardFragment.setArguments(bundle);
        tr.replace(R.id.emotions, emotionCardFragment, EmotionCardFragment.class.getCanonicalName()).commitAllowingStateLoss();
    }

    /**
     * Builds the poll card (top predictions and win/draw/win bars) when the stats bean has results
     * that are not all zero, then appends last-result cards for status 1 or 4.
     */
    public void showMatchStats(MatchStatsResponseBean data, Match match, LastResults lastResults) {
        position++;
        if (statsView != null) {
            bodyLayout.removeView(statsView);
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        statsView = inflater.inflate(R.layout.match_stats, null, false);
        LinearLayout list = statsView.findViewById(R.id.list);

        // Without a stats bean there are no top predictions to show.
        List<TopPredictions> topPreds = data != null ? data.getTopPreds() : null;
        MatchStatResult results = data != null ? data.getResults() : null;

        // 10 dp margins for the last-result cards, which are appended at the end of bodyLayout
        // rather than at position.
        LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        lpl.setMargins(px, px, px, px);

        // With no results, or with all three percentages at zero, the stats card is built but
        // never added to the body.
        if (results != null) {
            final double win1 = results.getWin1P();
            final double draw = results.getDrawP();
            final double win2 = results.getWin2P();

            // If away, draw, and home win percentages are all zero
            boolean allZero = false;
            if (win1 == 0 && win2 == 0 && draw == 0) {
                allZero = true;
            }

            if (!allZero) { //Show Top Predictions
                // One row per top prediction, with its count, its share of all predictions and a
                // bar sized to that share.
                for (TopPredictions pred : topPreds) {
                    View row = inflater.inflate(R.layout.poll_result_row, null, false);
                    int predCount = pred.getCount();
                    // Splitting on "" yields single characters. Entries 1 and 0 fill the holder in
                    // that order, the same order as score2 and score1 in the last-results card.
                    String[] res = pred.getName().split("");
                    String label = String.format(getString(R.string.result_holder), res[1], res[0]);
                    ((TextView) row.findViewById(R.id.desc)).setText(label);
                    String counts = gen.amountFormater(predCount + "");
                    ((TextView) row.findViewById(R.id.count)).setText(predCount > 0 ? PersianReshape.reshape(counts) : "");
                    // Share of the total count: 30 of 120 gives 0.25, shown as "25" with the
                    // Arabic percent sign, and the bar is a quarter of the screen width.
                    float ratio = (float) predCount / match.getTcount();
                    RelativeLayout background = row.findViewById(R.id.poll_result_background);
                    ((TextView) row.findViewById(R.id.percent)).setText(String.format(Locale.US, "%.00f", Float.valueOf(Math.round(100 * ratio))).concat("\u066a"));
                    float width = gen.getScreenSize().width;
                    ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
                    layoutParams.width = (int) (width * ratio);
                    background.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams lpRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lpRow.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
                    list.addView(row, lpRow);
                }

                TextView winLeftPr = statsView.findViewById(R.id.winLeftPr);
                TextView winRightPr = statsView.findViewById(R.id.winRightPr);
                winLeftPr.setText(getString(R.string.wins).concat(" ").concat(match.getTeam2Name()));
                winRightPr.setText(getString(R.string.wins).concat(" ").concat(match.getTeam1Name()));

                TextView count = statsView.findViewById(R.id.count);
                count.setText(Utils.addAmountSeparator(String.valueOf(data.getTcount())).concat(" ").concat(getString(R.string.nafar)));

                TextView winLeft = statsView.findViewById(R.id.winLeft);
                TextView winRight = statsView.findViewById(R.id.winRight);
                TextView tvDraw = statsView.findViewById(R.id.draw);

                LinearLayout winLeftLayout = statsView.findViewById(R.id.win_left_layout);
                LinearLayout winRightLayout = statsView.findViewById(R.id.win_rigth_layout);
                LinearLayout drawLayout = statsView.findViewById(R.id.draw_layout);

                // Bars use 100 dp as full height; a percentage maps to that share, and zero gets a
                // 5% floor so the bar still shows: at density 2, a draw of 35 gives 70 px and a
                // zero gives 10 px.
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

                int heightDraw;
                if (draw == 0)
                    heightDraw = (int) (px * 0.05);
                else
                    heightDraw = (int) (px * (draw / 100));

                tvDraw.setText(Utils.showNumberWithPercent(draw));
                ViewGroup.LayoutParams drawParam = drawLayout.getLayoutParams();
                drawParam.height = heightDraw;
                drawLayout.setLayoutParams(drawParam);

                int heightWL;
                if (win2 == 0)
                    heightWL = (int) (px * 0.05);
                else
                    heightWL = (int) (px * (win2 / 100));

                winLeft.setText(Utils.showNumberWithPercent(win2));
                ViewGroup.LayoutParams layoutParams = winLeftLayout.getLayoutParams();
                layoutParams.height = heightWL;
                winLeftLayout.setLayoutParams(layoutParams);

                int heightWR;
                if (win1 == 0)
                    heightWR = (int) (px * 0.05);
                else
                    heightWR = (int) (px * (win1 / 100));

                winRight.setText(Utils.showNumberWithPercent(win1));
                ViewGroup.LayoutParams layoutParamsR = winRightLayout.getLayoutParams();
                layoutParamsR.height = heightWR;
                winRightLayout.setLayoutParams(layoutParamsR);

                // Highlights the largest bar; on ties win1 beats the others and win2 beats draw.
                // With win1 = 40, win2 = 20 and draw = 40, win1 is highlighted; with 30, 30 and
                // 40, draw is.
                if (win1 == Math.max(win1, win2)) {
                    if (win1 == Math.max(win1, draw)) {
                        winRightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar_chart));
                        winRight.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        drawLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar_chart));
                        tvDraw.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    if (win2 == Math.max(win2, draw)) {
                        winLeftLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar_chart));
                        winLeft.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        drawLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_bar_chart));
                        tvDraw.setTextColor(getResources().getColor(R.color.white));
                    }

                }

                // The slide label toggles the panel, and the expand listener sets its text to
                // match the panel's state.
                final TextView slide = statsView.findViewById(R.id.slide);
                final ExpandablePanel expandablePanel = statsView.findViewById(R.id.expandablePanel);
                slide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandablePanel.toggle();
                    }
                });
                expandablePanel.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
                    @Override
                    public void onExpand(View handle, View content) {
                        slide.setText("G");
                    }

                    @Override
                    public void onCollapse(View handle, View content) {
                        slide.setText("H");
                    }
                });
                addView2Body(statsView);
            }
        }

        // Needs lastResults for status 1 or 4; team 1's card is built as "right" and team 2's as
        // "left", and an empty list gets no card.
        if (match.getStatus() == 1 || match.getStatus() == 4) {
            if (lastResults.getTeam1Results().size() > 0) {
                if (lastMatchView1 != null) {
                    bodyLayout.removeView(lastMatchView1);
                }
                lastMatchView1 = getLastMatchesCard("right", lastResults);
                bodyLayout.addView(lastMatchView1, lpl);
            }

            if (lastResults.getTeam2Results().size() > 0) {
                if (lastMatchView2 != null) {
                    bodyLayout.removeView(lastMatchView2);
                }

                lastMatchView2 = getLastMatchesCard("left", lastResults);
                bodyLayout.addView(lastMatchView2, lpl);
            }
        }
    }

    /**
     * "right" picks team 1's flag, name, id and results; any other string picks team 2's.
     */
    private View getLastMatchesCard(String leftOrRight, LastResults lastResults) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardView = inflater.inflate(R.layout.last_matches, null, false);
        LinearLayout results = cardView.findViewById(R.id.results);

        String mainTeamFlag = "right".equalsIgnoreCase(leftOrRight) ? matchData.getTeam1Flag() : matchData.getTeam2Flag();
        String mainTeamName = "right".equalsIgnoreCase(leftOrRight) ? matchData.getTeam1Name() : matchData.getTeam2Name();
        ImageView flag = cardView.findViewById(R.id.flag);
        Glide.with(this).load(mainTeamFlag).crossFade().error(R.drawable.unknown_flag).placeholder(R.drawable.unknown_flag).into(flag);
        TextView title = cardView.findViewById(R.id.title);
        title.setText(String.format(getString(R.string.team_last_matches), mainTeamName));

        int index = 0;

        ArrayList<Result> resultsList = "right".equalsIgnoreCase(leftOrRight) ? lastResults.getTeam1Results() : lastResults.getTeam2Results();

        String mainTeamId = "right".equalsIgnoreCase(leftOrRight) ? matchData.getTeam1() : matchData.getTeam2();

        // Shows at most the first three results in reverse: [r0, r1, r2, r3] is drawn as r2, r1,
        // r0.
        int size = resultsList.size() < 3 ? resultsList.size() : 3;
        ArrayList<Result> shownResults = new ArrayList<>(resultsList.subList(0, size));
        Collections.reverse(shownResults);
        for (Result res : shownResults) {
            // The opponent is whichever side of the result is not the main team, compared by id
            // without regard to case.
            String teamName = res.getTeam1().equalsIgnoreCase(mainTeamId) ? res.getTeam2Name() : res.getTeam1Name();

            LinearLayout col = new LinearLayout(this);
            LinearLayout.LayoutParams lpr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            lpr.setMargins(5, 5, margin, 5);
            col.setLayoutParams(lpr);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setPadding(5, 5, 5, 5);
            col.setGravity(Gravity.CENTER);

            CustomTextView result = new CustomTextView(this);
            result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            result.setPadding(2, 2, 2, 2);
            result.setGravity(Gravity.CENTER);
            result.setTextColor(getResources().getColor(R.color.white));
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(px, px);
            lp.setMargins(0, 8, 0, 8);
            result.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray));
            result.setText(String.format(getString(R.string.result_holder), getFormatting(res.getScore2()), getFormatting(res.getScore1())));

            // A drawn result gets the equal circle; a loss for the main team, whether it was
            // listed as team 1 or team 2, gets red; every other result gets green.
            if (res.getScore1() == res.getScore2()) {
                result.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_gray_equal));
            } else if ((mainTeamId.equalsIgnoreCase(res.getTeam1()) && res.getScore1() < res.getScore2()) || (mainTeamId.equalsIgnoreCase(res.getTeam2()) && res.getScore1() > res.getScore2())) {
                result.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_red));
            } else {
                result.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_circle_green_win));
            }
            col.addView(result, lp);

            CustomTextView name = new CustomTextView(this);
            name.setText(teamName);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            col.addView(name);

            LinearLayout.LayoutParams columnLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Column weights add up to 3: three columns get weight 1 each (start, centre, end),
            // two get 1.5 (start and end), and one gets 3, centred.
            if (index == 0) {
                if (size == 3) {
                    columnLP.gravity = Gravity.START;
                    columnLP.weight = 1;
                } else if (size == 2) {
                    columnLP.gravity = Gravity.START;
                    columnLP.weight = 1.5f;
                } else {
                    columnLP.gravity = Gravity.CENTER;
                    columnLP.weight = 3;
                }
            } else if (index == 1) {
                if (size == 3) {
                    columnLP.gravity = Gravity.CENTER;
                    columnLP.weight = 1;
                } else if (size == 2) {
                    columnLP.gravity = Gravity.END;
                    columnLP.weight = 1.5f;
                } else {
                    columnLP.gravity = Gravity.END;
                    columnLP.weight = 3;
                }
            } else {
                columnLP.gravity = Gravity.END;
                columnLP.weight = 1;
            }

            results.addView(col, columnLP);
            index++;
            if (index == size)
                break;
        }
        return cardView;
    }

    /**
     * Shows -1 as "-" and any other score as its decimal digits, for example 3 as "3".
     */
    private String getFormatting(int score) {
        return score == -1 ? "-" : "" + score;
    }

    /**
     * The presenter's reply with fresh data: it stores the new results and stats, copies them onto
     * matchData and rebuilds the cards, which also requests feedback, standings or related matches
     * again.
     */
    @Override
    public void updateUI(MatchStatsResponseBean data, Match match, LastResults lastResults) {
        if (!isFinishing()) {
            this.results = lastResults;
            this.data = data;
            populateData();
            decideAndShowViews();
        }
    }

    /**
     * A placeholder name such as "B2" gives group key 66 and row index 2, so the team's flag comes
     * from the second row of group B; the map must hold that group with enough rows.
     */
    @Override
    public void updateStandingTables(LeagueTableResponseBean table) {
        if (!isFinishing()) {
            int key, index;
            Map<Integer, List<TableResultBean>> map = Utils.createStandingMap(table.getTableResultBeen());
            if (matchData.getTeam1Status() == -1) {
                key = matchData.getTeam1EName().charAt(0);
                index = Integer.valueOf(matchData.getTeam1EName().substring(1));
                matchData.setTeam1Flag(map.get(key).get(index - 1).getTeamFlag());
                showStandingCard(1, key, map.get(key), table.getTop(), table.getBottom(), index);
            }
            if (matchData.getTeam2Status() == -1) {
                key = matchData.getTeam2EName().charAt(0);
                index = Integer.valueOf(matchData.getTeam2EName().substring(1));
                matchData.setTeam2Flag(map.get(key).get(index - 1).getTeamFlag());
                showStandingCard(2, key, map.get(key), table.getTop(), table.getBottom(), index);
            }
        }
    }

    /**
     * Fills the emotions container each time the presenter delivers feedback.
     */
    @Override
    public void updateFeedbacks(MatchFeedback matchFeedbacks) {
        showEmotionCard(matchFeedbacks);
    }

    /**
     * Shows the toast only while the activity is not finishing.
     */
    @Override
    public void showLoadingError(int resultCode) {
        if (!isInActive())
            gen.showToast(this, R.string.loading_error, true);
    }

    /**
     * View.post runs the change on the UI thread, so the presenter can call this from any thread.
     */
    @Override
    public void showPreLoader(final boolean active) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(active);
            }
        });
    }

    /**
     * Detaches every card the activity inserted itself; the null checks skip cards that were never
     * built, and fragment containers are left alone.
     */
    @Override
    public void removeViews() {
        if (statsView != null)
            bodyLayout.removeView(statsView);
        if (standingView1 != null)
            bodyLayout.removeView(standingView1);
        if (standingView2 != null)
            bodyLayout.removeView(standingView2);
        if (venueView != null)
            bodyLayout.removeView(venueView);
        if (lastMatchView1 != null)
            bodyLayout.removeView(lastMatchView1);
        if (lastMatchView2 != null)
            bodyLayout.removeView(lastMatchView2);
    }

    /**
     * Push messages arrive here; parsing and broadcasting happen on the UI thread, and any
     * listener for the "emotion_received" action gets the match id, the three feel counts and the
     * disable flag.
     */
    public void onEvent(final EventMessage message) {
        if (message != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = message.getData();
                    // Missing keys keep 0 or false; a feels array needs at least three entries, or
                    // the JSONException drops the whole broadcast.
                    int mId = 0, angry = 0, poker = 0, happy = 0;
                    boolean disable = false;
                    try {
                        if (data.has("mId")) {
                            mId = data.getInt("mId");
                        }
                        if (data.has("disable")) {
                            disable = data.getBoolean("disable");
                        }
                        // Negative counts become 0: feels [-1, 5, 12] gives angry 0, poker 5 and
                        // happy 12.
                        if (data.has("feels")) {
                            JSONArray feels = data.getJSONArray("feels");
                            angry = feels.getInt(0) > 0 ? feels.getInt(0) : 0;
                            poker = feels.getInt(1) > 0 ? feels.getInt(1) : 0;
                            happy = feels.getInt(2) > 0 ? feels.getInt(2) : 0;
                        }
                        Intent intent = new Intent("emotion_received");
                        intent.putExtra("emotion_data_match_id", mId);
                        intent.putExtra("emotion_data_happy", happy);
                        intent.putExtra("emotion_data_poker", poker);
                        intent.putExtra("emotion_data_angry", angry);
                        intent.putExtra("emotion_data_disable", disable);
                        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(MatchDetailActivity.this);
                        broadcaster.sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The view counts as inactive exactly when the activity is finishing.
     */
    @Override
    public boolean isInActive() {
        return isFinishing();
    }

    public DetailPresenter getPresenter() {
        return detailPresenter;
    }

    /**
     * Removes the push listener that onCreate registered, so events stop reaching this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdpPushClient.get().removeListener(this);
        this.updateCallback = null;
    }

    /**
     * Left empty; this screen does nothing for this callback.
     */
    @Override
    public void next() {
    }

    /**
     * Stores the new predictions so onBackPressed returns them, and updates the match's own card
     * in R.id.first, which is assumed to hold a FavTeamFragment.
     */
    @Override
    public void updateMatch(int matchId, int weekId, int pred1, int pred2) {
        Log.d(TAG, "updateMatch: weekId: " + weekId);
        matchData.setPred1(pred1);
        matchData.setPred2(pred2);
        // Every FavTeamFragment on this screen is added under this same tag, so the match's own
        // card is found by its container.
        Fragment child = getSupportFragmentManager().findFragmentById(R.id.first);
        if (child != null) {
            ((FavTeamFragment) child).updateMatch(matchId, weekId, pred1, pred2);
        }
        if (updateCallback != null) {
            updateCallback.updateMatch(matchId, weekId, pred1, pred2);
        }
    }

    @Override
    public void onBackPressed() {
        // Reuses the launch intent, so its original extras go back to the caller along with the
        // current match id, predictions and week (the key the league list files the match under).
        Intent intent = getIntent();
        intent.putExtra("matchId", matchData.getId());
        intent.putExtra("pred1", matchData.getPred1());
        intent.putExtra("pred2", matchData.getPred2());
        // Outside league mode, a group other than -1 is reported as group + 64 (group 1 gives 65)
        // and otherwise as the week; in league mode, vweek is used unless it is -1.
        intent.putExtra("weekId", !leagueMode ? (matchData.getGroup() != -1 ? matchData.getGroup() + 64 : matchData.getWeek())
                : matchData.getVweek() == -1 ? matchData.getWeek() : matchData.getVweek());
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Only the back view is handled; it goes through onBackPressed so the result is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Publishes the user's current feel for this match at the current minute; a JSON error is
     * ignored and nothing is sent.
     */
    public void sendEmotion(int currentFeel, int previousFeel) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("mId", matchData.getId());
            requestData.put("min", matchData.getMinutes());
            requestData.put("cFeel", currentFeel);
            // -1 means there is no previous feel to send
            if (previousFeel != -1)
                requestData.put("pFeel", previousFeel);
            AdpPushClient.get().publishEvent("matchUserFeedback", requestData, true);
        } catch (JSONException ignored) {
        }
    }
}
