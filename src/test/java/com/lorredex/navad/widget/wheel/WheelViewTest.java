/*
 * Checks that a cyclic ten-item WheelView wraps from the last item to the first and back. The
 * wheel is measured and laid out under Robolectric and set to item 9, then dragged one item up and
 * one item down through synthetic touch events, while a changing listener logs each change as
 * old>new.
 */
package com.lorredex.navad.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /** A score wheel turned one item past 9 shows 0, and back past 0 shows 9. */
    @Test
    public void cyclicWheelWrapsAtBothEnds() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
        wheel.setCyclic(true);
        // Unspecified specs let the wheel pick its own size; measuring and laying it out gives it
        // the width and height that drag uses for its touch point.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(oldValue + ">" + newValue));
        // Going from item 0 to 9 here is already reported to the listener, which is why the
        // expected log starts with 0>9.
        wheel.setCurrentItem(9);

        // A third of the measured height is the distance this test treats as one item; the
        // negative value drags up towards the next item.
        int item = wheel.getMeasuredHeight() / 3;
        drag(wheel, -item);
        assertEquals(0, wheel.getCurrentItem());
        drag(wheel, item);
        assertEquals(9, wheel.getCurrentItem());
        assertEquals("[0>9, 9>0, 0>9]", changes.toString());
    }

    /** A slow drag by dy pixels (negative: up, towards the next items). */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // The move and the lift come one and two seconds after the press, so the drag is slow.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
