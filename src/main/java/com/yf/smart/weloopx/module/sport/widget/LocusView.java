/*
 * setPoints stores the track list and colour, and every onDraw projects the whole list again: it
 * finds the bounding box, picks one scale for both axes so the shape is not stretched, centres the
 * result, then draws the path and the two markers.
 */
package com.yf.smart.weloopx.module.sport.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yf.lib.sport.entities.sport.GpsItemEntity;

import java.util.List;

/**
 * Draws a record's track fitted to the view: the points projected flat (longitude scaled by the
 * cosine of the latitude, north up), a green start and a red end marker.
 */
public class LocusView extends View {
    /**
     * Held by reference, so later changes to the caller's list appear at the next redraw.
     */
    private List<GpsItemEntity> points;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    /**
     * Only the layout-inflation constructor exists, so the view is created from XML.
     */
    public LocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPoints(List<GpsItemEntity> points, int color) {
        this.points = points;
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is painted even when there is no track to draw.
        canvas.drawColor(Color.rgb(0xEE, 0xF1, 0xE6));
        if (points == null || points.isEmpty()) {
            return;
        }
        // These start values lie outside any valid coordinate, so the first point always replaces
        // them.
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (GpsItemEntity p : points) {
            minLat = Math.min(minLat, p.getLatitude());
            maxLat = Math.max(maxLat, p.getLatitude());
            minLon = Math.min(minLon, p.getLongitude());
            maxLon = Math.max(maxLon, p.getLongitude());
        }
        // Longitude degrees shrink towards the poles; at a mid latitude of 60° the factor is 0.5.
        double cos = Math.cos(Math.toRadians((minLat + maxLat) / 2));
        // The 1e-9 floor keeps a single point, or a track running purely north-south or east-west,
        // from dividing by zero.
        double spanX = Math.max((maxLon - minLon) * cos, 1e-9);
        double spanY = Math.max(maxLat - minLat, 1e-9);
        float pad = 24 * density;
        // The smaller fit wins so both axes share one scale. E.g. a box 0.005 (after the cosine)
        // by 0.01 degrees, in a 400 px square with 24 px padding, gives min(352/0.005, 352/0.01) =
        // 35200 px per degree; the track is then 176 px wide, centred with offX = 112.
        double scale = Math.min((getWidth() - 2 * pad) / spanX, (getHeight() - 2 * pad) / spanY);
        double offX = (getWidth() - spanX * scale) / 2;
        double offY = (getHeight() - spanY * scale) / 2;
        path.reset();
        float startX = 0, startY = 0, x = 0, y = 0;
        for (int i = 0; i < points.size(); i++) {
            GpsItemEntity p = points.get(i);
            x = (float) (offX + (p.getLongitude() - minLon) * cos * scale);
            // Latitude grows northwards while screen y grows downwards, hence the subtraction from
            // the height.
            y = (float) (getHeight() - offY - (p.getLatitude() - minLat) * scale);
            if (i == 0) {
                path.moveTo(x, y);
                startX = x;
                startY = y;
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, trackPaint);
        markerPaint.setColor(Color.rgb(0x2E, 0xA0, 0x43));
        canvas.drawCircle(startX, startY, 6 * density, markerPaint);
        markerPaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        // The end marker is drawn last, so it covers the start marker when a loop ends where it
        // began.
        canvas.drawCircle(x, y, 6 * density, markerPaint);
    }
}
