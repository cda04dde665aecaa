// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ViewPortHandler; only the
// members LogChartFragment calls (offsets, getMatrixTouch, refresh), plus the size/offset setters
// and matrix getters the stand-in chart uses.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/**
 * Holds the chart size, the offsets around the content (plot) rect, and the touch matrix. The
 * touch matrix works on content-relative pixels: a point at distance x from the content's left
 * edge is drawn at offsetLeft() + scaleX * x + transX (likewise for y). Identity = fully zoomed
 * out.
 */
public class ViewPortHandler {
    private final Matrix mMatrixTouch = new Matrix();
    private final float[] mValues = new float[9];
    private float mChartWidth;
    private float mChartHeight;
    private float mOffsetLeft;
    private float mOffsetTop;
    private float mOffsetRight;
    private float mOffsetBottom;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Sets the four offsets between the view edges and the content rect. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mOffsetLeft = offsetLeft;
        mOffsetTop = offsetTop;
        mOffsetRight = offsetRight;
        mOffsetBottom = offsetBottom;
    }

    public float offsetLeft() {
        return mOffsetLeft;
    }

    public float offsetTop() {
        return mOffsetTop;
    }

    public float offsetRight() {
        return mOffsetRight;
    }

    public float offsetBottom() {
        return mOffsetBottom;
    }

    public float contentWidth() {
        return Math.max(0f, mChartWidth - mOffsetLeft - mOffsetRight);
    }

    public float contentHeight() {
        return Math.max(0f, mChartHeight - mOffsetTop - mOffsetBottom);
    }

    /** The live touch matrix (not a copy). */
    public Matrix getMatrixTouch() {
        return mMatrixTouch;
    }

    /**
     * Copies newMatrix into the touch matrix, keeps its scale >= 1 and its translation inside the
     * content, writes the result back into newMatrix, and invalidates the chart if asked.
     */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (newMatrix != null && newMatrix != mMatrixTouch) {
            mMatrixTouch.set(newMatrix);
        }
        limitTransAndScale();
        if (newMatrix != null && newMatrix != mMatrixTouch) {
            newMatrix.set(mMatrixTouch);
        }
        // A null chart is skipped here; MPAndroidChart calls invalidate on it without a check when
        // invalidate is true.
        if (invalidate && chart != null) {
            chart.invalidate();
        }
        return newMatrix != null ? newMatrix : mMatrixTouch;
    }

    public float getScaleX() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MSCALE_Y];
    }

    public float getTransX() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MTRANS_X];
    }

    public float getTransY() {
        mMatrixTouch.getValues(mValues);
        return mValues[Matrix.MTRANS_Y];
    }

    private void limitTransAndScale() {
        mMatrixTouch.getValues(mValues);
        float scaleX = Math.max(1f, mValues[Matrix.MSCALE_X]);
        float scaleY = Math.max(1f, mValues[Matrix.MSCALE_Y]);
        // The scaled content must still cover the content rect: trans in [-(scale-1)*size, 0].
        float transX = clamp(mValues[Matrix.MTRANS_X], -(scaleX - 1f) * contentWidth(), 0f);
        float transY = clamp(mValues[Matrix.MTRANS_Y], -(scaleY - 1f) * contentHeight(), 0f);
        if (scaleX != mValues[Matrix.MSCALE_X] || scaleY != mValues[Matrix.MSCALE_Y]
                || transX != mValues[Matrix.MTRANS_X] || transY != mValues[Matrix.MTRANS_Y]) {
            mValues[Matrix.MSCALE_X] = scaleX;
            mValues[Matrix.MSCALE_Y] = scaleY;
            mValues[Matrix.MTRANS_X] = transX;
            mValues[Matrix.MTRANS_Y] = transY;
            mMatrixTouch.setValues(mValues);
        }
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }
}
