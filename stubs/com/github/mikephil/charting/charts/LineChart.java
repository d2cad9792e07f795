// Stand-in for the MPAndroidChart library (not served by the registries here): a small line chart
// view that keeps its data and draws each series over the X axis labels, with a legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData mData;
    private String mDescription = "Description";
    private boolean mDrawGridBackground = true;
    private boolean mHighlightEnabled;
    private boolean mAutoScaleMinMax;
    private float mPhaseX = 1f;

    /**
     * This stub has only the XML constructor, while MPAndroidChart's LineChart can also be built
     * from a Context alone.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * This stub stores the flag but never reads it, so touches highlight nothing; MPAndroidChart
     * highlights the touched value when this is enabled.
     */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Draws the series from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 10 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(textSize);
        if (mDrawGridBackground)
            canvas.drawColor(Color.rgb(240, 240, 240));
        if (mData == null || mData.getXVals().isEmpty())
            return;

        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets())
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (min > max)
            min = max = 0;
        if (mAxisLeft.isStartAtZero() || !mAutoScaleMinMax)
            min = Math.min(0, min);
        if (max == min)
            max = min + 1;

        float left = mAxisLeft.isEnabled() ? textSize * 3 : 0;
        float top = mLegend.isEnabled() ? textSize * 2 : textSize / 2;
        float bottom = getHeight() - textSize * 2;
        float width = getWidth() - left - textSize;
        int count = mData.getXVals().size();
        float step = count > 1 ? width / (count - 1) : 0;

        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(String.valueOf((int) max), 0, top + textSize, mPaint);
            canvas.drawText(String.valueOf((int) min), 0, bottom, mPaint);
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            // This stub draws every fourth X label whatever the width, whereas MPAndroidChart
            // skips labels based on their measured width unless a fixed skip is set.
            for (int i = 0; i < count; i += 4)
                canvas.drawText(mData.getXVals().get(i), left + i * step, getHeight() - textSize / 2, mPaint);
        }

        float legendX = left;
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            float lastX = 0, lastY = 0;
            int drawn = 0;
            for (Entry e : set.getEntries()) {
                if (e.getXIndex() > (count - 1) * mPhaseX)
                    break;
                float x = left + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (drawn++ > 0)
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, textSize / 4, mPaint);
                mPaint.setColor(set.getColor());
                if (set.isDrawValuesEnabled())
                    canvas.drawText(String.valueOf((int) e.getVal()), x, y - textSize / 2, mPaint);
                lastX = x;
                lastY = y;
            }
            if (mLegend.isEnabled()) {
                canvas.drawRect(legendX, top - textSize * 1.5f, legendX + textSize, top - textSize / 2, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(set.getLabel(), legendX + textSize * 1.5f, top - textSize / 2, mPaint);
                legendX += textSize * 2 + mPaint.measureText(set.getLabel()) + textSize;
            }
        }
        mPaint.setColor(mXAxis.getTextColor());
        canvas.drawText(mDescription, getWidth() - mPaint.measureText(mDescription) - textSize / 2, bottom - textSize / 2, mPaint);
    }
}
