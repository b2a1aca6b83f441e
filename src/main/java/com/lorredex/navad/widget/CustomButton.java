/*
 * Button that, in each of its three constructors, applies the app's normal typeface from
 * NavadApplication and turns on anti-aliased, subpixel and linear text paint flags, so buttons
 * built from XML or from code render text the same way. NavadApplication.getInstance() must
 * already be available when the view is built.
 */
package com.lorredex.navad.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorredex.navad.NavadApplication;

public class CustomButton extends Button
{
	public CustomButton ( Context context )
	{
		super ( context );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		// The flags are OR-ed into the current paint flags, so any flags already set are kept.
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}


	public CustomButton ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}


	public CustomButton ( Context context , AttributeSet attrs , int defStyleAttr )
	{
		super ( context , attrs , defStyleAttr );
		setTypeface ( NavadApplication.getInstance ().getNormalTypeFace () );
		int flags = getPaintFlags ();
		flags |= Paint.ANTI_ALIAS_FLAG;
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		flags |= Paint.LINEAR_TEXT_FLAG;
		setPaintFlags ( flags );
	}
}
