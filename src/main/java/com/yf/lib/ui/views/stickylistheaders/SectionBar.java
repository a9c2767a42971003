/*
 * Draws the sections of the list's adapter as evenly spaced text in a vertical column, and maps a
 * touch height to a section index and then, through the same SectionIndexer, to that section's
 * first row. Until setListView is called the bar draws nothing and ignores touches. The sections
 * are read once there, so a later change of the adapter's sections shows only after another call.
 */
package com.yf.lib.ui.views.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A column of section letters beside a sticky list: it shows the sections of the list's adapter
 * (a SectionIndexer), and touching a letter scrolls the list to that section's first row.
 */
public class SectionBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickyListHeadersListView listView;
    private Object[] sections = new Object[0];

    public SectionBar(Context context) {
        this(context, null);
    }

    public SectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(StickyListHeadersListView listView) {
        this.listView = listView;
        // An adapter that is not a SectionIndexer leaves the bar empty and passing touches on.
        sections = listView.getAdapter() instanceof SectionIndexer
                ? ((SectionIndexer) listView.getAdapter()).getSections() : new Object[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.length == 0) {
            return;
        }
        // Each section gets an equal share of the height; with 260 px and 26 sections a row is 10
        // px.
        float rowHeight = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            // Centred horizontally by Align.CENTER, with the baseline at 80% of the row: in 10 px
            // rows, row i has its baseline at 10 * (i + 0.8), so 8 px for the first.
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, rowHeight * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || sections.length == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Same equal rows as onDraw: y = 135 of 260 px with 26 sections gives 13.5, cast to
            // 13.
            int section = (int) (event.getY() / getHeight() * sections.length);
            // Clamped because a drag can leave the bar above its top or below its bottom.
            section = Math.max(0, Math.min(sections.length - 1, section));
            // The cast holds while the adapter is the SectionIndexer that supplied the sections.
            int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(section);
            // Adds the list's header views because the indexer's positions count adapter rows
            // only.
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
        // Returning true keeps the later move events of a touch that started here coming to this
        // view.
        return true;
    }
}
