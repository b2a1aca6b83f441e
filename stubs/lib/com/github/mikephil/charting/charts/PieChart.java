/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), not the real library: only the pie
 * chart members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A pie drawn clockwise from the top, one slice per entry, around a white hole of half its radius
 * (the library's default), with the values written on the slices and the legend in a row below. A tap on a slice highlights it (moves it out by the data set's
 * selection shift) when the data allows highlighting; a drag turns the pie when rotation is
 * enabled.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private Description description = new Description();
    private PieData data;
    private boolean drawEntryLabels = true;
    private android.graphics.Typeface entryLabelTypeface;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private int highlighted = -1;
    private float centerX, centerY, radius, lastTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    /**
     * PieEntry carries no label here, so there is never an entry label to draw.
     */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelTypeface(android.graphics.Typeface typeface) {
        entryLabelTypeface = typeface;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Null clears the highlighted slice.
     */
    public void highlightValues(Object[] highlights) {
        // The argument is ignored and every call clears the highlight, unlike MPAndroidChart,
        // where a non-null array highlights the given values and only null or an empty array
        // clears.
        highlighted = -1;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = legend.isEnabled() && !legend.getEntries().isEmpty()
                ? dp(Math.max(legend.getTextSize(), legend.getFormSize())) + dp(12) : 0;
        float shift = dp(set.getSelectionShift());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        centerX = getPaddingLeft() + width / 2f;
        centerY = getPaddingTop() + height / 2f;
        radius = Math.max(0, Math.min(width, height) / 2f - shift);

        List<PieEntry> entries = set.getEntries();
        float total = data.getTotal();
        int nonZero = 0;
        for (PieEntry entry : entries) {
            if (entry.getValue() > 0) nonZero++;
        }
        float gap = nonZero > 1 && radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        paint.setTypeface(data.getValueTypeface());
        float angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float value = entries.get(i).getValue();
            float sweep = value / total * 360f;
            if (sweep > 0) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float out = i == highlighted ? shift : 0;
                float cx = centerX + (float) Math.cos(middle) * out;
                float cy = centerY + (float) Math.sin(middle) * out;
                oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, Math.max(sweep - gap, 0.1f), true, paint);
                if (data.isDrawValuesEnabled()) {
                    paint.setColor(data.getValueTextColor());
                    canvas.drawText(data.getValueFormatter().getFormattedValue(value),
                            cx + (float) Math.cos(middle) * radius * 0.75f,
                            cy + (float) Math.sin(middle) * radius * 0.75f + paint.getTextSize() / 3f, paint);
                }
            }
            angle += sweep;
        }
        if (total > 0) {
            paint.setColor(Color.WHITE);
            // Only the white hole is drawn here; MPAndroidChart by default also draws a
            // half-transparent white ring around the hole, out to 55% of the radius.
            canvas.drawCircle(centerX, centerY, radius * 0.5f, paint);
        }
        if (legendHeight > 0) {
            drawLegend(canvas, getHeight() - getPaddingBottom() - legendHeight / 2f);
        }
        String text = description != null ? description.getText() : null;
        if (text != null && !text.isEmpty()) {
            paint.setColor(legend.getTextColor());
            paint.setTextSize(dp(8));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, getWidth() - getPaddingRight() - dp(2), getHeight() - getPaddingBottom() - dp(2), paint);
        }
    }

    /**
     * One centred row around y; right to left puts the first entry rightmost and each form on the
     * right of its label.
     */
    private void drawLegend(Canvas canvas, float y) {
        paint.setTextSize(dp(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float formSpace = dp(legend.getFormToTextSpace());
        float entrySpace = dp(legend.getXEntrySpace());
        List<LegendEntry> entries = legend.getEntries();
        float rowWidth = 0;
        for (LegendEntry entry : entries) {
            rowWidth += form + formSpace + paint.measureText(label(entry));
        }
        rowWidth += entrySpace * (entries.size() - 1);
        boolean rtl = legend.getDirection() == Legend.LegendDirection.RIGHT_TO_LEFT;
        float x = rtl ? (getWidth() + rowWidth) / 2f : (getWidth() - rowWidth) / 2f;
        for (LegendEntry entry : entries) {
            float textWidth = paint.measureText(label(entry));
            float formLeft = rtl ? x - form : x;
            float textLeft = rtl ? formLeft - formSpace - textWidth : x + form + formSpace;
            paint.setColor(entry.formColor);
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(formLeft + form / 2f, y, form / 2f, paint);
            } else {
                canvas.drawRect(formLeft, y - form / 2f, formLeft + form, y + form / 2f, paint);
            }
            paint.setColor(legend.getTextColor());
            canvas.drawText(label(entry), textLeft, y - (paint.ascent() + paint.descent()) / 2f, paint);
            float step = form + formSpace + textWidth + entrySpace;
            x += rtl ? -step : step;
        }
    }

    private static String label(LegendEntry entry) {
        return entry.label != null ? entry.label : "";
    }

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = touchAngle(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled) {
                    float now = touchAngle(event.getX(), event.getY());
                    // Turning stops as soon as the finger lifts in this stub; MPAndroidChart by
                    // default keeps a flung pie turning and slowing down after ACTION_UP.
                    rotationAngle = (rotationAngle + now - lastTouchAngle + 360f) % 360f;
                    lastTouchAngle = now;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (data.isHighlightEnabled()) {
                    float dx = event.getX() - centerX;
                    float dy = event.getY() - centerY;
                    int index = -1;
                    if (dx * dx + dy * dy <= radius * radius) {
                        index = sliceAt(touchAngle(event.getX(), event.getY()));
                    }
                    highlighted = index == highlighted ? -1 : index;
                    invalidate();
                }
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private int sliceAt(float touchAngle) {
        float total = data.getTotal();
        if (total <= 0) {
            return -1;
        }
        float offset = ((touchAngle - rotationAngle) % 360f + 360f) % 360f;
        float angle = 0;
        List<PieEntry> entries = data.getDataSet().getEntries();
        for (int i = 0; i < entries.size(); i++) {
            angle += entries.get(i).getValue() / total * 360f;
            if (offset < angle) {
                return i;
            }
        }
        return -1;
    }
}
