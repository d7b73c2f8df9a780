// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

/** The category axis; the stand-in charts draw no axis labels. */
public class XAxis extends ComponentBase {

    private boolean mDrawLabels = true;

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
}
