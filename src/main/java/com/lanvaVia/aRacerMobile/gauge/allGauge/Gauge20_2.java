/*
 * Inflates the gauge_20_2 layout and runs init. It then sets up a sweep-mode color bar starting at
 * 0, with a maximum sweep of 90 and an arc range of -1, 0, 1, 2.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge20_2 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_20_2;

    public Gauge20_2(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        maxRotation1 = 90;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);
        setColorBarStartAngle(0f);
        // Passes false as the second argument, as Gauge20_4 does; Gauge20_1 and Gauge20_3 use the
        // one-argument form.
        setColorBarMaxSweepAngle(maxRotation1, false);
        setColorBarArcRange(-1,0, 1, 2f);
    }
}
