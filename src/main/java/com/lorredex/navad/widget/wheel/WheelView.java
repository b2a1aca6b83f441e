/*
 * Touches drive the wheel through the gesture detector: drags call turnBy directly, while flings
 * and the final settle run the Scroller, whose position computeScroll feeds to turnBy as deltas.
 * turnBy keeps offset and currentItem in step, moving to a neighbour whenever the offset passes
 * half an item. The settle then animates the leftover offset back to zero. onDraw draws up to five
 * adapter views around the middle, shifted by offset. The views are measured and laid out by hand
 * because the wheel has no child views.
 */
package com.lorredex.navad.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the adapter's items with the current item in the middle and its neighbours
 * above and below. A drag or fling turns it, a tap on a neighbour moves there; the item nearest
 * the middle becomes current as it passes, and the wheel settles on it when released. A cyclic
 * wheel wraps from the last item to the first and back (9, 0, 1 ...); otherwise it stops at the
 * ends. Every change of the current item, by the user or by setCurrentItem, is reported to the
 * changing listeners.
 */
public class WheelView extends View
{
	/**
	 * Rows the measured height is made for: the current item and one neighbour on each side.
	 */
	private static final int VISIBLE_ITEMS = 3;
	/**
	 * Length of the settle animation in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int SETTLE_DURATION = 200;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<> ();
	/**
	 * One slot per drawn row, from currentItem - 2 to currentItem + 2, so rows that slide in while
	 * offset moves are drawn too. Each slot's view is handed back to the adapter as convertView.
	 */
	private final View[] cachedViews = new View[ VISIBLE_ITEMS + 2 ];
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	private int itemHeight;
	/**
	 * How far, in pixels, the wheel is turned past the current item (positive: towards the next).
	 */
	private float offset;
	/**
	 * Scroller y already passed to turnBy. It is reset to 0 before each fling or settle because
	 * both start scrolling at 0.
	 */
	private int lastScrollY;
	/**
	 * True while the Scroller runs a settle rather than a fling, so computeScroll knows whether to
	 * finish at rest or to start a settle when the animation ends.
	 */
	private boolean settling;


	public WheelView ( Context context )
	{
		this ( context , null );
	}


	public WheelView ( Context context , AttributeSet attrs )
	{
		super ( context , attrs );
		scroller = new Scroller ( context );
		gestureDetector = new GestureDetector ( context , new GestureDetector.SimpleOnGestureListener ()
		{
			@Override
			public boolean onDown ( MotionEvent e )
			{
				// A finger on the wheel stops any running fling or settle, so the drag starts from
				// where the wheel is.
				scroller.forceFinished ( true );
				settling = false;
				if ( getParent () != null )
				{
					// Keeps an enclosing scrolling parent from taking over the vertical drag.
					getParent ().requestDisallowInterceptTouchEvent ( true );
				}
				return true;
			}


			@Override
			public boolean onScroll ( MotionEvent e1 , MotionEvent e2 , float distanceX , float distanceY )
			{
				// distanceY is the previous y minus the current y, so dragging up gives a positive
				// distance and turns towards the next item.
				turnBy ( distanceY );
				return true;
			}


			@Override
			public boolean onFling ( MotionEvent e1 , MotionEvent e2 , float velocityX , float velocityY )
			{
				lastScrollY = 0;
				// Velocity is negated so an upward fling makes y grow, the same sign turnBy uses
				// for the next item. The huge bounds keep the fling from being clipped.
				scroller.fling ( 0 , 0 , 0 , ( int ) -velocityY , 0 , 0 , -Integer.MAX_VALUE / 2 , Integer.MAX_VALUE / 2 );
				invalidate ();
				return true;
			}


			@Override
			public boolean onSingleTapUp ( MotionEvent e )
			{
				// Rows between the tap and the middle. With items 100 px high in a 300 px view, a
				// tap at y = 260 gives round(110 / 100) = 1, the next item.
				int steps = Math.round ( ( e.getY () - getHeight () / 2f ) / getItemHeight () );
				setCurrentItem ( currentItem + steps );
				return true;
			}
		} );
	}


