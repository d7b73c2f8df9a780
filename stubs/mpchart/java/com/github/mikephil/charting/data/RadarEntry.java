// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.data;

/** One spoke value of a radar chart. */
public class RadarEntry extends Entry {

    public RadarEntry(float value) { super(value); }

}
