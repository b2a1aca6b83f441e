/*
 * Builds the home screen from its arguments bundle: an image slider, an optional live-player card,
 * and a set of card fragments added through the child fragment manager. onCreateView inflates the
 * layout and calls initView, which reads the HomeData under KEY_DATA and the favourite flag. It
 * then fills the slider and chooses each card from that data and from Preferences. Slider
 * auto-cycling is stopped in onStop and started again in onStart. Arguments must be set before the
 * view is created, because initView reads the bundle without a null check.
 */
package com.lorredex.navad.main.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.data.model.home.HomeData;
import com.lorredex.navad.data.model.home.Slide;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MediaPlayerActivity;
import com.lorredex.navad.main.cards.ChampionCardFragment;
import com.lorredex.navad.main.cards.FavTeamFragment;
import com.lorredex.navad.main.cards.LostFavTeamCardFragment;
import com.lorredex.navad.main.cards.UserCardFragment;
import com.lorredex.navad.main.cards.VoteCardFragment;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import java.util.List;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";


    /**
     * Argument keys that HomeFragmentContainer uses when filling the bundle it passes in;
     * KEY_LAST_RESULTS and KEY_FAV_FLAG are passed on again to the user card.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_CHAMP_RESULTS = "champResults";
    public static final String KEY_LAST_RESULTS = "lastResults";
    public static final String KEY_FAV_FLAG = "key_fav_flag";

    private SliderLayout sliderLayout;
    /**
     * Containers whose ids are the targets of the card transactions; initView looks them up before
     * any card is added.
     */
    private FrameLayout voteCard;
    private FrameLayout lostFavTeam;
    private FrameLayout championTeam;
    private View view;
    private LinearLayout bodyLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here (false), since the fragment manager attaches the
        // returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        initView();

        ((MainActivity)getActivity()).sendScreenName("Home");
        return view;
    }

    private void initView() {
        Bundle bundle  = getArguments();
        bodyLayout = view.findViewById(R.id.body);
        voteCard = view.findViewById(R.id.voteCard);
        lostFavTeam = view.findViewById(R.id.lostFavTeam);
        championTeam = view.findViewById(R.id.championTeam);
        sliderLayout = view.findViewById(R.id.slider);
        // May be null if the container put no data under this key; each later use of homeData
        // checks it first.
        HomeData homeData = (HomeData) bundle.getSerializable(KEY_DATA);
        String favTeamFlag = bundle.getString(KEY_FAV_FLAG);
        Log.d(TAG, "initView: favTeamFlag: " + favTeamFlag);
        if (homeData != null && homeData.getSlider() != null){
            initSliderView(homeData.getSlider());
        }

        // Cards that the child fragment manager kept (view rebuilt, or state restored) go back
        // into their containers by themselves, so cards are added only when there are none yet.
        boolean cardsAdded = !getChildFragmentManager().getFragments().isEmpty();

        // The champion card is always there and gets the whole arguments bundle, so it sees the
        // same keys as this fragment.
        if (!cardsAdded)
            showChampionCard(bundle);

        // The voting card shows only when the server's voting id differs from the last id kept in
        // Preferences: stored 12 and server 13 shows it, stored 12 and server 12 does not.
        int lastVoteId = Preferences.getInstance().getLastVoteId();
        if (!cardsAdded && homeData != null && homeData.getVoting() != null && lastVoteId != homeData.getVoting().getId() ){
            showVotingCard(homeData);
        }

        // Needs a negative favourite team id in Preferences, which the container stores as the
        // signed id from the tournament in league mode, plus the show-lost flag.
        if (!cardsAdded && Preferences.getInstance().getFavTeam() < 0 && Preferences.getInstance().getShowLostFavTeam()){
            showLostFavTeamCard();
        }

        // Not gated by cardsAdded: the player card is a plain view in this layout, so its listener
        // and visibility must be set again each time the view is built.
        if (homeData != null && !TextUtils.isEmpty(homeData.getLive())){
            final String live =homeData.getLive();
            CardView playerCard = view.findViewById(R.id.playerCard);
            playerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                    intent.putExtra("live" , live);
                    startActivity(intent);
                }
            });
            playerCard.setVisibility(View.VISIBLE);
        }

        // One userBundle is shared by the user card and the favourite-team card. Index 0 of
        // getColor() must exist here.
        if (!cardsAdded && homeData != null && homeData.getTournament() != null){
            Bundle userBundle = new Bundle();
            userBundle.putSerializable("key_ipl", homeData.getTournament());
            userBundle.putSerializable("key_color", homeData.getColor().get(0));
            userBundle.putSerializable(KEY_LAST_RESULTS,bundle.getSerializable(KEY_LAST_RESULTS));
            userBundle.putInt("key_votecount",homeData.getVoteCount());
            if (!TextUtils.isEmpty(favTeamFlag)){
                userBundle.putString(KEY_FAV_FLAG, favTeamFlag);
            }

            userBundle.putString("key_parent", "home");
            showUserCard(userBundle);
            // The favourite-team card appears only when the container attached a next match to the
            // tournament.
            if (homeData.getTournament().getFavMatch() != null){
                showFavTeamCard(userBundle);
            }
        }
    }


    private void showVotingCard(HomeData homeData) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        VoteCardFragment voteCardFragment = new VoteCardFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_vote",homeData.getVoting());
        voteCardFragment.setArguments(bundle);

        // Added with an empty tag; initView detects existing cards through getFragments(), not by
        // tag.
        tr.add(voteCard.getId(), voteCardFragment, "").commit();
    }

    private void showLostFavTeamCard() {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        LostFavTeamCardFragment lostFavTeamFragment = new LostFavTeamCardFragment();

        tr.add(lostFavTeam.getId(), lostFavTeamFragment, "").commit();
    }

    private void showChampionCard(Bundle bundle) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        ChampionCardFragment championCardFragment = new ChampionCardFragment();
        championCardFragment.setArguments(bundle);

        tr.add(championTeam.getId(), championCardFragment, "").commit();
    }

    private void showFavTeamCard(Bundle bundle) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        // Same bundle object as in initView, so this writes the value already set there again.
        bundle.putString("key_parent", "home");
        FavTeamFragment favTeamFragment = new FavTeamFragment();
        favTeamFragment.setArguments(bundle);

        // Both the user card and the favourite-team card go into bodyLayout. initView commits the
        // user card first, so it is added ahead of this one.
        tr.add(bodyLayout.getId(), favTeamFragment, "").commit();
    }

    private void showUserCard(Bundle bundle) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();

        bundle.putString("key_parent", "home");
        UserCardFragment userCardFragment = new UserCardFragment();
        userCardFragment.setArguments(bundle);

        tr.add(bodyLayout.getId(), userCardFragment, "").commit();
    }

    /**
     * Only URLs starting with "http", which covers "https", are opened; any other URL is ignored
     * on click.
     */
    private void openSlideDetails(String url) {
        if (url.startsWith("http")){
            openLink(url);
        }
    }

    public void openLink(String link){
        Log.d("HomeFragmentContainer", "openWebLink, link: " + link);
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Three cases: an empty list gives one static placeholder slide; otherwise one slide per item;
     * and exactly one item also turns off cycling and the indicator.
     */
    private void initSliderView(List<Slide> slider) {
        if (slider.size() == 0){
            //slide placeholder
            BaseSliderView slide = new DefaultSliderView(getActivity());
            slide.image(R.drawable.slider_placeholder);
            sliderLayout.addSlider(slide);
            sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sliderLayout.stopAutoCycle();
            // The empty onTransform leaves the single page without any page-change animation.
            sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        } else {
            for (final Slide item : slider) {
                BaseSliderView slide;
                // A slide with a title uses a text slider that shows it as the description;
                // without one, a plain image slide.
                if (TextUtils.isEmpty(item.getTitle())) {
                    slide = new DefaultSliderView(getActivity());
                } else {
                    slide = new TextSliderView(getActivity());
                    slide.description(item.getTitle());
                }

                slide.image(item.getImg());
                // The same placeholder is shown when the image fails to load and when the image
                // value is empty.
                slide.error(R.drawable.item_slider_placeholder);
                slide.empty(R.drawable.item_slider_placeholder);
                // A click listener is added only when the slide has a URL. The item is final so
                // the listener can read it later.
                if (!TextUtils.isEmpty(item.getUrl())) {
                    slide.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            openSlideDetails(item.getUrl());
                        }
                    });
                }

                slide.setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
                    @Override
                    public void onStart(BaseSliderView baseSliderView) {
                        Log.d("OnImageLoad > ", "onStart");
                    }

                    @Override
                    public void onEnd(boolean b, BaseSliderView baseSliderView) {
                    }
                });
                sliderLayout.addSlider(slide);
            }

            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
            // 6000 ms between automatic slide changes.
            sliderLayout.setDuration(6000L);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

            // With a single slide there is nothing to cycle to, so this repeats the placeholder
            // case's settings.
            if (slider.size() == 1) {
                sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                sliderLayout.stopAutoCycle();
                sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                    @Override
                    protected void onTransform(View view, float v) {

                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Cycling, which onStop stops, starts again where initSliderView left it on (two or more
        // slides).
        HomeData homeData = (HomeData) getArguments().getSerializable(KEY_DATA);
        if (sliderLayout != null && homeData != null && homeData.getSlider() != null && homeData.getSlider().size() > 1)
            sliderLayout.startAutoCycle();
    }

    @Override
    public void onStop() {
        // The slider field is set only in initView, hence the null check.
        if (sliderLayout != null)
            sliderLayout.stopAutoCycle();
        super.onStop();
    }
}
