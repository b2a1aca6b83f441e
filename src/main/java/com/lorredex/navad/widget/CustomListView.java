package com.lorredex.navad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that is as tall as all its rows, for lists inside a scroll view: it never scrolls by
 * itself.
 */
public class CustomListView extends ListView
{
	public CustomListView ( Context context )
	{
		super ( context );
	}


	public CustomListView ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
	}


	public CustomListView ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
	}


	@Override
	protected void onMeasure ( int widthMeasureSpec , int heightMeasureSpec )
	{
		// AT_MOST with the largest size a spec can carry makes ListView measure every row.
		super.onMeasure ( widthMeasureSpec , MeasureSpec.makeMeasureSpec ( Integer.MAX_VALUE >> 2 , MeasureSpec.AT_MOST ) );
	}
}
