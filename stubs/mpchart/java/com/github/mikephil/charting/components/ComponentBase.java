// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

/** Common base of the chart components: they can be switched on and off. */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
}
