// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend; LogChartFragment
// only calls setEnabled (from ComponentBase) on it.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
