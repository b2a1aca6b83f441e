package com.lorredex.navad.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tab layout whose tab titles can be given another typeface.
 */
public class CustomTabLayout extends TabLayout
{
	public CustomTabLayout ( Context context )
	{
		super ( context );
	}


	public CustomTabLayout ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
	}


	public CustomTabLayout ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
	}


	/**
	 * Sets typeface on the titles of the tabs there are now, so call it after the tabs are added
	 * (e.g. after setupWithViewPager).
	 */
	public void changeTabsFont ( Typeface typeface )
	{
		ViewGroup strip = ( ViewGroup ) getChildAt ( 0 );
		for ( int i = 0 ; i < strip.getChildCount () ; i++ )
		{
			View tab = strip.getChildAt ( i );
			if ( tab instanceof ViewGroup )
			{
				ViewGroup tabView = ( ViewGroup ) tab;
				for ( int j = 0 ; j < tabView.getChildCount () ; j++ )
				{
					if ( tabView.getChildAt ( j ) instanceof TextView )
					{
						( ( TextView ) tabView.getChildAt ( j ) ).setTypeface ( typeface );
					}
				}
			}
		}
	}
}
