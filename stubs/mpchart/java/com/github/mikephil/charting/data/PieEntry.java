// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.data;

/** One slice of a pie chart. */
public class PieEntry extends Entry {

    public PieEntry(float value) { super(value); }

}
