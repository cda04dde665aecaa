// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.LineDataSet; only the
// members LogChartFragment calls, plus the ILineDataSet getters the stand-in chart draws with.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private float mHighlightLineWidth = 0.5f;
    /**
     * These two flags are stored but never read here; MPAndroidChart draws circles and value text
     * when they are set.
     */
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;
    private boolean mDrawHorizontalHighlightIndicator = true;

    /** Keeps the given list (entries ordered by x index); label may be null. */
    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals != null ? yVals : new ArrayList<Entry>();
        mLabel = label;
    }

    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public void setHighlightLineWidth(float width) {
        mHighlightLineWidth = width;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        // Out of range gives null here; MPAndroidChart 2.x indexes the list directly and throws.
        return index >= 0 && index < mEntries.size() ? mEntries.get(index) : null;
    }

    @Override
    public Entry getEntryForXIndex(int xIndex) {
        // Entries are normally stored at their own x index; fall back to a scan otherwise.
        if (xIndex >= 0 && xIndex < mEntries.size()) {
            Entry e = mEntries.get(xIndex);
            if (e != null && e.getXIndex() == xIndex) {
                return e;
            }
        }
        for (Entry e : mEntries) {
            if (e != null && e.getXIndex() == xIndex) {
                return e;
            }
        }
        // Null when no entry has exactly this x index; MPAndroidChart 2.x binary-searches and
        // returns the closest entry instead.
        return null;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : mEntries) {
            if (e != null && e.getVal() < min) {
                min = e.getVal();
            }
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : mEntries) {
            if (e != null && e.getVal() > max) {
                max = e.getVal();
            }
        }
        return max;
    }

    @Override
    public void clear() {
        mEntries.clear();
    }

    @Override
    public int getColor() {
        return mColor;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    @Override
    public float getHighlightLineWidth() {
        return mHighlightLineWidth;
    }

    @Override
    public boolean isHorizontalHighlightIndicatorEnabled() {
        return mDrawHorizontalHighlightIndicator;
    }
}
