// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.data;

/** One value of a data set. */
public class Entry {

    private final float mValue;

    public Entry(float value) { mValue = value; }

    public float getValue() { return mValue; }
}