	public void setViewAdapter ( ArrayWheelAdapter<?> adapter )
	{
		this.adapter = adapter;
		// Zero makes getItemHeight measure again from the new adapter's first item. Clearing the
		// cache keeps views of the old adapter from being reused.
		itemHeight = 0;
		for ( int i = 0 ; i < cachedViews.length ; i++ )
		{
			cachedViews[ i ] = null;
		}
		requestLayout ();
		invalidate ();
	}


	public void setCyclic ( boolean cyclic )
	{
		this.cyclic = cyclic;
		invalidate ();
	}


	public void addChangingListener ( OnWheelChangedListener listener )
	{
		changingListeners.add ( listener );
	}


	public int getCurrentItem ()
	{
		return currentItem;
	}


	/**
	 * Makes index current and centred. A cyclic wheel wraps an index out of range onto the items;
	 * otherwise such an index, or a wheel without items, is ignored.
	 */
	public void setCurrentItem ( int index )
	{
		int count = getItemsCount ();
		if ( count == 0 )
		{
			return;
		}
		if ( index < 0 || index >= count )
		{
			if ( !cyclic )
			{
				return;
			}
			// For example, -1 with 10 items becomes 9.
			index = wrap ( index , count );
		}
		if ( index == currentItem )
		{
			return;
		}
		// Stops a fling or settle and drops the offset, so the new item sits exactly in the middle
		// instead of being moved on by the animation.
		scroller.forceFinished ( true );
		settling = false;
		offset = 0;
		changeCurrentItem ( index );
	}


	private int getItemsCount ()
	{
		return adapter == null ? 0 : adapter.getItemsCount ();
	}


	private static int wrap ( int index , int count )
	{
		// Java's % keeps the sign of the dividend, so -1 % 10 is -1. Adding count and taking %
		// again gives 9; 12 gives 2.
		return ( ( index % count ) + count ) % count;
	}


	private void changeCurrentItem ( int index )
	{
		int old = currentItem;
		currentItem = index;
		// Loops over a copy, so a listener that adds another listener does not disturb the
		// iteration.
		for ( OnWheelChangedListener listener : new ArrayList<> ( changingListeners ) )
		{
			listener.onChanged ( this , old , index );
		}
		invalidate ();
	}


	/**
	 * Turns the wheel by distance pixels; the current item changes each time an item passes the
	 * middle.
	 */
	private void turnBy ( float distance )
	{
		int count = getItemsCount ();
		if ( count == 0 )
		{
			return;
		}
		int height = getItemHeight ();
		offset += distance;
		// Example with 100 px items: an offset of 30 plus a distance of 40 gives 70, so steps = 1.
		// The next item becomes current and the offset drops to -30.
		int steps = Math.round ( offset / height );
		int target = currentItem + steps;
		if ( cyclic )
		{
			target = wrap ( target , count );
		}
		else if ( target < 0 || target >= count )
		{
			// Without cycling, the target is held at the first or last item and steps shrinks to
			// match, so the unspent distance stays in offset.
			target = Math.max ( 0 , Math.min ( count - 1 , target ) );
			steps = target - currentItem;
		}
		offset -= steps * height;
		// Offset never exceeds half an item either way. At an end of a non-cyclic wheel this stops
		// the pull at half a row.
		offset = Math.max ( -height / 2f , Math.min ( height / 2f , offset ) );
		if ( target != currentItem )
		{
			changeCurrentItem ( target );
		}
		invalidate ();
	}


