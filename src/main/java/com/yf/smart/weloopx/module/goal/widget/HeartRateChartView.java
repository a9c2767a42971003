/*
 * Draws a gray baseline along the bottom and, once setData has supplied points, a red polyline
 * that maps hours 0 to 24 onto the view's width and beats a minute between the padded minimum and
 * maximum onto its height. setData stores the arrays as given and asks for a redraw; onDraw
 * rescales them to the current size on every pass, so a resize needs no extra step.
 */
package com.yf.smart.weloopx.module.goal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The goal tab's heart-rate curve: one day from 0 to 24 h across, the rate between the day's
 * minimum and maximum up the side.
 */
public class HeartRateChartView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint();
    /**
     * Read by the same index as xData, so it needs at least as many entries.
     */
    private float[] xData;
    private float[] yData;
    private float min;
    private float max;

    public HeartRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        axisPaint.setColor(Color.GRAY);
    }

    /** x in hours of the day, y in beats a minute, both of the same length. */
    public void setData(float[] xData, float[] yData, int min, int max) {
        this.xData = xData;
        this.yData = yData;
        // A margin of 10 bpm keeps a flat curve off the edges.
        this.min = min - 10;
        this.max = max + 10;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Drawn before the data check, so an empty chart still shows its baseline.
        canvas.drawLine(0, height - 1, width, height - 1, axisPaint);
        if (xData == null || xData.length == 0) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < xData.length; i++) {
            // 6 h on a 480 px wide view gives x = 6 / 24 × 480 = 120.
            float x = xData[i] / 24f * width;
            // Higher rates go up: with min 50 and max 110 (padded to 40 and 120) and a height of
            // 400, a rate of 80 lands at y = 400 − 40/80 × 400 = 200.
            float y = height - (yData[i] - min) / (max - min) * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // A path holding only a moveTo draws nothing, so a lone point is marked with a circle
        // whose radius is the stroke width.
        if (xData.length == 1) {
            canvas.drawCircle(xData[0] / 24f * width, height - (yData[0] - min) / (max - min) * height,
                    linePaint.getStrokeWidth(), linePaint);
        }
        canvas.drawPath(path, linePaint);
    }
}
