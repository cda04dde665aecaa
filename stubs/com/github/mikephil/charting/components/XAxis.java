// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.XAxis; only the members
// LogChartFragment calls (plus the position getter the stand-in chart draws with).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /** Where the x labels and axis line are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        // null falls back to TOP in this stub; MPAndroidChart stores the argument as given.
        mPosition = pos != null ? pos : XAxisPosition.TOP;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
