// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.listener.ChartTouchListener; only
// its nested ChartGesture enum is used (touch handling lives in charts.Chart.onTouchEvent).
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    /** The gesture a chart performed, reported to OnChartGestureListener. */
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, SINGLE_TAP
    }

    protected ChartTouchListener() {
    }
}
