/*
 * Shows a card of prediction winners. onCreateView inflates the layout, shows a progress bar and
 * asks the host's MainPresenter for winners. On success, showWinners hops to the UI thread and
 * initView fills in the title, date and winner list, or shows the noWinner panel when there are no
 * winners. On error, getConfigFailure hides the progress bar and asks MainActivity to show its
 * server error. The callback may arrive after the fragment is detached, so each step rechecks
 * isAdded, and the host activity must be a MainActivity because getParentActivity casts to it.
 */
package com.lorredex.navad.vote.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorredex.navad.R;
import com.lorredex.navad.adapter.WinnerAdapter;
import com.lorredex.navad.data.DataSource;
import com.lorredex.navad.data.model.WinnersData;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.navad.main.MainPresenter;
import com.lorredex.navad.widget.CustomListView;

public class PreviousWinnersFragment extends Fragment
{
	private static final String TAG = PreviousWinnersFragment.class.getSimpleName();
	private ProgressBar progressBar;
	private RelativeLayout noWinner;
	private CardView card;
	/**
	 * Root view kept so that initView can look up its children once the data arrives.
	 */
	private View view;


	@Nullable
	@Override
	public View onCreateView ( LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState )
	{
		view = inflater.inflate ( R.layout.fragment_prediction_winners , container , false );
		card = ( CardView ) view.findViewById ( R.id.card );
		noWinner = ( RelativeLayout ) view.findViewById ( R.id.noWinner );
		progressBar = ( ProgressBar ) view.findViewById ( R.id.progressBar );
		// Stays visible until initView or getConfigFailure hides it.
		progressBar.setVisibility ( View.VISIBLE );
		MainPresenter presenter = getPresenter ();
		if ( presenter != null )
		{
			presenter.getWinners ( new DataSource.GetWinnersCallback ()
			{
				@Override
				public void onSuccess ( WinnersData winnersData )
				{
					if ( isAdded () )
					{
						showWinners ( winnersData );
					}
				}


				@Override
				public void onError ( int resCode )
				{
					if ( isAdded () )
					{
						getConfigFailure ( resCode );
						Log.d ( TAG , "onError: resCode: " + resCode );
					}
				}
			} );
		}
		// Reported on every view creation, whether or not a request was sent.
		getParentActivity ().sendScreenName ( "Winners" );
		return view;
	}


	private void showWinners ( final WinnersData winnersData )
	{
		// Callbacks may run off the main thread, so view work is posted to the UI thread. With no
		// activity the result is dropped.
		if ( getActivity () != null )
		{
			getActivity ().runOnUiThread ( new Runnable ()
			{
				@Override
				public void run ()
				{
					if ( PreviousWinnersFragment.this.isAdded () )
					{
						initView ( winnersData );
					}
				}
			} );
		}
	}


	private void initView ( WinnersData data )
	{
		if ( isAdded () && getActivity () != null )
		{
			progressBar.setVisibility ( View.GONE );
			// A null data object or an empty winner list shows noWinner instead. When data is
			// present, getWinners() must not return null.
			if ( data != null && data.getWinners ().size () > 0 )
			{
				card.setVisibility ( View.VISIBLE );
				ScrollView scroll = ( ScrollView ) view.findViewById ( R.id.scroll );
				// Together these make the ScrollView take focus ahead of its children, including
				// the list.
				scroll.setFocusableInTouchMode ( true );
				scroll.setDescendantFocusability ( ViewGroup.FOCUS_BEFORE_DESCENDANTS );
				TextView titleView = ( TextView ) view.findViewById ( R.id.title );
				TextView date = ( TextView ) view.findViewById ( R.id.date );
				CustomListView listView = ( CustomListView ) view.findViewById ( R.id.list );
				// The title is the prediction_winners string, a space and the voting id; for
				// example, voting id 14 gives "<label> 14".
				String number = getString ( R.string.prediction_winners ) + " " + data.getVotingId ();
				titleView.setText ( number );
				date.setText ( data.getPdate () );
				if ( data.getWinners ().size () > 0 )
				{
					WinnerAdapter winnerAdapter = new WinnerAdapter ( getActivity () , data.getWinners () );
					listView.setAdapter ( winnerAdapter );
				}
			}
			else
			{
				noWinner.setVisibility ( View.VISIBLE );
			}
		}
	}


	public void getConfigFailure ( final int resultCode )
	{
		if ( isAdded () && getActivity () != null )
		{
			getActivity ().runOnUiThread ( new Runnable ()
			{
				@Override
				public void run ()
				{
					progressBar.setVisibility ( View.GONE );
					if ( getParentActivity () != null )
					{
						// The error callback is keyed to menu_prediction, so MainActivity decides
						// what follows from this screen's failure.
						getParentActivity ().showServerError ( getParentActivity ().getErrorCallback ( R.id.menu_prediction ) );
					}
				}
			} );
		}
	}


	/**
	 * Returns null while the fragment is not attached; the cast requires a MainActivity host.
	 */
	private MainActivity getParentActivity ()
	{
		return ( MainActivity ) getActivity ();
	}


	private MainPresenter getPresenter ()
	{
		return getParentActivity ().getPresenter ();
	}
}
