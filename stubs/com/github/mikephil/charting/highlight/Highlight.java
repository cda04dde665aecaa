// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.highlight.Highlight; only the
// members LogChartFragment (and this stand-in's chart) call.
package com.github.mikephil.charting.highlight;

/** Identifies a highlighted value: an x index in one data set. */
public class Highlight {
    private final int mXIndex;
    private final int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
