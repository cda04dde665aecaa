// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.LineChart; only the members
// LogChartFragment calls. Draws the data itself in onDraw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Line chart: x positions are the data's x indices spread evenly across the content rect, y is
 * scaled between the data's min and max (10% headroom each side); both go through the touch
 * matrix. Grid/axis lines and labels are drawn with the configured colours.
 */
public class LineChart extends Chart {
    private static final int Y_LABEL_COUNT = 6;
    private static final int X_LABEL_COUNT = 5;

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat mFormat = new DecimalFormat("#.#");
    private LineData mData;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(LineData data) {
        mData = data;
        notifyOffsetsChanged();
        invalidate();
    }

    public LineData getLineData() {
        return mData;
    }

    /** Drops the data and the highlight. */
    public void clear() {
        mData = null;
        mHighlighted = null;
        invalidate();
    }

    /** Empties the data's data sets (the LineData object itself is kept). */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        invalidate();
    }

    @Override
    protected int getXValCount() {
        return mData == null ? 0 : mData.getXValCount();
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        return mData == null ? null : mData.getEntryForHighlight(h);
    }

    private boolean hasEntries() {
        if (mData == null) {
            return false;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            if (set != null && set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    /** {min, max} of the y range drawn: data min/max with 10% headroom, or 0..1 without data. */
    private float[] yRange() {
        if (!hasEntries()) {
            return new float[]{0f, 1f};
        }
        float min = mData.getYMin();
        float max = mData.getYMax();
        // Scales between the data's own min and max; in MPAndroidChart 2.x the YAxis starts at
        // zero by default, so its drawn range would also include 0.
        if (max <= min) {
            min -= 1f;
            max += 1f;
        }
        float space = (max - min) * 0.1f;
        return new float[]{min - space, max + space};
    }

    private float textSize() {
        return 10f * getDensity();
    }

    private float maxYLabelWidth() {
        float[] range = yRange();
        mTextPaint.setTextSize(textSize());
        float width = 0f;
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float v = range[0] + i * (range[1] - range[0]) / (Y_LABEL_COUNT - 1);
            width = Math.max(width, mTextPaint.measureText(mFormat.format(v)));
        }
        return width;
    }

    @Override
    protected void calculateOffsets() {
        float d = getDensity();
        float min = 15f * d;
        float left = min;
        float top = min;
        float right = min;
        float bottom = min;
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += maxYLabelWidth() + 5f * d;
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right += maxYLabelWidth() + 5f * d;
        }
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += textSize() + 4f * d;
            } else {
                top += textSize() + 4f * d;
            }
        }
        getViewPortHandler().restrainViewPort(left, top, right, bottom);
    }

    private float yToPixel(float val, float[] range) {
        ViewPortHandler vph = getViewPortHandler();
        float rel = (range[1] - val) / (range[1] - range[0]) * vph.contentHeight();
        return vph.offsetTop() + vph.getScaleY() * rel + vph.getTransY();
    }

    private void setGridPaint(AxisBase axis, float d) {
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(axis.getGridColor());
        mGridPaint.setStrokeWidth(1f * d);
        mGridPaint.setPathEffect(axis.getGridDashPathEffect(d));
    }

    private void setAxisLinePaint(AxisBase axis, float d) {
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(axis.getAxisLineColor());
        mGridPaint.setStrokeWidth(1f * d);
        mGridPaint.setPathEffect(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getDensity();
        mTextPaint.setTextSize(textSize());
        if (!hasEntries()) {
            return;
        }
        ViewPortHandler vph = getViewPortHandler();
        float left = vph.offsetLeft();
        float top = vph.offsetTop();
        float right = left + vph.contentWidth();
        float bottom = top + vph.contentHeight();
        float[] range = yRange();
        int count = getXValCount();
        int first = Math.max(0, (int) Math.floor(pixelToXIndex(left)));
        int last = Math.min(count - 1, (int) Math.ceil(pixelToXIndex(right)));

        // Y grid lines and labels (left / right axis).
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            // The labels split the padded range into six equal steps. For example, data from 0 to
            // 10 is drawn as -1..11 and labelled -1, 1.4, 3.8, 6.2, 8.6 and 11. MPAndroidChart
            // instead rounds its label interval to a significant figure.
            float v = range[0] + i * (range[1] - range[0]) / (Y_LABEL_COUNT - 1);
            float y = yToPixel(v, range);
            if (y < top - 0.5f || y > bottom + 0.5f) {
                continue;
            }
            // Horizontal grid lines follow only the left axis here; MPAndroidChart also draws the
            // right axis grid when that axis is enabled.
            if (mAxisLeft.isEnabled()) {
                setGridPaint(mAxisLeft, d);
                canvas.drawLine(left, y, right, y, mGridPaint);
            }
            drawYLabel(canvas, mAxisLeft, v, left - 5f * d, y, Paint.Align.RIGHT);
            drawYLabel(canvas, mAxisRight, v, right + 5f * d, y, Paint.Align.LEFT);
        }

        // X grid lines and labels.
        XAxis xAxis = getXAxis();
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (xAxis.isEnabled() && last >= first) {
            int step = Math.max(1, (int) Math.ceil((last - first) / (double) X_LABEL_COUNT));
            List<String> xVals = mData.getXVals();
            mTextPaint.setColor(xAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = (first + step - 1) / step * step; i <= last; i += step) {
                float x = xIndexToPixel(i);
                if (x < left - 0.5f || x > right + 0.5f) {
                    continue;
                }
                setGridPaint(xAxis, d);
                canvas.drawLine(x, top, x, bottom, mGridPaint);
                if (xAxis.isDrawLabelsEnabled() && i < xVals.size() && xVals.get(i) != null) {
                    float ty = xBottom ? bottom + 4f * d + textSize() : top - 4f * d;
                    canvas.drawText(xVals.get(i), x, ty, mTextPaint);
                }
            }
        }

        // Data lines and the highlight, clipped to the content rect.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        List<ILineDataSet> sets = mData.getDataSets();
        for (ILineDataSet set : sets) {
            if (set != null && set.getEntryCount() > 0) {
                drawDataSet(canvas, set, range, d);
            }
        }
        drawHighlight(canvas, range, d, left, top, right, bottom);
        canvas.restore();

        // Axis lines.
        if (mAxisLeft.isEnabled()) {
            setAxisLinePaint(mAxisLeft, d);
            canvas.drawLine(left, top, left, bottom, mGridPaint);
        }
        if (mAxisRight.isEnabled()) {
            setAxisLinePaint(mAxisRight, d);
            canvas.drawLine(right, top, right, bottom, mGridPaint);
        }
        if (xAxis.isEnabled()) {
            setAxisLinePaint(xAxis, d);
            float y = xBottom ? bottom : top;
            canvas.drawLine(left, y, right, y, mGridPaint);
        }
    }

    private void drawYLabel(Canvas canvas, YAxis axis, float v, float x, float y, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(align);
        canvas.drawText(mFormat.format(v), x, y + textSize() / 3f, mTextPaint);
    }

    /**
     * Each set is drawn as a bare polyline, with no circles and no value text, although
     * LineDataSet keeps flags for both; MPAndroidChart draws both when those flags are on.
     */
    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] range, float d) {
        int n = set.getEntryCount();
        float[] pts = new float[Math.max(0, n - 1) * 4];
        int k = 0;
        boolean havePrev = false;
        float prevX = 0f;
        float prevY = 0f;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (e == null) {
                continue;
            }
            float x = xIndexToPixel(e.getXIndex());
            float y = yToPixel(e.getVal(), range);
            if (havePrev) {
                pts[k++] = prevX;
                pts[k++] = prevY;
                pts[k++] = x;
                pts[k++] = y;
            }
            prevX = x;
            prevY = y;
            havePrev = true;
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(set.getLineWidth() * d);
        if (k > 0) {
            canvas.drawLines(pts, 0, k, mLinePaint);
        }
    }

    private void drawHighlight(Canvas canvas, float[] range, float d, float left, float top, float right, float bottom) {
        Highlight h = mHighlighted;
        if (h == null) {
            return;
        }
        List<ILineDataSet> sets = mData.getDataSets();
        if (h.getDataSetIndex() < 0 || h.getDataSetIndex() >= sets.size() || sets.get(h.getDataSetIndex()) == null) {
            return;
        }
        ILineDataSet set = sets.get(h.getDataSetIndex());
        // The highlight needs an entry at exactly this x index, because this stub's
        // getEntryForXIndex gives null otherwise.
        Entry e = set.getEntryForXIndex(h.getXIndex());
        if (e == null) {
            return;
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(set.getHighLightColor());
        mLinePaint.setStrokeWidth(set.getHighlightLineWidth() * d);
        float x = xIndexToPixel(h.getXIndex());
        canvas.drawLine(x, top, x, bottom, mLinePaint);
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            float y = yToPixel(e.getVal(), range);
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
    }
}
