/*
 * Edit text that uses the app's normal typeface and reports the back key to an optional listener
 * before the input method handles it.
 */
package com.lorredex.navad.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.lorredex.navad.NavadApplication;

public class CustomEditText extends AppCompatEditText
{
	/**
	 * Null until setCustomEventListener is called; while it is null, back presses are not
	 * reported.
	 */
	OnCustomEventListener mListener;


	public CustomEditText ( Context context )
	{
		super ( context );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
	}


	public CustomEditText ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
	}


	public CustomEditText ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
	}


	public void setCustomEventListener ( OnCustomEventListener listener )
	{
		mListener = listener;
	}


	/**
	 * Fires only on the back key's down action, so the matching up event does not report again.
	 * The event is always passed on to super afterward, so reporting it does not consume it.
	 */
	@Override
	public boolean onKeyPreIme ( int keyCode , KeyEvent event )
	{
		if ( mListener != null )
		{
			if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction () == KeyEvent.ACTION_DOWN )
			{
				mListener.onEvent ();
			}
		}
		return super.onKeyPreIme ( keyCode , event );
	}
}
