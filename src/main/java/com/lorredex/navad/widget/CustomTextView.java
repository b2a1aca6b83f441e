/*
 * Text view that applies the app's normal typeface and the anti-alias, subpixel and linear text
 * paint flags in each constructor, the same setup CustomButton uses. It also carries a
 * skipPersianStyle flag that this class only stores and returns; nothing here reads the flag to
 * change how text is drawn.
 */
package com.lorredex.navad.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;

public class CustomTextView extends AppCompatTextView
{
	/**
	 * Defaults to false until setSkipPersianStyle is called.
	 */
	private boolean skipPersianStyle;


	public CustomTextView ( Context context )
	{
		super ( context );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}


	public CustomTextView ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}


	public CustomTextView ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}


	public boolean isSkipPersianStyle ()
	{
		return skipPersianStyle;
	}


	public void setSkipPersianStyle ( boolean skipPersianStyle )
	{
		this.skipPersianStyle = skipPersianStyle;
	}


	/**
	 * Passes straight through to the AppCompat implementation; text and buffer type are not
	 * altered here.
	 */
	@Override
	public void setText ( CharSequence text , TextView.BufferType type )
	{
		super.setText ( text , type );
	}
}