	@Override
	public boolean onTouchEvent ( MotionEvent event )
	{
		if ( getItemsCount () == 0 )
		{
			return false;
		}
		boolean handled = gestureDetector.onTouchEvent ( event );
		int action = event.getActionMasked ();
		// After a fling the Scroller is still running here, so the settle is left to computeScroll
		// when the fling ends.
		if ( ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) && scroller.isFinished () )
		{
			settle ();
		}
		// Up and cancel count as handled even when the detector did not consume them.
		return handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
	}


	private void settle ()
	{
		// Under a pixel is snapped to zero without an animation.
		if ( Math.abs ( offset ) < 1 )
		{
			offset = 0;
			invalidate ();
			return;
		}
		settling = true;
		lastScrollY = 0;
		// Scrolls by -offset, so the turnBy deltas from computeScroll walk the offset back to
		// zero.
		scroller.startScroll ( 0 , 0 , 0 , Math.round ( -offset ) , SETTLE_DURATION );
		invalidate ();
	}


	@Override
	public void computeScroll ()
	{
		if ( scroller.computeScrollOffset () )
		{
			int y = scroller.getCurrY ();
			// Only the movement since the last frame is applied.
			turnBy ( y - lastScrollY );
			lastScrollY = y;
			if ( !scroller.isFinished () )
			{
				postInvalidateOnAnimation ();
			}
			else if ( settling )
			{
				settling = false;
				// Clears what rounding the settle distance left over.
				offset = 0;
				invalidate ();
			}
			else
			{
				// A fling has ended: settle onto the item now nearest the middle.
				settle ();
			}
		}
	}


	private int getItemHeight ()
	{
		if ( itemHeight == 0 )
		{
			// Item 0 is measured without constraints. With no items, or a zero height, 36 dp is
			// used instead.
			View view = getItemsCount () > 0 ? adapter.getItem ( 0 , null , null ) : null;
			if ( view != null )
			{
				view.measure ( MeasureSpec.makeMeasureSpec ( 0 , MeasureSpec.UNSPECIFIED ) , MeasureSpec.makeMeasureSpec ( 0 , MeasureSpec.UNSPECIFIED ) );
				itemHeight = view.getMeasuredHeight ();
			}
			if ( itemHeight == 0 )
			{
				itemHeight = ( int ) TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP , 36 , getResources ().getDisplayMetrics () );
			}
		}
		return itemHeight;
	}


	@Override
	protected void onMeasure ( int widthMeasureSpec , int heightMeasureSpec )
	{
		// The content is given at least 48 dp of width.
		int minWidth = ( int ) TypedValue.applyDimension ( TypedValue.COMPLEX_UNIT_DIP , 48 , getResources ().getDisplayMetrics () );
		int width = minWidth + getPaddingLeft () + getPaddingRight ();
		int height = getItemHeight () * VISIBLE_ITEMS + getPaddingTop () + getPaddingBottom ();
		setMeasuredDimension ( resolveSize ( width , widthMeasureSpec ) , resolveSize ( height , heightMeasureSpec ) );
	}


	@Override
	protected void onDraw ( Canvas canvas )
	{
		super.onDraw ( canvas );
		int count = getItemsCount ();
		if ( count == 0 )
		{
			return;
		}
		int height = getItemHeight ();
		int width = getWidth () - getPaddingLeft () - getPaddingRight ();
		// Vertical centre of the area inside the padding.
		float middle = getPaddingTop () + ( getHeight () - getPaddingTop () - getPaddingBottom () ) / 2f;
		int half = cachedViews.length / 2;
		for ( int i = -half ; i <= half ; i++ )
		{
			int index = currentItem + i;
			if ( cyclic )
			{
				index = wrap ( index , count );
			}
			else if ( index < 0 || index >= count )
			{
				// Rows past the ends of a non-cyclic wheel are left blank.
				continue;
			}
			View view = adapter.getItem ( index , cachedViews[ i + half ] , null );
			cachedViews[ i + half ] = view;
			if ( view == null )
			{
				continue;
			}
			view.measure ( MeasureSpec.makeMeasureSpec ( width , MeasureSpec.EXACTLY ) , MeasureSpec.makeMeasureSpec ( height , MeasureSpec.EXACTLY ) );
			view.layout ( 0 , 0 , width , height );
			canvas.save ();
			// Row i is drawn i item heights from the middle, less offset, so a positive offset
			// lifts the next item towards the middle.
			canvas.translate ( getPaddingLeft () , middle - height / 2f + i * height - offset );
			view.draw ( canvas );
			canvas.restore ();
		}
	}
}
