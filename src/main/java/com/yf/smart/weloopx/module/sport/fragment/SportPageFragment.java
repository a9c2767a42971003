/*
 * Lifecycle and layout helpers for every detail page. onCreateView inflates the layout, binds the
 * llPage column, registers on the event bus and draws the record from the arguments. Later
 * UpdateFragmentEvents redraw through show(). show() clears the column, lets the subclass draw()
 * add rows, titles, bars and charts through the helpers, and resets the cached share thumbnail.
 * getShareBitmap builds that thumbnail lazily, at quarter size, only while the last draw reported
 * something to show.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.lib.event.EventBus;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.widget.ChartView;

/**
 * Base of the detail screen's pages: the record comes in the arguments and again with each
 * UpdateFragmentEvent (subclasses subscribe and call {@link #show}), the page is a scrolling
 * column that {@link #draw} fills, and the whole column is what gets shared.
 */
public abstract class SportPageFragment extends BaseFragment {
    /**
     * The argument key under which withDetail stores the record and onCreateView reads it back.
     */
    static final String KEY_DETAIL = "sportDetailViewEntity";

    private View rootView;
    /**
     * Every add* helper appends to this column. A subclass layout must contain llPage, or the
     * helpers fail on a null page.
     */
    protected LinearLayout page;
    /**
     * Cached thumbnail; null means it must be rendered again on the next request.
     */
    private Bitmap shareBitmap;
    /**
     * The result of the last draw(). While it is false, getShareBitmap returns null.
     */
    private boolean shown;

