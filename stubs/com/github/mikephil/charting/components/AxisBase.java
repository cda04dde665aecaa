// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.AxisBase; only the
// setters LogChartFragment calls on its axes, plus getters the stand-in chart draws with.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public abstract class AxisBase extends ComponentBase {
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawLabels = true;
    /** Dash lengths in dp (line, space, phase), or null for solid grid lines. */
    private float[] mGridDash;

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Grid lines are drawn dashed: lineLength and spaceLength in dp, phase in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        // Lengths are scaled by density here; MPAndroidChart passes them to DashPathEffect
        // unscaled, as pixels.
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** Builds the grid dash effect for the given density, or null when grid lines are solid. */
    public DashPathEffect getGridDashPathEffect(float density) {
        if (mGridDash == null) {
            return null;
        }
        return new DashPathEffect(new float[]{mGridDash[0] * density, mGridDash[1] * density}, mGridDash[2] * density);
    }
}
