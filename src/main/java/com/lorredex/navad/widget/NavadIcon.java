package com.lorredex.navad.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view drawn in the app's icon font (assets fonts/navad.ttf), so each character of its text
 * is an icon glyph.
 */
public class NavadIcon extends AppCompatTextView
{
	private static Typeface iconTypeface;


	public NavadIcon ( Context context )
	{
		super ( context );
		setTypeface ( getIconTypeface ( context ) );
	}


	public NavadIcon ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		setTypeface ( getIconTypeface ( context ) );
	}


	public NavadIcon ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
		setTypeface ( getIconTypeface ( context ) );
	}


	/**
	 * Loaded once per process.
	 */
	private static synchronized Typeface getIconTypeface ( Context context )
	{
		if ( iconTypeface == null )
		{
			iconTypeface = Typeface.createFromAsset ( context.getApplicationContext ().getAssets () , "fonts/navad.ttf" );
		}
		return iconTypeface;
	}
}
