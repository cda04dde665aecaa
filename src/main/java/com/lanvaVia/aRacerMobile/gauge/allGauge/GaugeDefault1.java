/*
 * Lays out a default dashboard of five gauges: Gauge17 in the centre and Gauge18_1 to Gauge18_4 in
 * the corners. The constructor reads the real screen size and navigation bar height, then hides
 * each gauge, gives it a first parameter name and posts a Runnable to it. Each Runnable picks
 * portrait and landscape x, y and size for its index, stores them with setSetting, calls update
 * and shows the gauge. Indexes 2 to 4 read tmpHeightP and tmpHeightL, which only the index-1
 * Runnable writes, so that Runnable has to run before theirs.
 */
package com.lanvaVia.aRacerMobile.gauge.allGauge;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;

public class GaugeDefault1 {
    // heights of the first corner gauge, reused to size the remaining corner gauges
    private float tmpHeightL;
    /**
     * Both start at 0f, so a corner Runnable that read them before index 1 wrote them would get no
     * usable size.
     */
    private float tmpHeightP;

    public GaugeDefault1(Context context, ViewGroup parent) {
        // Requires an Activity; any other Context throws ClassCastException here.
        final Activity activity = (Activity) context;
        final int realWidth = ScreenUtils.getRealWidth(activity);
        final int realHeight = ScreenUtils.getRealHeight(activity);
        final int navigationBarHeight = ScreenUtils.getNavigationBarHeight(activity);

        // These are the smaller and larger real dimensions. For example, 1080 x 2340 gives _short
        // 1080 and _longer 2340, and all placements below are built from these two.
        final int _short = (realWidth > realHeight) ? realHeight : realWidth;
        final int _longer = (realWidth < realHeight) ? realHeight : realWidth;
        final boolean is8x5 = ScreenUtils.isAspect8x5(context);
        final boolean is4x3 = ScreenUtils.isAspect4x3(context);
        // When isAspect4x3 is true, all three insets are 0. Otherwise they are 35, 50 and 10 dp
        // converted to pixels.
        final int portrait_160px_2LeftRight = is4x3 ? 0 : ScreenUtils.dpToPixelsInt(
                activity.getApplicationContext(), 35);
        final int landscape_220px_1Right = is4x3 ? 0 : ScreenUtils.dpToPixelsInt(
                activity.getApplicationContext(), 50);
        final int landscape_20px_2UpDown = is4x3 ? 0 :  ScreenUtils.dpToPixelsInt(
                activity.getApplicationContext(), 10);

        // The array position picks the placement case in the switch below. By the portrait x and y
        // there, 0 is the centre, then 1 top-left, 2 top-right, 3 bottom-left and 4 bottom-right.
        GaugeView[] gaugeViews = new GaugeView[]{
                new Gauge17(context, parent),
                new Gauge18_1(context, parent),
                new Gauge18_2(context, parent),
                new Gauge18_3(context, parent),
                new Gauge18_4(context, parent)
        };

        // Read with the same index as gaugeViews, so both arrays need five entries or the loop
        // throws ArrayIndexOutOfBoundsException.
        final String[] paraNames = {
                "",
                "Volt_Batt_indx",
                "T_Eng",
                "SA",
                "TPS_Percent"
        };

        for (int i = 0; i < gaugeViews.length; i++) {
            final int index = i;
            final GaugeView gauge = gaugeViews[index];
            // Stays hidden until the end of its Runnable, after the six settings and update.
            gauge.hide();

            gauge.setParaName1(paraNames[index]);

            gauge.post(new Runnable() { // 繪圖完畢才觸發
                @Override
                public void run() {
                    float x = 0f, y =0f;
                    float size = 0f;
                    float x_land = 0f, y_land =0f;
                    float size_land = 0f;
                    switch (index) {
                        case 0: {
                            // gauge.height * size / gauge.width is the drawn height at that width.
                            // Take _short 1080, _longer 2340, a 126 px bar and a square gauge:
                            // size is 0.95 * 1080 = 1026, x = 540 - 513 = 27, and y = 1107 - 513 =
                            // 594.
                            size = (is4x3 ? 0.85f : 0.95f) * _short;
                            x = _short/2 - size / 2f;
                            y = (_longer - navigationBarHeight)/2 - ((gauge.height * size / gauge.width) / 2f);

                            // Landscape swaps the axes and takes the bar off the long side. With
                            // the same numbers, size_land is 918, x_land = 1107 - 459 = 648 and
                            // y_land = 540 - 459 = 81.
                            size_land = 0.85f * _short;
                            x_land = (_longer - navigationBarHeight)/2 - size_land / 2f;
                            y_land = _short/2 - ((gauge.height * size_land / gauge.width) / 2f);
                            break;
                        }
                        case 1: {
                            // Half the short side, less 30 dp on 8:5 screens or 5 dp otherwise.
                            // The landscape size aims at a height of (_short -
                            // navigationBarHeight) / 2, which is integer division. It turns that
                            // height into a width with gauge.width / gauge.height, then subtracts
                            // 20 dp.
                            size = ((_short/ 2) - ScreenUtils.dpToPixelsInt(activity
                                    .getApplicationContext(), is8x5 ? 30 : 5));
                            x = 0f;
                            y = portrait_160px_2LeftRight;

                            // due to the ratio of height, need to rendered
                            size_land = (_short - navigationBarHeight) / 2 *
                                    gauge.width / gauge.height - ScreenUtils.dpToPixelsInt(
                                    activity.getApplicationContext(), 20);
                            x_land = landscape_220px_1Right;
                            y_land = landscape_20px_2UpDown;
                            break;
                        }
                        case 2: {
                            // Gives this gauge the same drawn height as gauge 1, with the width
                            // scaled by this gauge's own ratio. It is then right-aligned by x =
                            // _short - size.
                            size = tmpHeightP * gauge.width / gauge.height;
                            x = _short - size;
                            y = portrait_160px_2LeftRight;

                            size_land = tmpHeightL * gauge.width / gauge.height;
                            // Right edge sits landscape_220px_1Right in from the long side less
                            // the bar.
                            x_land = _longer - navigationBarHeight - size_land - landscape_220px_1Right;
                            y_land = landscape_20px_2UpDown;
                            break;
                        }
                        case 3: {
                            size = tmpHeightP * gauge.width / gauge.height;
                            x = 0f;
                            // Places the bottom edge portrait_160px_2LeftRight above the long side
                            // less the bar; landscape does the same against _short.
                            y = _longer - navigationBarHeight - tmpHeightP -
                                    portrait_160px_2LeftRight;

                            size_land = tmpHeightL * gauge.width / gauge.height;
                            x_land = landscape_220px_1Right;
                            y_land = _short - tmpHeightL - landscape_20px_2UpDown;
                            break;
                        }
                        case 4: {
                            size = tmpHeightP * gauge.width / gauge.height;
                            // Combines the x of index 2 with the y of index 3, in both
                            // orientations.
                            x = _short - size;
                            y = _longer - navigationBarHeight - tmpHeightP -
                                    portrait_160px_2LeftRight;

                            // due to the ratio of height, need to rendered
                            size_land = tmpHeightL * gauge.width / gauge.height;
                            x_land = _longer - navigationBarHeight - size_land - landscape_220px_1Right;
                            y_land = _short - tmpHeightL - landscape_20px_2UpDown;
                            break;
                        }
                    }

                    gauge.setSetting("portrait.x", x);
                    gauge.setSetting("portrait.y", y);
                    gauge.setSetting("portrait.size", size);
                    gauge.setSetting("landscape.x", x_land);
                    gauge.setSetting("landscape.y", y_land);
                    gauge.setSetting("landscape.size", size_land);

                    // Saves gauge 1's drawn heights for indexes 2 to 4. For example, size 500 on a
                    // gauge twice as wide as tall gives tmpHeightP 250, and a square corner gauge
                    // then gets size 250.
                    if (index == 1) {
                        tmpHeightP = gauge.height * size / gauge.width;
                        tmpHeightL = gauge.height * size_land / gauge.width;
                    }

                    gauge.update();
                    gauge.show();
                }
            });
        }
    }
}
