/*
 * Inflates the gauge_18_3 layout and runs init. It then sets up a sweep-mode color bar whose start
 * angle and maximum sweep both come from maxRotation1.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge18_3 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_18_3;

    public Gauge18_3(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        maxRotation1 = 52;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);

        // Tied to maxRotation1, so with 52 the start is 168 - 52 = 116. Changing the value above
        // moves the start as well.
        setColorBarStartAngle(168 - maxRotation1);
        setColorBarMaxSweepAngle(maxRotation1);
        setColorBarArcRange(0, -1.45f, 3.25f, 1f);
    }
}
