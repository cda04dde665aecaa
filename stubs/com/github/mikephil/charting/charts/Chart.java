// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.Chart (folding in the
// BarLineChartBase/touch-listener parts LogChartFragment relies on); only the members
// LogChartFragment calls, plus the hooks LineChart implements.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base chart view: owns the viewport (offsets + touch matrix), the highlight, the listeners and
 * the touch handling (one-finger drag pans, two-finger pinch zooms, a tap highlights the nearest
 * x index). Subclasses supply the data-dependent parts.
 */
public abstract class Chart extends ViewGroup {
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_PENDING = 1; // finger down, not yet moved past the touch slop
    private static final int TOUCH_DRAG = 2;
    private static final int TOUCH_ZOOM = 3;
    private static final int TOUCH_AFTER_ZOOM = 4; // a pinch ended; ignore the rest of the gesture

    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final float mTouchSlop;

    protected String mDescription = "Description";
    protected String mNoDataText = "No chart data available.";
    protected boolean mDrawGridBackground = true;
    protected Highlight mHighlighted;

    private boolean mScaleYEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private int mAnimationDurationX;
    private boolean mCustomViewPortEnabled = false;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;

    private int mTouchMode = TOUCH_NONE;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private float mDownX, mDownY, mLastX, mLastY;
    private float mLastSpacing, mLastXDist, mLastYDist;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- hooks for subclasses ----

    /** Number of x positions the data spans (0 without data). */
    protected abstract int getXValCount();

    /** The entry a highlight points at, or null. */
    protected abstract Entry getEntryForHighlight(Highlight h);

    /** Computes automatic offsets and passes them to the viewport handler. */
    protected abstract void calculateOffsets();

    protected float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /** Screen x of an x index, through the content rect and the touch matrix. */
    protected float xIndexToPixel(float xIndex) {
        int count = getXValCount();
        float width = mViewPortHandler.contentWidth();
        float rel = count > 1 ? xIndex / (count - 1) * width : width / 2f;
        return mViewPortHandler.offsetLeft() + mViewPortHandler.getScaleX() * rel + mViewPortHandler.getTransX();
    }

    /** Inverse of xIndexToPixel (unrounded). */
    protected float pixelToXIndex(float x) {
        int count = getXValCount();
        float width = mViewPortHandler.contentWidth();
        if (count <= 1 || width <= 0f) {
            return 0f;
        }
        float rel = (x - mViewPortHandler.offsetLeft() - mViewPortHandler.getTransX()) / mViewPortHandler.getScaleX();
        return rel / width * (count - 1);
    }

    /** Recomputes automatic offsets unless custom ones are set, and re-limits the matrix. */
    protected void notifyOffsetsChanged() {
        if (!mCustomViewPortEnabled) {
            calculateOffsets();
        }
        mViewPortHandler.refresh(mViewPortHandler.getMatrixTouch(), this, true);
    }

