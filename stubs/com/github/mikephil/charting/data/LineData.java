// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineData; only the members
// LogChartFragment calls, plus the x count / y range getters the stand-in chart draws with.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<String> mXVals;
    private final List<ILineDataSet> mDataSets;

    /** Keeps the given (mutable) lists; getXVals()/getDataSets() return them. */
    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<ILineDataSet>();
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    /** Empties every data set's entries and removes the data sets. */
    public void clearValues() {
        for (ILineDataSet set : mDataSets) {
            if (set != null) {
                set.clear();
            }
        }
        mDataSets.clear();
    }

    /** The entry of the highlight's data set at its x index, or null. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mDataSets.size()) {
            return null;
        }
        ILineDataSet set = mDataSets.get(h.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(h.getXIndex());
    }

    /** Number of x positions: the x labels, or (without labels) the highest entry x index + 1. */
    public int getXValCount() {
        // Without x labels this stub counts up to the highest entry x index; MPAndroidChart
        // returns only the label count.
        if (!mXVals.isEmpty()) {
            return mXVals.size();
        }
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; set != null && i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e != null) {
                    count = Math.max(count, e.getXIndex() + 1);
                }
            }
        }
        return count;
    }

    /** Smallest y over all entries; Float.MAX_VALUE when there are none. */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            if (set != null && set.getEntryCount() > 0) {
                min = Math.min(min, set.getYMin());
            }
        }
        return min;
    }

    /** Largest y over all entries; -Float.MAX_VALUE when there are none. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : mDataSets) {
            if (set != null && set.getEntryCount() > 0) {
                max = Math.max(max, set.getYMax());
            }
        }
        return max;
    }
}
