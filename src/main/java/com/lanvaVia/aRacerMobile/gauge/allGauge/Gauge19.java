/*
 * Inflates the gauge_19 layout and runs init. It then sets a sweep-mode color bar with a maximum
 * of 300, and RPM and Vehicle_Speed as its parameter names.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge19 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_19;

    public Gauge19(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        maxRotation1 = 300;
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_SWEEP);
        // Apart from the layout, this start angle is the only difference from Gauge17, which
        // starts at 120.
        setColorBarStartAngle(90f);
        setColorBarMaxSweepAngle(maxRotation1);
        setParaName1("RPM",true);
        setParaName2("Vehicle_Speed", true);
        setOnOverChangePara2TextColor(true);
    }
}
