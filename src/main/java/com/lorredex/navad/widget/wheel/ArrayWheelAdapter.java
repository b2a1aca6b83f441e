package com.lorredex.navad.widget.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for an array: item i is a TextView showing items[i].toString(). Subclasses style
 * the view in configureTextView, which runs after the text is set.
 */
public class ArrayWheelAdapter<T>
{
	private static final int DEFAULT_TEXT_SIZE = 24;

	private final Context context;
	private final T[] items;
	private int textSize = DEFAULT_TEXT_SIZE;


	public ArrayWheelAdapter ( Context context , T[] items )
	{
		this.context = context;
		this.items = items;
	}


	/**
	 * In sp.
	 */
	public void setTextSize ( int textSize )
	{
		this.textSize = textSize;
	}


	public int getItemsCount ()
	{
		return items.length;
	}


	protected void configureTextView ( TextView view )
	{
		view.setTextColor ( Color.BLACK );
		view.setGravity ( Gravity.CENTER );
		view.setTextSize ( TypedValue.COMPLEX_UNIT_SP , textSize );
		view.setLines ( 1 );
	}


	/**
	 * The view for item index, reusing convertView when it is a TextView; null for an index out
	 * of range.
	 */
	public View getItem ( int index , View convertView , ViewGroup parent )
	{
		if ( index < 0 || index >= items.length )
		{
			return null;
		}
		TextView view = ( convertView instanceof TextView ) ? ( TextView ) convertView : new TextView ( context );
		// The wheel measures and draws its item views itself; a reused view, already laid out,
		// needs layout params to take new text.
		if ( view.getLayoutParams () == null )
		{
			view.setLayoutParams ( new ViewGroup.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT ) );
		}
		view.setText ( String.valueOf ( items[ index ] ) );
		configureTextView ( view );
		return view;
	}
}
