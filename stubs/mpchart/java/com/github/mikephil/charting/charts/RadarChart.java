// Small stand-in for MPAndroidChart written for this project (only the members the app calls).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

import java.util.Arrays;

/** A radar chart: one spoke per entry, the values joined into a polygon scaled by the Y axis. */
public class RadarChart extends Chart<RadarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mYAxis = new YAxis();
    private boolean mDrawWeb = true;

    public RadarChart(Context context) { super(context); }
    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getYAxis() { return mYAxis; }

    /** Whether the spokes and the grid rings are drawn. */
    public void setDrawWeb(boolean enabled) { mDrawWeb = enabled; }

    /**
     * No values are written beside the points here, although ChartData passes value settings to
     * the data set; MPAndroidChart draws them when value drawing is on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RadarDataSet set = getData() == null ? null : getData().getDataSet();
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        int n = set == null ? 0 : set.getEntryCount();
        if (n == 0 || radius <= 0) {
            return;
        }
        float min = Float.isNaN(mYAxis.getAxisMinimum()) ? 0f : mYAxis.getAxisMinimum();
        float max = mYAxis.getAxisMaximum();
        if (Float.isNaN(max)) {
            max = min;
            for (int i = 0; i < n; i++) {
                max = Math.max(max, set.getEntryForIndex(i).getValue());
            }
        }
        float range = max > min ? max - min : 1f;
        float cx = content.centerX();
        float cy = content.centerY();
        mPaint.setStyle(Paint.Style.STROKE);
        if (mDrawWeb) {
            // The web is always light grey and 1dp wide in this stub, whereas MPAndroidChart's
            // RadarChart has setters for the web colour, width and alpha.
            mPaint.setColor(Color.LTGRAY);
            mPaint.setStrokeWidth(dp(1f));
            float[] ring = new float[n];
            int rings = Math.max(1, mYAxis.getLabelCount() - 1);
            for (int r = 1; r <= rings; r++) {
                Arrays.fill(ring, radius * r / rings);
                canvas.drawPath(polygon(cx, cy, ring), mPaint);
            }
            for (int i = 0; i < n; i++) {
                canvas.drawLine(cx, cy, cx + radius * (float) Math.cos(angle(i, n)),
                        cy + radius * (float) Math.sin(angle(i, n)), mPaint);
            }
        }
        float[] lengths = new float[n];
        for (int i = 0; i < n; i++) {
            lengths[i] = radius * (set.getEntryForIndex(i).getValue() - min) / range;
        }
        Path path = polygon(cx, cy, lengths);
        if (set.isDrawFilledEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mPaint.setColor(set.getColor(0));
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, mPaint);
    }

    private double angle(int index, int count) {
        return Math.toRadians(getRotationAngle() + index * 360f / count);
    }

    /** A closed path through the points at the given distances along each spoke. */
    private Path polygon(float cx, float cy, float[] lengths) {
        Path path = new Path();
        for (int i = 0; i < lengths.length; i++) {
            double a = angle(i, lengths.length);
            float x = cx + lengths[i] * (float) Math.cos(a);
            float y = cy + lengths[i] * (float) Math.sin(a);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
