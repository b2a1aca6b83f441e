package com.lorredex.navad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical panel that shows or hides its content. Children are found by order: the last child is
 * the content, shown only while the panel is expanded; when there are two or more children the
 * first is the handle. Every child but the content always shows. The panel starts collapsed
 * (the content is hidden once inflated). It does not listen for clicks itself: callers call
 * toggle() from their own control, and learn of each change through the OnExpandListener.
 */
public class ExpandablePanel extends LinearLayout
{
	private View handle;
	private View content;
	private boolean expanded;
	private OnExpandListener listener;


	public ExpandablePanel ( Context context )
	{
		this ( context , null );
	}


	public ExpandablePanel ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		setOrientation ( VERTICAL );
	}


	@Override
	protected void onFinishInflate ()
	{
		super.onFinishInflate ();
		int count = getChildCount ();
		if ( count > 0 )
		{
			content = getChildAt ( count - 1 );
			content.setVisibility ( View.GONE );
		}
		handle = count > 1 ? getChildAt ( 0 ) : null;
	}


	public void setOnExpandListener ( OnExpandListener listener )
	{
		this.listener = listener;
	}


	/**
	 * Expands a collapsed panel or collapses an expanded one.
	 */
	public void toggle ()
	{
		if ( content == null )
		{
			return;
		}
		expanded = !expanded;
		content.setVisibility ( expanded ? View.VISIBLE : View.GONE );
		if ( listener != null )
		{
			if ( expanded )
			{
				listener.onExpand ( handle , content );
			}
			else
			{
				listener.onCollapse ( handle , content );
			}
		}
	}


	public interface OnExpandListener
	{
		void onExpand ( View handle , View content );

		void onCollapse ( View handle , View content );
	}
}
