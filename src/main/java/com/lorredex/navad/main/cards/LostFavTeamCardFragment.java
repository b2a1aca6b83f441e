/*
 * A card with two buttons: one opens RegisterActivity in its favourite-team selection state, and
 * the other dismisses the card. After selection, a RESULT_OK also dismisses the card. Dismissing
 * clears the show-lost-fav-team preference and hides the card in place.
 */
package com.lorredex.navad.main.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.register.RegisterActivity;
import com.lorredex.navad.widget.CustomButton;

public class LostFavTeamCardFragment extends BaseFragment implements View.OnClickListener {
    private CardView card;
    private View view;

    /**
     * Lets onActivityResult recognise the reply from the RegisterActivity launched by gotoFavTeam.
     */
    public static final int REQUEST_CODE = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        card = (CardView) super.onCreateView(inflater, container, savedInstanceState);
        // The card is passed as parent only so layout params are generated. The view is then added
        // by hand, and only when a card exists.
        view = inflater.inflate(R.layout.fragment_lost_favteam_card, card, false);
        if (card != null) card.addView(view);
        initView();
        return card;
    }

    private void initView() {
        CustomButton selectNewTeam = view.findViewById(R.id.select_new);
        CustomButton ignore = view.findViewById(R.id.no);
        selectNewTeam.setOnClickListener(this);
        ignore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_new:
                gotoFavTeam();
                break;

            case R.id.no:
                dismissCard();
                break;

            default:
                break;
        }
    }

    private void gotoFavTeam() {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        intent.putExtra("key_state", "state_set_fav");
        intent.putExtra("reselect_fav_team", true);
        // The wizard state is stored before the activity starts, so it is already set when
        // RegisterActivity opens.
        Preferences.getInstance().setWizardState("favteam");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result keeps the card visible, so the user can try again.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            dismissCard();
        }
    }

    private void dismissCard() {
        // Uses the card field set in onCreateView, so this must not run before the view is
        // created.
        Preferences.getInstance().setShowLostFavTeam(false);
        card.setVisibility(View.GONE);
    }
}
