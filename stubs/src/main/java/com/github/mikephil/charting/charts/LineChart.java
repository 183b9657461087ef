/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (v3.0 API; the
 * library is not served from a Maven repository). A plain View that holds its LineData and draws
 * it with a Paint: the lines (x and y scaled to the view, y from 0), the points' circles and values
 * where a set asks for them, the x labels through the axis's value formatter, the left and right
 * axes' grid lines and labels where enabled, and the legend. There are no gestures: touch is only
 * taken when enabled; the dragging, scaling and pinch-zoom switches are accepted and ignored.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {

    private LineData mData;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Description mDescription;
    private Legend mLegend;
    private boolean mTouchEnabled = true;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** Creates the components; subclasses style them after calling super. */
    protected void init() {
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mDescription = new Description();
        mLegend = new Legend();
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * The description is kept but never drawn here; MPAndroidChart draws its text in a corner of
     * the chart when it is enabled.
     */
    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void textStyle(ComponentBase component) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(component.getTextColor());
        mPaint.setTextSize(dp(component.getTextSize()));
        mPaint.setTypeface(component.getTypeface());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // Bounds: x from 0 to the largest x, y from 0 to the largest value (at least 1).
        float maxX = 1f;
        float maxY = 1f;
        // MPAndroidChart instead takes both ends of each axis from the data's smallest and largest
        // values, with extra space on the y axis, unless the axis has fixed limits.
        for (ILineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
                maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
            }
        }

        float left = getPaddingLeft() + dp(8);
        float right = getWidth() - getPaddingRight() - dp(8);
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - dp(8);

        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            top = drawLegend(canvas, left, right, top, bottom);
        } else {
            bottom = drawLegend(canvas, left, right, top, bottom);
        }

        // Room for the x labels above or below the lines, and for the y labels at the sides.
        if (mXAxis.isEnabled()) {
            float labelHeight = dp(mXAxis.getTextSize()) + dp(4);
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= labelHeight;
            } else {
                top += labelHeight;
            }
        }
        if (mAxisLeft.isEnabled()) {
            textStyle(mAxisLeft);
            left += mPaint.measureText(String.valueOf(Math.round(maxY))) + dp(4);
        }
        if (mAxisRight.isEnabled()) {
            textStyle(mAxisRight);
            right -= mPaint.measureText(String.valueOf(Math.round(maxY))) + dp(4);
        }

        drawYAxis(canvas, mAxisLeft, true, left, right, top, bottom, maxY);
        drawYAxis(canvas, mAxisRight, false, left, right, top, bottom, maxY);

        float scaleX = (right - left) / maxX;
        float scaleY = (bottom - top) / maxY;

        for (ILineDataSet set : mData.getDataSets()) {
            mPaint.setTypeface(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry from = set.getEntryForIndex(i - 1);
                Entry to = set.getEntryForIndex(i);
                canvas.drawLine(left + from.getX() * scaleX, bottom - from.getY() * scaleY,
                        left + to.getX() * scaleX, bottom - to.getY() * scaleY, mPaint);
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = left + entry.getX() * scaleX;
                float y = bottom - entry.getY() * scaleY;
                // Circles are drawn for every set here, with a fixed radius; MPAndroidChart draws
                // them only when the set enables circles, and at the set's circle radius.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(4), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(2), mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(set.getColor());
                    // The size is fixed and the value is rounded here; MPAndroidChart uses the
                    // set's value text size and value formatter.
                    mPaint.setTextSize(dp(9));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.valueOf(Math.round(entry.getY())), x, y - dp(6), mPaint);
                    mPaint.setTextAlign(Paint.Align.LEFT);
                }
            }
        }

        if (mXAxis.isEnabled()) {
            // One label every granularity step, no more than the label count.
            textStyle(mXAxis);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(mXAxis.getGranularity(), maxX / Math.max(1, mXAxis.getLabelCount() - 1));
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? bottom + dp(4) + dp(mXAxis.getTextSize()) : top - dp(4);
            for (float value = 0; value <= maxX + 0.001f; value += step) {
                canvas.drawText(mXAxis.getFormattedLabel(value), left + value * scaleX, y, mPaint);
            }
            mPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** Grid lines at 0, half and the top value, labelled on the axis's side. */
    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide, float left, float right,
                           float top, float bottom, float maxY) {
        if (!axis.isEnabled()) {
            return;
        }
        // There are always three lines here; MPAndroidChart spaces the axis's label count of
        // lines, six by default, at rounded intervals.
        for (int i = 0; i <= 2; i++) {
            float value = maxY * i / 2f;
            float y = bottom - (bottom - top) * i / 2f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            mPaint.setColor(axis.getGridColor());
            canvas.drawLine(left, y, right, y, mPaint);
            textStyle(axis);
            mPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getFormattedLabel(value), leftSide ? left - dp(4) : right + dp(4), y, mPaint);
        }
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(axis.getAxisLineColor());
        canvas.drawLine(leftSide ? left : right, top, leftSide ? left : right, bottom, mPaint);
    }

    /**
     * Draws one entry per set, its form in the set's colour and its label, wrapping when asked.
     * Returns the new top when drawn at the top, or the new bottom when drawn at the bottom.
     */
    private float drawLegend(Canvas canvas, float left, float right, float top, float bottom) {
        if (!mLegend.isEnabled()) {
            return mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? top : bottom;
        }
        textStyle(mLegend);
        float lineHeight = dp(mLegend.getTextSize()) + dp(4);
        int lines = 1;
        float x = left;
        // Measured first, so a bottom legend knows how high it is.
        for (int pass = 0; pass < 2; pass++) {
            float y0 = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                    ? top : bottom - lines * lineHeight;
            int line = 0;
            x = left;
            for (ILineDataSet set : mData.getDataSets()) {
                String label = set.getLabel() != null ? set.getLabel() : "";
                float width = dp(16) + mPaint.measureText(label) + dp(8);
                if (x > left && x + width > right && mLegend.isWordWrapEnabled()) {
                    line++;
                    x = left;
                }
                if (pass == 1) {
                    float y = y0 + line * lineHeight + lineHeight / 2f;
                    mPaint.setColor(set.getColor());
                    if (mLegend.getForm() == Legend.LegendForm.LINE) {
                        mPaint.setStrokeWidth(dp(2));
                        canvas.drawLine(x, y, x + dp(12), y, mPaint);
                    } else {
                        canvas.drawRect(x, y - dp(4), x + dp(8), y + dp(4), mPaint);
                    }
                    mPaint.setColor(mLegend.getTextColor());
                    canvas.drawText(label, x + dp(16), y + dp(mLegend.getTextSize()) / 3f, mPaint);
                }
                x += width;
            }
            lines = line + 1;
        }
        return mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? top + lines * lineHeight : bottom - lines * lineHeight;
    }
}
