/*
 * Inflates the gauge_26 layout into this view and runs init with the context and parent, adding no
 * settings of its own.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge26 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_26;

    public Gauge26(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);
    }
}
