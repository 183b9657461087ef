/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (v3.0 API;
 * not served from a Maven repository): the chart's description, which the callers only switch
 * off; this stand-in draws none.
 */
package com.github.mikephil.charting.components;

/**
 * Holds no text, unlike the library's.
 */
public class Description extends ComponentBase {
}
