/*
 * Converts dp to pixels, measures the display with and without system decorations, and uses the
 * real size to choose an aspect-ratio-specific layout resource. getRealDisplaySize feeds
 * getRealWidth and getRealHeight, which the two aspect tests divide, and getLayoutId picks its
 * suffix from those tests.
 */
package com.lanvaVia.aRacerMobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class ScreenUtils {
    // dp to pixels
    public static double dpToPixels(Context context, double dp) {
        if(context == null)
            return -1;

        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Truncates toward zero: 3 dp at density 1.33 is 3.99 and is returned as 3. A null context
     * gives -1.
     */
    public static int dpToPixelsInt(Context context, int dp) {
        return (int)dpToPixels(context, dp);
    }

    // get layout id for different aspect ratio
    public static int getLayoutId(Context context, String name) {
        Resources r = context.getResources();
        String aspect = "";

        if(isAspect8x5(context)) {
            aspect = "_8_5";
        } else if(isAspect4x3(context)) {
            aspect = "_4_3";
        }

        int id = r.getIdentifier(name + aspect, "layout", context.getPackageName());

        if(id == 0) {
            if(!aspect.equals("")) {
                Log.w("ScreenUtils", "cannot find R.layout." + name + aspect);
                id = r.getIdentifier(name, "layout", context.getPackageName());
            }

            if(id == 0) {
                Log.e("ScreenUtils", "cannot find R.layout." + name);
            }
        }

        return id;
    }

    // get display size
    public static Point getDisplaySize(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context).x;
    }

    // get real display size
    public static Point getRealDisplaySize(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // Below API 14 neither branch runs and the size stays 0x0; reflection failures on API
        // 14-16 also leave it at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            display.getRealSize(size);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            }
            catch (IllegalAccessException e) {}
            catch (InvocationTargetException e) {}
            catch (NoSuchMethodException e) {}
        }

        return size;
    }

    public static int getRealWidth(Context context) {
        return getRealDisplaySize(context).x;
    }

    public static int getRealHeight(Context context) {
        return getRealDisplaySize(context).y;
    }

    // navigation bar height
    public static int getNavigationBarHeight(Context context) {
        Point displaySize, realSize;

        displaySize = getDisplaySize(context);
        realSize = getRealDisplaySize(context);

        if(displaySize.x < realSize.x) {
            return realSize.x - displaySize.x;
        } else if(displaySize.y < realSize.y) {
            return realSize.y - displaySize.y;
        } else {
            return 0;
        }
    }

    /**
     * Compares height over width exactly, in either orientation: 800/1280 is 0.625 and 1280/800 is
     * 1.6f. A 0x0 real size yields NaN, so both aspect tests are false.
     */
    public static boolean isAspect8x5(Context context) {
        float aspect = (float)getRealHeight(context) / (float)getRealWidth(context);
        return aspect == 0.625f || aspect == 1.6f;
    }

    /**
     * 768/1024 gives 0.75 and 1024/768 gives 1.3333334f; any other ratio, such as 1920x1080,
     * fails.
     */
    public static boolean isAspect4x3(Context context) {
        float aspect = (float)getRealHeight(context) / (float)getRealWidth(context);
        return aspect == 1.3333334f || aspect == 0.75f;
    }
}
