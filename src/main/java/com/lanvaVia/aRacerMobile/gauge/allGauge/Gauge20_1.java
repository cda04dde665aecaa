/*
 * Inflates the gauge_20_1 layout and runs init. It then sets up a sweep-mode color bar starting at
 * 180, with a maximum sweep of maxRotation1 (90) and an arc range of 0, 0, 2, 2.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge20_1 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_20_1;

    public Gauge20_1(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        // 90 here, against 52 in the Gauge18 set and 300 in Gauge17 and Gauge19.
        maxRotation1 = 90;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);
        setColorBarStartAngle(180f);
        setColorBarMaxSweepAngle(maxRotation1);
        setColorBarArcRange(0,0, 2f, 2f);
    }
}
