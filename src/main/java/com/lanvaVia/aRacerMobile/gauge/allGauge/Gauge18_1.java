/*
 * Inflates the gauge_18_1 layout into this view and runs init. It then sets up a sweep-mode color
 * bar whose maximum sweep is maxRotation1 (52) and whose arc range is given as four values.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge18_1 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_18_1;

    public Gauge18_1(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);
        maxRotation1 = 52;

        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);
        // 168 + 24 gives a start angle of 192.
        setColorBarStartAngle(168 + 24);
        setColorBarMaxSweepAngle(maxRotation1);
        setColorBarArcRange(0,0, 3.25f, 2.45f);
    }
}
