// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
// LogChartFragment only uses it as a type. The members below are the ones this stand-in's
// LineData and LineChart read to look up entries and draw.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The entry whose x index is xIndex, or null. */
    Entry getEntryForXIndex(int xIndex);

    float getYMin();

    float getYMax();

    /** Removes all entries. */
    void clear();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    int getHighLightColor();

    /** Highlight line width in dp. */
    float getHighlightLineWidth();

    boolean isHorizontalHighlightIndicatorEnabled();
}
