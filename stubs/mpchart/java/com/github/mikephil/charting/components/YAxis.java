// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

/** The value axis; the radar chart scales by its range (NaN = fit the data) and label count. */
public class YAxis extends ComponentBase {

    private boolean mDrawLabels = true;
    private boolean mDrawTopYLabelEntry = true;
    private float mAxisMinimum = Float.NaN;
    private float mAxisMaximum = Float.NaN;
    private int mLabelCount = 6;
    private boolean mForceLabels;

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setDrawTopYLabelEntry(boolean enabled) { mDrawTopYLabelEntry = enabled; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }
    public float getAxisMinimum() { return mAxisMinimum; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public float getAxisMaximum() { return mAxisMaximum; }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() { return mLabelCount; }
}
