/*
 * Shows the track in a LocusView and keeps a snapshot overlay in an ImageView above it. When
 * LocusSnapshotMapEvent is true, it renders the view into a new bitmap, shows the bitmap and then
 * posts onSnapshotReady to the callback; when false, it hides the overlay. Points come through
 * show() like every page, and draw() reports whether there was any track at all.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.LocusSnapshotMapEvent;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.presenter.SportDetailView;
import com.yf.smart.weloopx.module.sport.widget.LocusView;

/**
 * The record's track. Asked for a snapshot (LocusSnapshotMapEvent true) it draws the track into
 * a bitmap, lays it over the page for the share capture and tells the screen it is ready; false
 * takes the overlay away.
 */
public class LocusFragment extends SportPageFragment {
    /**
     * Bound in initView, which onCreateView calls before the first show(), so draw() can use it.
     */
    private LocusView locusView;
    private ImageView snapshotView;
    /**
     * Replaced on every snapshot request with a view of usable size, and kept after the overlay is
     * hidden.
     */
    private Bitmap snapshot;
    /**
     * May stay null; the snapshot is still taken but nobody is told it is ready.
     */
    private SportDetailView callback;

    public static LocusFragment newInstance(SportDetailData detail) {
        return withDetail(new LocusFragment(), detail);
    }

    public void setCallback(SportDetailView callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_locus;
    }

    @Override
    protected void initView(View rootView) {
        locusView = (LocusView) rootView.findViewById(R.id.locusView);
        snapshotView = (ImageView) rootView.findViewById(R.id.imgSnapshot);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        show(event.getEntity());
    }

    @Subscribe
    public void onLocusSnapshotMapEvent(LocusSnapshotMapEvent event) {
        if (event.isSnapshot()) {
            // A view with zero width or height gets no new bitmap, and the previous snapshot
            // stays. The callback is still posted, so the screen is never left waiting.
            if (locusView.getWidth() > 0 && locusView.getHeight() > 0) {
                snapshot = Bitmap.createBitmap(locusView.getWidth(), locusView.getHeight(), Bitmap.Config.ARGB_8888);
                locusView.draw(new Canvas(snapshot));
                snapshotView.setImageBitmap(snapshot);
                snapshotView.setVisibility(View.VISIBLE);
            }
            // Posted rather than called directly, so onSnapshotReady runs after this handler has
            // returned and the overlay has been made visible.
            handler.post(() -> {
                if (callback != null) {
                    callback.onSnapshotReady();
                }
            });
        } else {
            // Only hides the overlay; the bitmap is kept, so getSnapshot still returns it.
            snapshotView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean draw(SportDetailData detail) {
        // Passed even when the list is null or empty. Only the return value reflects whether there
        // was a track.
        locusView.setPoints(detail.getLocusPoints(), modeColor(detail.getActivityEntity().getMode()));
        // False when there are no points, which makes getShareBitmap return null for this page.
        return detail.getLocusPoints() != null && !detail.getLocusPoints().isEmpty();
    }

    /** The last snapshot of the track, or null before the first. */
    public Bitmap getSnapshot() {
        return snapshot;
    }
}
