/*
 * Inflates the gauge_18_2 layout and runs init. It then sets up a sweep-mode color bar with a
 * maximum sweep of 52, a start angle of 348 and its own arc range.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge18_2 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_18_2;

    public Gauge18_2(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        maxRotation1 = 52;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);

        // 360 - 12 = 348. Unlike Gauge18_1 and Gauge18_3, the sweep setter below gets the extra
        // false argument.
        setColorBarStartAngle(360 - 12);
        setColorBarMaxSweepAngle(maxRotation1, false);
        setColorBarArcRange(-2.25f,0, 1, 2.45f);
    }
}
