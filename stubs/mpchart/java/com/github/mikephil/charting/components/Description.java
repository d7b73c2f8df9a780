// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.components;

/** The chart description label (kept as settings only, never drawn). */
public class Description extends ComponentBase {
}
