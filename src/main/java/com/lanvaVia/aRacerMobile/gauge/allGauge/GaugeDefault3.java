/*
 * Lays out six Gauge30 gauges in a container by computing each gauge's portrait and landscape
 * position and size from the real screen size. dmW is the shorter screen side and dmH the longer.
 * Portrait uses dmW as width and dmH minus the navigation bar as height, and landscape swaps these
 * axes. Each gauge's geometry is set in a Runnable posted to that gauge, which reads gauge.width
 * and gauge.height when it runs. Gauges 0 and 1 are large and centred, while gauges 2 to 5 sit in
 * the corners at half width.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.util.ScreenUtils;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

public class GaugeDefault3 {
	
	/**
	 * Width of each of the four corner gauges, which is half the shorter screen side.
	 */
	private float tmpSize;
	/**
	 * Height of gauge 2 at tmpSize, kept in its aspect ratio; gauges 4 and 5 read it to sit
	 * against the bottom edge, and it is 0 until gauge 2's Runnable has run.
	 */
	private float tmpHeightP;
	
	public GaugeDefault3(Context context, final ViewGroup container) {
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		Activity activity = (Activity) context;
		// Get current device information
				int measuredWidth = ScreenUtils.getRealWidth(activity);
				int measuredHeight = ScreenUtils.getRealHeight(activity);
				final int navigatorBarHeight = ScreenUtils.getNavigationBarHeight(activity);
				// Ordering the sides makes the values independent of rotation: 1080x2340 and
				// 2340x1080 both give dmW 1080 and dmH 2340.
				final int dmW = measuredWidth < measuredHeight ? measuredWidth : measuredHeight;
				final int dmH = measuredWidth >= measuredHeight ? measuredWidth : measuredHeight;
				
				boolean is8x5 = ScreenUtils.isAspect8x5(context);
				boolean is4x3 = ScreenUtils.isAspect4x3(context);
				
				/**
				 * Spacings for the default positions of gauges 2-5:
				 * portrait vertical offset, landscape horizontal offset, landscape vertical offset
				 */
				final int pLGSpaceing = is4x3 ? ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 150) : ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 80);
				final int lLXSpaceing = is4x3 ? ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 50) : ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 50);
				final int lLYSpaceing = is4x3 ? ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 120) : ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 45);
				
				
				// Distance that gauge 0 is moved up and gauge 1 moved down from the centre line:
				// 110dp on 4:3, 60dp on 8:5, and 40dp otherwise.
				int dx = is4x3 ? ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 110) : is8x5 ? ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 60): ScreenUtils.dpToPixelsInt(activity.getApplicationContext(), 40);
				// Create gauges
				GaugeView[] gauges = new GaugeView[]{	new Gauge30(context, container), new Gauge30(context, container),
													new Gauge30(context, container), new Gauge30(context, container),
													new Gauge30(context, container), new Gauge30(context, container)};
				// paraName[i] is bound to gauges[i], so both arrays must stay the same length.
				String paraName[]= {"Vehicle_Speed", "RPM", "Volt_Batt_indx", "T_Eng", "SA", "TPS_Percent"};
				tmpSize = dmW * 0.5f;
				
				// Adjust
				for(int i = 0; i < gauges.length; i++) {
					final GaugeView gauge = gauges[i];
					gauge.hide();
					gauge.setParaName1(paraName[i]);
					final int finalI = i;
					gauge.post(new Runnable() {
						@Override
						public void run() {
							float size = 0f;
							float x = 0f;
							float y = 0f;
							float lX = 0f;
							float lY = 0f;
							float lSize = 0f;
							
							switch (finalI) {
							case 0:
								// With dmW 1080, size is 810 and x is 540 - 405 = 135; dmW/2 uses
								// integer division.
								size = 0.75f * dmW;
								x = (dmW/2) - (size/2);
								// gauge.height * size / gauge.width is the gauge's drawn height at
								// this size, which is centred in the usable height and then
								// shifted by dx.
								y = (dmH - navigatorBarHeight)/2 - (gauge.height * size / gauge.width)/2 - dx;
								lSize = 0.75f * dmW;
								// The landscape placement uses size, which equals lSize here, and
								// the usable width dmH minus the navigation bar.
								lX = (dmH - navigatorBarHeight)/2 - (size/2);
								lY = (dmW/2) - (gauge.height * size / gauge.width)/2 - dx;
								break;
							case 1:
								size = 0.75f * dmW;
								x = (dmW/2) - (size/2);
								y = (dmH - navigatorBarHeight)/2 - (gauge.height * size / gauge.width)/2 + dx;
								lSize = 0.75f * dmW;
								lX = (dmH - navigatorBarHeight)/2 - (size/2);
								lY = (dmW/2) - (gauge.height * size / gauge.width)/2 + dx;
								break;
							case 2:
								x = 0;
								y = pLGSpaceing;
								lX = lLXSpaceing;
								lY = lLYSpaceing;
								size = tmpSize;
								lSize = tmpSize;
								break;
							case 3:
								// Right-aligns the gauge, for example 1080 - 540 gives x 540.
								x = dmW - tmpSize;
								y = pLGSpaceing;
								lX = dmH - navigatorBarHeight - tmpSize - lLXSpaceing;
								lY = lLYSpaceing;
								size = tmpSize;
								lSize = tmpSize;
								break;
							case 4:
								x = 0;
								// Bottom-aligns the gauge by subtracting its height and the
								// spacing from the usable height.
								y = (dmH - navigatorBarHeight) - tmpHeightP - pLGSpaceing;
								lX = lLXSpaceing;
								lY = dmW - tmpHeightP - lLYSpaceing;
								size = tmpSize;
								lSize = tmpSize;
								break;
							case 5:
								x = dmW - tmpSize;
								y = (dmH - navigatorBarHeight) - tmpHeightP - pLGSpaceing;
								lX = dmH - navigatorBarHeight - tmpSize - lLXSpaceing;
								lY = dmW - tmpHeightP - lLYSpaceing;
								size = tmpSize;
								lSize = tmpSize;
								break;
							}
							// Apply portrait orientation settings
							gauge.setSetting("portrait.x", x);
							gauge.setSetting("portrait.y", y);
							gauge.setSetting("portrait.size", size);
							// Apply landscape orientation settings
							gauge.setSetting("landscape.x", lX);
							gauge.setSetting("landscape.y", lY);
							gauge.setSetting("landscape.size", lSize);
							// This is read by gauges 4 and 5, so their Runnables must run after
							// this one.
							if(finalI == 2) {
								tmpHeightP = gauge.height * size/gauge.width;
							}
							// Applies the new settings before showing the gauge that was hidden
							// when it was created.
							gauge.update();
							
							gauge.show();
						}
					});
				}
		// End constructor
	}
	
}
