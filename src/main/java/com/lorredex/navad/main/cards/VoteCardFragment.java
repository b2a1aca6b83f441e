/*
 * Shows one poll as a card: a title built from the poll string and the Vote id, the date, and the
 * question, all taken from the Vote stored under key_vote. onCreateView must set vote before
 * initView, which dereferences it. The card's button switches MainActivity to the prediction tab.
 */
package com.lorredex.navad.main.cards;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.base.BaseFragment;
import com.lorredex.navad.data.model.home.Vote;
import com.lorredex.navad.main.MainActivity;

public class VoteCardFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Vote vote;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		CardView v = (CardView) super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_vote_card, v, false);
		if (v != null) v.addView(view);

		// Read before initView because initView uses vote's fields; a missing Vote would fail
		// there.
		vote = (Vote) getArguments().getSerializable("key_vote");

		initView();

		return v;
	}

	private void initView() {
		TextView title = view.findViewById(R.id.title);
		TextView date = view.findViewById(R.id.date);
		TextView question = view.findViewById(R.id.question);

		Button btn = view.findViewById(R.id.btn);
		btn.setOnClickListener(this);

		// For a Vote with id 12, the title is the poll string, a space, then 12.
		String t = getString(R.string.poll) + " " + vote.getId();
		title.setText(t);

		date.setText(vote.getPdate());

		question.setTypeface(NavadApplication.getInstance().getMediumTypeFace());
		question.setText(vote.getDesc());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn:
				gotoVotting();
				break;
		}
	}

	private void gotoVotting() {
		((MainActivity) getParentActivity()).setCurrentTab(R.id.menu_prediction, "");
	}

}
