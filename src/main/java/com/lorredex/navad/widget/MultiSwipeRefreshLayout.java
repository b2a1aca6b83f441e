package com.lorredex.navad.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Swipe-to-refresh layout that looks at the given descendants, not at its direct child, to tell
 * whether the content can still scroll up: a pull refreshes only when one of them is shown and
 * already at its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout
{
	private int[] swipeableChildren;


	public MultiSwipeRefreshLayout ( Context context )
	{
		super ( context );
	}


	public MultiSwipeRefreshLayout ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
	}


	public void setSwipeableChildren ( int... ids )
	{
		swipeableChildren = ids;
	}


	@Override
	public boolean canChildScrollUp ()
	{
		if ( swipeableChildren == null || swipeableChildren.length == 0 )
		{
			return super.canChildScrollUp ();
		}
		for ( int id : swipeableChildren )
		{
			View view = findViewById ( id );
			if ( view != null && view.isShown () && !view.canScrollVertically ( -1 ) )
			{
				return false;
			}
		}
		return true;
	}
}
