// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.utils;

/** Placeholder for the chart's drawing area; passed to value formatters. */
public class ViewPortHandler {
}
