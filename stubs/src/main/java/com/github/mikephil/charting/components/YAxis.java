/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (v3.0 API; not
 * served from a Maven repository): a left or right value axis.
 */
package com.github.mikephil.charting.components;

/**
 * Lacks the library's AxisDependency and range settings.
 */
public class YAxis extends AxisBase {
}
