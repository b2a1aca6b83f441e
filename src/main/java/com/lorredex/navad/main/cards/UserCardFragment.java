/*
 * Builds the user summary card: a colored header, the username as a phone number, either the
 * favourite team flag or a plus button, and the vote count, total points and rank. initView reads
 * all of these from the fragment arguments and Preferences. Clicks go through onClick to
 * MainActivity navigation: the profile tab, the leaderboard, or favourite team selection. Pressing
 * plus sets changeTeam, and onResume then asks the enclosing fragment to reload, choosing that
 * container by the parent argument.
 */
package com.lorredex.navad.main.cards;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.home.Tournament;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.home.HomeFragmentContainer;
import com.lorredex.navad.profile.ProfileFragment;
import com.lorredex.navad.utils.Utils;
import com.bumptech.glide.Glide;

public class UserCardFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "UserCardFragment";

	/**
	 * Holds the value of key_parent. "home", in any letter case, enables the jump to the profile
	 * and decides which container reloads in onResume.
	 */
	private String parent;
	private View view;
	/**
	 * Set when the user leaves to pick a favourite team. Nothing in this class clears it, so once
	 * it is set, every later onResume reloads.
	 */
	private boolean changeTeam = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		CardView v = (CardView) super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_user_card, v, false);
		if (v != null) v.addView(view);

		initView();

		return v;
	}

	private void initView() {
		String tmpUsername = Preferences.getInstance().getTempUsername();

		RelativeLayout topContainer = view.findViewById(R.id.topContainer);
		RelativeLayout bottomContainer = view.findViewById(R.id.bottomContainer);

		TextView logo = view.findViewById(R.id.logo);
		logo.setOnClickListener(this);
		view.findViewById(R.id.rankContainer).setOnClickListener(this);
		view.findViewById(R.id.pointsContainer).setOnClickListener(this);
		TextView plus = view.findViewById(R.id.plus);
		plus.setOnClickListener(this);

		TextView myRank = view.findViewById(R.id.myRank);

		Bundle bundle = getArguments();
		parent = bundle.getString("key_parent");

		int voteCount = bundle.getInt("key_votecount");

		String color = bundle.getString("key_color");

		// Colors are applied only for a non-empty key_color. The converted value is expected to
		// have one leading character before its hex digits, which substring(1) drops. For example,
		// "#FF0000" gives the top area "#80FF0000", an alpha of 0x80 out of 0xFF.
		if (!TextUtils.isEmpty(color)) {
			color = Utils.convertRGB2Hex(color);

			// top area uses a half-transparent version of the color
			topContainer.setBackgroundColor(Color.parseColor("#80" + color.substring(1)));
			bottomContainer.setBackgroundColor(Color.parseColor(color));
			myRank.setTextColor(Color.parseColor(color));
		}

		final Tournament tournament = (Tournament) bundle.getSerializable("key_ipl");

		TextView phone = view.findViewById(R.id.phone);
		TextView votCount = view.findViewById(R.id.voteCount);
		TextView totalPoint = view.findViewById(R.id.totalPoint);
		TextView myRankTxt = view.findViewById(R.id.myRank_text);
		TextView votCountTxt = view.findViewById(R.id.voteCount_text);
		TextView totalPointTxt = view.findViewById(R.id.totalPoint_text);

		ImageView favTeamFlag = view.findViewById(R.id.favTeamFlag);

		String favTeamImg = bundle.getString("key_fav_flag");

		// The flag shows only when a Tournament exists, its favourite team is not -1 and an image
		// address is given. In every other case the plus button is shown, inviting the user to
		// choose a team.
		if ((tournament != null ? tournament.getFavTeam() : -1) != -1 && !TextUtils.isEmpty(favTeamImg)) {
			plus.setVisibility(View.GONE);
			favTeamFlag.setVisibility(View.VISIBLE);


			if (favTeamImg.startsWith("https")) {
				favTeamImg = favTeamImg.replace("https", "http");
			}
			// Glide loads the image into the ImageView asynchronously and shows app_placeholder
			// while loading and on failure.
			Glide.with(this)
					.load(favTeamImg)
					.error(R.drawable.app_placeholder)
					.placeholder(R.drawable.app_placeholder)
					.crossFade()
					.into(favTeamFlag);

			// bringToFront raises whichever element is visible above its overlapping siblings, and
			// invalidate requests a redraw.
			favTeamFlag.bringToFront();
			view.invalidate();
		} else {
			favTeamFlag.setVisibility(View.GONE);
			plus.setVisibility(View.VISIBLE);

			plus.bringToFront();
			view.invalidate();
		}

		if (tmpUsername != null) {
			// A username that begins with 989 loses its first two characters and gains a leading
			// 0, so 989121234567 becomes 09121234567. Any other username is prefixed with +.
			phone.setText(tmpUsername.startsWith("989") ? "0".concat(tmpUsername.substring(2)) : "+".concat(tmpUsername));
		}
		phone.setOnClickListener(this);
		votCount.setText(String.valueOf(voteCount));

		votCount.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
		totalPoint.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
		myRank.setTypeface(NavadApplication.getInstance().getMediumTypeFace());

		votCountTxt.setTypeface(NavadApplication.getInstance().getLightTypeFace());
		myRankTxt.setTypeface(NavadApplication.getInstance().getLightTypeFace());
		totalPointTxt.setTypeface(NavadApplication.getInstance().getLightTypeFace());

		// A missing Tournament shows 0 points. addAmountSeparator receives the number as text.
		totalPoint.setText(Utils.addAmountSeparator((tournament != null ? tournament.getPoint() : 0) + ""));
		// A rank of 0, or no Tournament at all, is shown as -. The conditional short-circuits, so
		// getRank is only called on a non-null tournament.
		myRank.setText((tournament != null ? tournament.getRank() : 0) == 0 ? "-" : Utils.addAmountSeparator(tournament.getRank() + ""));
	}

	@Override
	public void onClick(View v) {
		// Logo and phone share one case and open the profile tab only when the card sits on home.
		// The rank and points areas both open the leaderboard.
		switch (v.getId()) {
			case R.id.logo:
			case R.id.phone:
				if ("home".equalsIgnoreCase(parent)) gotoProfile();
				break;
			case R.id.rankContainer:
				((MainActivity) getParentActivity()).gotoLeaderBoardFragment();
				break;
			case R.id.pointsContainer:
				((MainActivity) getParentActivity()).gotoLeaderBoardFragment();
				break;
			case R.id.plus:
				changeTeam = true;
				((MainActivity) getParentActivity()).gotoFavTeamSelect();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: called");
		if (changeTeam) {
			// On home, the card sits two fragments below HomeFragmentContainer, so the grandparent
			// is the one reloaded. Anywhere else, the direct parent must be a ProfileFragment or
			// the cast fails.
			if ("home".equalsIgnoreCase(parent)) ((HomeFragmentContainer) getParentFragment().getParentFragment()).loadData(true);
			else ((ProfileFragment) getParentFragment()).loadData(1, true);
		}
	}

	private void gotoProfile() {
		((MainActivity) getParentActivity()).setCurrentTab(R.id.menu_profile, "");
	}
}
