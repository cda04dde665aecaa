package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.ColorBarView;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge21 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_21;

    public Gauge21(Context context, ViewGroup parent) {
        super(context);
        // The layout is inflated into this view before init runs, so init can reach the inflated
        // children.
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);
        // Uses the fill animation; the other gauges here that set a mode use the sweep.
        setColorBarAnimationMode(ColorBarView.ANIMATION_MODE_FILL);
    }
}
