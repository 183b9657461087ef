/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (v3.0 API; not
 * served from a Maven repository): one entry per data set, its form in the set's colour and its
 * label, drawn by LineChart at the top or bottom, wrapping to a new line when asked.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * The library has more constants: NONE, EMPTY, DEFAULT and CIRCLE forms, and a CENTER vertical
     * alignment.
     */
    public enum LegendForm {
        SQUARE, LINE
    }

    public enum LegendVerticalAlignment {
        TOP, BOTTOM
    }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private boolean mWordWrapEnabled = false;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        mVerticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public boolean isWordWrapEnabled() {
        return mWordWrapEnabled;
    }
}
