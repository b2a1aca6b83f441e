/*
 * Wheel adapter for string items that highlights the item at index current. getItem records the
 * index being requested, and configureTextView compares it with currentValue: the matching item
 * gets bold text in white (or textColorId), and the others get normal text in the accent color (or
 * textColorId). With a positive textColorId both cases use that color, so only the typeface
 * differs. For example, current 2 makes index 2 bold.
 */
package com.lorredex.navad.widget.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;

public class StringArrayAdapter extends ArrayWheelAdapter<String>
{
	int currentValue;
	int currentItem;
	Typeface tf;
	Context context;
	int textColorId;


	public StringArrayAdapter ( Context context , String[] items , int current )
	{
		super ( context , items );
		this.context = context;
		this.currentValue = current;
		// Only this constructor sets the text size to 25; the color constructor keeps the base
		// adapter's size.
		this.setTextSize ( 25 );
	}


	public StringArrayAdapter ( Context context , String[] items , int current , int color )
	{
		super ( context , items );
		this.context = context;
		this.currentValue = current;
		this.textColorId = color;
	}


	@Override
	protected void configureTextView ( TextView view )
	{
		super.configureTextView ( view );
		if ( currentItem == currentValue )
		{
			view.setTextColor ( context.getResources ().getColor ( ( textColorId > 0 )? textColorId : android.R.color.white ) );
			tf = NavadApplication.getInstance ().getBoldTypeFace ();
		}
		else
		{
			tf = NavadApplication.getInstance ().getNormalTypeFace ();
			view.setTextColor ( context.getResources ().getColor ( ( textColorId > 0 )? textColorId : R.color.colorAccent ) );
		}
		view.setTypeface ( tf );
	}


	@Override
	public View getItem ( int index , View cachedView , ViewGroup parent )
	{
		// Stored before delegating, so that configureTextView, when reached during this call,
		// compares against the index being built.
		currentItem = index;
		return super.getItem ( index , cachedView , parent );
	}
}
