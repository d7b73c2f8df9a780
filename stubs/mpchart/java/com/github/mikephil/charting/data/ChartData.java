// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

/** Chart data holding one data set; value settings are passed on to it. */
public abstract class ChartData<T extends DataSet<?>> {

    private final T mDataSet;

    public ChartData(T dataSet) { mDataSet = dataSet; }

    public T getDataSet() { return mDataSet; }

    public void setDrawValues(boolean enabled) { mDataSet.setDrawValues(enabled); }
    public void setValueFormatter(IValueFormatter formatter) { mDataSet.setValueFormatter(formatter); }
    public void setValueTextSize(float size) { mDataSet.setValueTextSize(size); }
}