    // ---- layout ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        notifyOffsetsChanged();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    // ---- members LogChartFragment calls ----

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String desc) {
        mDescription = desc != null ? desc : "";
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text != null ? text : "";
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /** Stored only: this stand-in does not detect double taps. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** true: a pinch scales both axes by the finger spacing; false: only along the wider axis. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Stored only (clamped to [0, 0.999]): this stand-in has no fling deceleration. */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef < 0f ? 0f : (coef >= 1f ? 0.999f : coef);
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** No viewport jobs are ever queued by this stand-in, so there is nothing to drop. */
    public void clearAllViewportJobs() {
    }

    /** Resets the touch matrix (fully zoomed out, no pan). */
    public void fitScreen() {
        Matrix m = mViewPortHandler.getMatrixTouch();
        m.reset();
        mViewPortHandler.refresh(m, this, true);
    }

    /** No animation engine: records the duration and redraws. */
    public void animateX(int durationMillis) {
        mAnimationDurationX = durationMillis;
        invalidate();
    }

    /** Uses fixed offsets (pixels) around the content rect until resetViewPortOffsets(). */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortEnabled = true;
        mViewPortHandler.restrainViewPort(left, top, right, bottom);
        notifyOffsetsChanged();
    }

    /** Goes back to automatic offsets and recomputes them now. */
    public void resetViewPortOffsets() {
        mCustomViewPortEnabled = false;
        notifyOffsetsChanged();
    }

    /** Sets (or with null clears) the highlight without calling the selection listener. */
    public void highlightValue(Highlight high) {
        highlightValue(high, false);
    }

    /** Sets (or clears) the highlight; with callListener the selection listener is told. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null ? null : getEntryForHighlight(high);
        mHighlighted = e == null ? null : high;
        invalidate();
        if (callListener && mSelectionListener != null) {
            if (mHighlighted == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, high.getDataSetIndex(), high);
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TOUCH_PENDING;
                mLastGesture = ChartGesture.NONE;
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(ev, ChartGesture.NONE);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() >= 2 && mTouchMode != TOUCH_NONE) {
                    mTouchMode = TOUCH_ZOOM;
                    mLastXDist = Math.abs(ev.getX(0) - ev.getX(1));
                    mLastYDist = Math.abs(ev.getY(0) - ev.getY(1));
                    mLastSpacing = (float) Math.hypot(mLastXDist, mLastYDist);
                    disallowParentIntercept(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_ZOOM && ev.getPointerCount() >= 2) {
                    zoom(ev);
                } else if (mTouchMode == TOUCH_PENDING || mTouchMode == TOUCH_DRAG) {
                    drag(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mTouchMode == TOUCH_ZOOM && ev.getPointerCount() - 1 < 2) {
                    mTouchMode = TOUCH_AFTER_ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == TOUCH_PENDING) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(ev);
                    }
                    highlightAt(ev.getX());
                }
                endGesture(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                endGesture(ev);
                break;
            default:
                break;
        }
        // Consumes every touch even without data; MPAndroidChart returns false when the chart has
        // no data.
        return true;
    }

    private void drag(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (mTouchMode == TOUCH_PENDING) {
            if (Math.hypot(x - mDownX, y - mDownY) <= mTouchSlop) {
                return;
            }
            mTouchMode = TOUCH_DRAG;
            mLastGesture = ChartGesture.DRAG;
            if (mViewPortHandler.getScaleX() > 1f) {
                disallowParentIntercept(true); // a zoomed chart pans instead of letting the parent scroll
            }
        }
        float dX = x - mLastX;
        float dY = y - mLastY;
        mLastX = x;
        mLastY = y;
        Matrix m = mViewPortHandler.getMatrixTouch();
        m.postTranslate(dX, dY);
        mViewPortHandler.refresh(m, this, true);
        if (mGestureListener != null) {
            mGestureListener.onChartTranslate(ev, dX, dY);
        }
    }

    private void zoom(MotionEvent ev) {
        float xDist = Math.abs(ev.getX(0) - ev.getX(1));
        float yDist = Math.abs(ev.getY(0) - ev.getY(1));
        float spacing = (float) Math.hypot(xDist, yDist);
        if (spacing < 10f * getDensity()) {
            return;
        }
        float scaleX = 1f;
        float scaleY = 1f;
        if (mPinchZoomEnabled) {
            float s = mLastSpacing > 0f ? spacing / mLastSpacing : 1f;
            scaleX = s;
            scaleY = mScaleYEnabled ? s : 1f;
            mLastGesture = ChartGesture.PINCH_ZOOM;
        } else if (xDist >= yDist) {
            scaleX = mLastXDist > 0f ? xDist / mLastXDist : 1f;
            mLastGesture = ChartGesture.X_ZOOM;
        } else {
            scaleY = mScaleYEnabled && mLastYDist > 0f ? yDist / mLastYDist : 1f;
            mLastGesture = ChartGesture.Y_ZOOM;
        }
        mLastSpacing = spacing;
        mLastXDist = xDist;
        mLastYDist = yDist;
        float pivotX = (ev.getX(0) + ev.getX(1)) / 2f - mViewPortHandler.offsetLeft();
        float pivotY = (ev.getY(0) + ev.getY(1)) / 2f - mViewPortHandler.offsetTop();
        Matrix m = mViewPortHandler.getMatrixTouch();
        m.postScale(scaleX, scaleY, pivotX, pivotY);
        mViewPortHandler.refresh(m, this, true);
        if (mGestureListener != null) {
            mGestureListener.onChartScale(ev, scaleX, scaleY);
        }
    }

    private void endGesture(MotionEvent ev) {
        if (mTouchMode == TOUCH_NONE) {
            return;
        }
        mTouchMode = TOUCH_NONE;
        disallowParentIntercept(false);
        if (mGestureListener != null) {
            mGestureListener.onChartGestureEnd(ev, mLastGesture);
        }
    }

    /**
     * Highlights the x index nearest to screen x (data set 0) and tells the selection listener.
     * Tapping the value that is already highlighted, or where there is no entry, clears the
     * highlight and calls onNothingSelected().
     */
    private void highlightAt(float x) {
        Highlight h = null;
        int count = getXValCount();
        if (count > 0) {
            int index = Math.round(pixelToXIndex(x));
            index = Math.max(0, Math.min(count - 1, index));
            // Always data set 0 here, whereas MPAndroidChart picks the data set nearest the touch.
            h = new Highlight(index, 0);
            if (mHighlighted != null && mHighlighted.getXIndex() == h.getXIndex()
                    && mHighlighted.getDataSetIndex() == h.getDataSetIndex()) {
                h = null;
            }
        }
        highlightValue(h, true);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
