/*
 * Draws one data series as a line scaled to fill the view. setData and addBand store their input
 * and invalidate. onDraw works out the range of the points again on every pass, then paints the
 * axes, the bands, the line, the dashed average and the labels, in that order. Bands go into a
 * list that only grows, and all of them are drawn against the current data range.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A small line chart: the values over their x positions, fitted to the view, with a dashed
 * average line, the min and max written at the left, and shaded bands (pauses) over x ranges.
 */
public class ChartView extends View {
    /**
     * Kept as given, not copied; ys is read at every index of xs, so it must be at least as long.
     */
    private float[] xs = new float[0];
    private float[] ys = new float[0];
    private float average;
    private final List<float[]> bands = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and turned into pixels here.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        bandPaint.setColor(Color.argb(60, 128, 128, 128));
        axisPaint.setColor(Color.GRAY);
        axisPaint.setTextSize(10 * density);
        axisPaint.setStrokeWidth(density);
    }

    /**
     * The points and the colour of the line; average is drawn as a dashed line.
     */
    public void setData(float[] xs, float[] ys, float average, int color) {
        this.xs = xs == null ? new float[0] : xs;
        this.ys = ys == null ? new float[0] : ys;
        this.average = average;
        linePaint.setColor(color);
        invalidate();
    }

    /** Shades the x range [from, to]. */
    public void addBand(float from, float to) {
        bands.add(new float[]{from, to});
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plot area leaves three text heights at the left for the labels, one at the top and
        // half of one at the bottom.
        float left = getPaddingLeft() + axisPaint.getTextSize() * 3;
        float top = getPaddingTop() + axisPaint.getTextSize();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom() - axisPaint.getTextSize() / 2;
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        canvas.drawLine(left, top, left, bottom, axisPaint);
        // The axes are drawn even with no data or a view too small to plot in; everything after
        // this needs at least one point and a positive area.
        if (xs.length == 0 || right <= left || bottom <= top) {
            return;
        }
        float minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
        for (int i = 1; i < xs.length; i++) {
            minX = Math.min(minX, xs[i]);
            maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        // A flat range (one point, or all values equal) uses a span of 1 so nothing divides by
        // zero; the points then sit at the left edge or on the bottom line.
        float spanX = maxX > minX ? maxX - minX : 1;
        float spanY = maxY > minY ? maxY - minY : 1;
        float width = right - left;
        float height = bottom - top;
        for (float[] band : bands) {
            // Each band is clipped to the data's x range before scaling; with xs from 0 to 100 on
            // a plot 200 px wide, the band [-10, 25] covers 0..50 px from left. A band wholly
            // outside the range, or with from at or above to, is skipped.
            float from = left + (Math.max(band[0], minX) - minX) / spanX * width;
            float to = left + (Math.min(band[1], maxX) - minX) / spanX * width;
            if (to > from) {
                canvas.drawRect(from, top, to, bottom, bandPaint);
            }
        }
        path.reset();
        for (int i = 0; i < xs.length; i++) {
            float x = left + (xs[i] - minX) / spanX * width;
            // Screen y grows downwards, so values are measured up from bottom.
            float y = bottom - (ys[i] - minY) / spanY * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        float avgY = bottom - (average - minY) / spanY * height;
        // Dashes are 6 px drawn and 6 px gap, in raw pixels rather than dp; the last dash is cut
        // at the right edge.
        for (float x = left; x < right; x += 12) {
            canvas.drawLine(x, avgY, Math.min(x + 6, right), avgY, axisPaint);
        }
        // The labels show the rounded data extremes: the max near the top of the plot and the min
        // on the bottom line.
        canvas.drawText(String.valueOf(Math.round(maxY)), getPaddingLeft(), top + axisPaint.getTextSize() / 2, axisPaint);
        canvas.drawText(String.valueOf(Math.round(minY)), getPaddingLeft(), bottom, axisPaint);
    }
}