    static <T extends Fragment> T withDetail(T fragment, SportDetailData detail) {
        Bundle bundle = new Bundle();
        // Stored as a Serializable, so after the arguments are saved and restored the transient
        // fields of SportDetailData are null.
        bundle.putSerializable(KEY_DETAIL, detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        page = (LinearLayout) rootView.findViewById(R.id.llPage);
        initView(rootView);
        // Registered before the first show(), and unregistered in onDestroyView, so a page
        // receives updates only while its view exists.
        EventBus.getInstance().register(this);
        // The arguments copy may lack the transient data; each page draws what it has until an
        // UpdateFragmentEvent brings the rest.
        show((SportDetailData) getArguments().getSerializable(KEY_DETAIL));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    protected int getLayoutId() {
        return R.layout.fragment_sport_page;
    }

    protected void initView(View rootView) {
    }

    /** Draws the record; a record not loaded yet (no head) leaves the page empty. */
    protected void show(SportDetailData detail) {
        // Returns before the view is created, so events that arrive earlier are ignored, and a
        // record without a head leaves the previous drawing in place.
        if (detail == null || detail.getActivityEntity() == null || rootView == null) {
            return;
        }
        if (page != null) {
            // Cleared before each draw, so repeated updates replace the rows instead of appending
            // a second copy.
            page.removeAllViews();
        }
        shown = draw(detail);
        // Dropped after every redraw, so the next getShareBitmap renders the new content rather
        // than returning a stale picture.
        shareBitmap = null;
    }

    /** Fills the page; false when there was nothing to show. */
    protected abstract boolean draw(SportDetailData detail);

    /** The view whose drawing is the whole page. */
    public View getShareView() {
        return rootView;
    }

    /** A small picture of the page once it shows the record, else null. */
    public Bitmap getShareBitmap() {
        if (shown && shareBitmap == null) {
            // Rendered on first request and then reused until the next show().
            shareBitmap = thumbnail(getShareView());
        }
        return shareBitmap;
    }

    static Bitmap thumbnail(View view) {
        // Below 4 px the quarter-size bitmap would be 0 px wide or high, which createBitmap
        // rejects, so it returns null instead.
        if (view == null || view.getWidth() < 4 || view.getHeight() < 4) {
            return null;
        }
        // Quarter size, so a 1080×1920 view gives a 270×480 bitmap; scaling the canvas by 0.25
        // makes the full view fit.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / 4, view.getHeight() / 4, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the white fill gives transparent parts of the view a white
        // background rather than black.
        canvas.drawColor(Color.WHITE);
        canvas.scale(0.25f, 0.25f);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Maps mode 9, modes 4 and 8, and mode 10 to their own title colours. Every other mode,
     * including unknown ones, gets the anaerobic colour. The result is a resolved colour value,
     * not a resource id.
     */
    protected int modeColor(int mode) {
        int color;
        if (mode == 9) {
            color = R.color.riding_item_title;
        } else if (mode == 4 || mode == 8) {
            color = R.color.running_item_title;
        } else if (mode == 10) {
            color = R.color.swimming_item_title;
        } else {
            color = R.color.anaerobic_item_title;
        }
        return getResources().getColor(color);
    }

    protected TextView addTitle(String text) {
        TextView title = new TextView(getActivity());
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(getResources().getColor(R.color.sport_text_value));
        title.setPadding(0, dp(12), 0, dp(4));
        page.addView(title);
        return title;
    }

    /** A row: the label at the left, the value at the right. */
    protected void addRow(String label, String value) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, dp(8), 0, dp(8));
        TextView labelView = new TextView(getActivity());
        labelView.setText(label);
        labelView.setTextColor(getResources().getColor(R.color.sport_text_label));
        row.addView(labelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(getActivity());
        valueView.setText(value);
        valueView.setGravity(Gravity.RIGHT);
        valueView.setTextColor(getResources().getColor(R.color.sport_text_value));
        row.addView(valueView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(row);
    }

    /** A row with a bar as long as share (0..1) of the row, in the mode colour. */
    protected void addBarRow(String label, String value, float share, int color) {
        addRow(label, value);
        View bar = new View(getActivity());
        bar.setBackgroundColor(color);
        LinearLayout bars = new LinearLayout(getActivity());
        // Layout weights split the row: a share of 0.3 gives weights 0.3 and 0.7. The 0.01 minimum
        // keeps a zero-share bar faintly visible.
        bars.addView(bar, new LinearLayout.LayoutParams(0, dp(6), Math.max(share, 0.01f)));
        bars.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, dp(6), Math.max(1 - share, 0f)));
        page.addView(bars);
    }

    protected ChartView addChart(float[] xs, float[] ys, float average, int color) {
        ChartView chart = new ChartView(getActivity());
        chart.setData(xs, ys, average, color);
        page.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
        return chart;
    }

    /** The time spent in each heart-rate zone, a bar each. */
    protected void addZones(int[] durations, int[] names, int color) {
        // Does nothing unless both arrays exist. The loop stops at the shorter array, so extra
        // durations or names are ignored.
        if (durations == null || names == null) {
            return;
        }
        addTitle(getString(R.string.sport_heart_rate_zones));
        int total = 0;
        for (int duration : durations) {
            total += duration;
        }
        for (int i = 0; i < durations.length && i < names.length; i++) {
            // Each zone's share is its duration over the total; 600 s out of 2400 s gives 0.25. A
            // zero total gives every bar a share of 0 instead of dividing by zero.
            addBarRow(getString(names[i]), TimeUtils.formatDuration(durations[i]), total == 0 ? 0 : durations[i] / (float) total, color);
        }
    }

    /** Seconds from start for each time. */
    protected static float[] offsets(long[] times, long start) {
        float[] xs = new float[times.length];
        for (int i = 0; i < times.length; i++) {
            // A long difference is stored as a float, so a time 90 s after start becomes 90.0.
            xs[i] = times[i] - start;
        }
        return xs;
    }

    protected String formatPace(int secondsPerKm) {
        // Splits whole seconds into minutes and seconds; 365 gives 6 and 5.
        return getString(R.string.unit_pace, secondsPerKm / 60, secondsPerKm % 60);
    }

    protected int dp(int dp) {
        // Rounds to whole pixels; 12 dp at density 3.0 gives 36 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
