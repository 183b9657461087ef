/*
 * Stand-in for com.rd.PageIndicatorView (the PageIndicatorView library, not served from a Maven
 * repository): a row of dots, one per page, the selected one drawn larger and opaque. The number of
 * dots comes from the layout's app:piv_count; setSelection moves the selected dot.
 */
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nz.co.selvevan.agent.android.R;

public class PageIndicatorView extends View {

    /**
     * Fixed once read from the layout, whereas the library's view can change it through setCount
     * or a bound ViewPager.
     */
    private final int count;
    private int selection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        count = a.getInt(R.styleable.PageIndicatorView_piv_count, 0);
        a.recycle();
    }

    /** A position outside 0 to count - 1 is clamped into it. */
    public void setSelection(int position) {
        selection = Math.max(0, Math.min(count - 1, position));
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getHeight() / 2f, 3 * getResources().getDisplayMetrics().density);
        float spacing = radius * 4;
        float startX = (getWidth() - spacing * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(startX + i * spacing, getHeight() / 2f, i == selection ? radius : radius * 0.7f, paint);
        }
    }
}
