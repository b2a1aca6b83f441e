package com.lorredex.navad.common.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorredex.navad.league.detail.MatchDetailActivity;
import com.lorredex.navad.main.MainActivity;

/**
 * Base of the card fragments: onCreateView returns an empty CardView, into which the subclass
 * adds its own layout. The host is MainActivity (home and profile cards) or MatchDetailActivity
 * (match detail cards).
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CardView card = new CardView(inflater.getContext());
        card.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setRadius(dp(4));
        card.setCardElevation(dp(2));
        card.setUseCompatPadding(true);
        return card;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public AppCompatActivity getParentActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * The host's presenter, or null when the fragment is not attached to one of the two hosts.
     */
    public MatchPresenter getPresenter() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getPresenter();
        } else if (getActivity() instanceof MatchDetailActivity) {
            return ((MatchDetailActivity) getActivity()).getPresenter();
        }
        return null;
    }
}
