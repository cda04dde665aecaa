package com.lanvaVia.aRacerMobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BackgroundUtil {
    /**
     * Returns the drawable turned by the given degrees (clockwise), drawn at its intrinsic size or,
     * without one, at its bounds. A null drawable stays null.
     */
    public static Drawable rotate(Context context, Drawable drawable, float degrees) {
        if (drawable == null)
            return null;
        // Without an intrinsic size, which is reported as -1, the drawable's bounds are used. The
        // floor is 1 px, because createBitmap rejects 0.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, drawable.getBounds().width());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, drawable.getBounds().height());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // This changes the caller's drawable, whose bounds stay 0,0,width,height afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 degrees a 40x20 source gives 20x40. Other angles give the rotated bounding box,
        // about 43x43 for 45 degrees.
        return new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));
    }
}
