// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.Entry; only the members
// LogChartFragment (and this stand-in's chart) call.
package com.github.mikephil.charting.data;

/** One y value at an x index. */
public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
