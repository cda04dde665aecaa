/*
 * Inflates the gauge_28 layout into this view and runs init. It then sets its first parameter name
 * to Time with the true flag.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class Gauge28 extends GaugeView {
    private int gaugeLayout = R.layout.gauge_28;

    public Gauge28(Context context, ViewGroup parent) {
        super(context);
        LayoutInflater.from(context).inflate(gaugeLayout, this, true);

        init(context, parent);

        setParaName1("Time", true);
    }
}
