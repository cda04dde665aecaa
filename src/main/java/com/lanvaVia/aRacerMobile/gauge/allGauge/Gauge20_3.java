/*
 * Inflates the gauge_20_3 layout and runs init. It then sets up a sweep-mode color bar starting at
 * 90, with a maximum sweep of 90 and an arc range of 0, -1, 2, 1.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge20_3 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_20_3;

    public Gauge20_3(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        maxRotation1 = 90;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);

        // Gauge20_4 uses the same start angle but a different arc range, and it passes false to
        // the sweep setter.
        setColorBarStartAngle(90f);
        setColorBarMaxSweepAngle(maxRotation1);
        setColorBarArcRange(0, -1f, 2f, 1f);
    }
}
