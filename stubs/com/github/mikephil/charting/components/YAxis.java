// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis; LogChartFragment
// only calls the AxisBase/ComponentBase setters on it.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
