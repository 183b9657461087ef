/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (v3.0 API;
 * the library is not served from a Maven repository): the enabled flag, text colour, size and
 * typeface shared by the chart's axes, legend and description. LineChart draws with them.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /** In dp, as the library takes it; LineChart converts it to pixels when it draws. */
    protected float mTextSize = 10f;
    protected Typeface mTypeface;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        // The size is stored unchanged here, whereas the library clamps it to 6–24 and converts it
        // to pixels.
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }
}
