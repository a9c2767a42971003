/*
 * Shows the laps of one swim, in a list with summary totals, for the SportDetailData passed to
 * newInstance. That entity is read from the arguments in onCreate and can be replaced later by an
 * UpdateFragmentEvent. Either way it ends in detailEntity, and a message 1 to LapHandler calls
 * showEntity, which copies the laps into the adapter's list and recomputes the summary.
 * getScrollRoot, getShareView and getShareBitmap expose the built views for sharing.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.yf.lib.sport.entities.daily.LapSpeedEntity;
import com.squareup.otto.Subscribe;
import com.yf.lib.util.TimeUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.module.base.widget.OutstandingNumberTextView;
import com.yf.smart.weloopx.module.sport.adapter.LapSpeedAdapter;
import com.yf.smart.weloopx.module.sport.entity.SportDetailData;
import com.yf.smart.weloopx.module.sport.event.UpdateFragmentEvent;
import com.yf.smart.weloopx.module.sport.widget.ClashLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SwimLapFragment extends BaseFragment {
    private NestedScrollView scrollRoot;

    private RecyclerView lapList;
    private LinearLayout summaryLayout;
    private OutstandingNumberTextView totalDurationView;
    private OutstandingNumberTextView totalPullTimeView;
    private OutstandingNumberTextView totalSwolfView;
    private LapSpeedAdapter lapAdapter;


    private List<LapSpeedEntity> laps;



    private SportDetailData detailEntity;

    private LapHandler lapHandler;

    /**
     * Holds the fragment only weakly, so a queued message does not keep it reachable; if the
     * fragment has been collected, the message does nothing.
     */
    private static class LapHandler extends Handler {

        private final WeakReference<SwimLapFragment> fragmentRef;

        private LapHandler(SwimLapFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SwimLapFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Only what 1 is handled; it always redraws from the fragment's current detailEntity,
            // not from data in the message.
            if (msg.what == 1){
                // init data display
                fragment.showEntity(fragment.detailEntity);
            }
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The key matches the one newInstance writes; a missing entry leaves detailEntity null,
        // and showEntity then draws nothing.
        if (getArguments().get("sportDetailViewEntity") != null) {
            detailEntity = (SportDetailData) getArguments().get("sportDetailViewEntity");

        }
    }

    /**
     * Redrawing is posted through the handler instead of called directly. lapHandler exists because
     * events are only received after onCreateView has run initLapList.
     */
    private void setDetailEntity(SportDetailData entity) {
        detailEntity = entity;
        lapHandler.sendEmptyMessage(1);
    }

    @Subscribe
    public void onUpdateFragmentEvent(UpdateFragmentEvent event) {
        Logger.info("SwimLapFragment", "onUpdateFragmentEvent");
        setDetailEntity(event.getEntity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_swim_lap, null);

        summaryLayout = (LinearLayout) rootView.findViewById(R.id.swimStatistics);
        totalDurationView = (OutstandingNumberTextView) rootView.findViewById(R.id.txtTotalDuration);
        totalPullTimeView = (OutstandingNumberTextView) rootView.findViewById(R.id.txtTotalPullTime);
        totalSwolfView = (OutstandingNumberTextView) rootView.findViewById(R.id.txtTotalSwolf);
        scrollRoot = (NestedScrollView) rootView.findViewById(R.id.nsRoot);
        lapList = (RecyclerView) rootView.findViewById(R.id.rvLap);

        lapList.setLayoutManager(new ClashLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        initLapList();

        // Registration follows initLapList so lapHandler and the adapter exist before any
        // UpdateFragmentEvent is delivered.
        EventBus.getInstance().register(this);

        // contentLayout is set only here, so getShareView and getShareBitmap have no view before
        // onCreateView.
        contentLayout = (LinearLayout) rootView.findViewById(R.id.llContent);

        return rootView;
    }



    /**
     * The entity travels as a Serializable argument, so a fragment the system recreates can still
     * read it in onCreate.
     */
    public static SwimLapFragment newInstance(SportDetailData entity) {
        SwimLapFragment fragment = new SwimLapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("sportDetailViewEntity", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initLapList() {

        // Created without an explicit Looper, so it binds to the thread running onCreateView, and
        // redraws run on that thread.
        lapHandler = new LapHandler(this);

        laps = new ArrayList<>();

        // The adapter gets laps itself; showEntity later refills it in place.
        lapAdapter = new LapSpeedAdapter(laps);
        lapList.setAdapter(lapAdapter);
        // Shows the entity from the arguments; an UpdateFragmentEvent may have gone out before
        // this page existed.
        lapHandler.sendEmptyMessage(1);
    }

    public void showEntity(SportDetailData entity) {
        // A null entity, or one with null laps, leaves the list and summary as they were.
        if (entity == null) {
            return;
        }

        if (entity.getLaps() == null)
            return;

        laps.clear();
        laps.addAll(entity.getLaps());
        lapAdapter.notifyDataSetChanged();
        updateSummary(entity.getLaps());
    }

    @Override
    public void onDestroyView() {
        // Undoes the register call in onCreateView, so no update event reaches a fragment without
        // views.
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }


    public NestedScrollView getScrollRoot() {
        return scrollRoot;
    }

    private LinearLayout contentLayout;
    public View getShareView() {return contentLayout;}

    /** A small picture of the laps once they are shown, else null. */
    public Bitmap getShareBitmap() {
        return laps == null || laps.isEmpty() ? null : SportPageFragment.thumbnail(contentLayout);
    }

    /**
     * Does nothing for an empty list, so the summary stays as the layout defines it until there is
     * at least one lap.
     */
    private void updateSummary(List<LapSpeedEntity> laps) {
        if (laps == null || laps.size() == 0) {
            return;
        }

        summaryLayout.setVisibility(View.VISIBLE);

        // True only for an odd lap count: 3 laps gives 4 % 2 == 0, so the background turns white;
        // with 2 laps the colour is left unchanged.
        if ((laps.size() + 1) % 2 == 0) {
            summaryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        int totalSwolf = 0;
        int totalPullTime = 0;
        int totalDurationTime = 0;
        for (int i = 0; i < laps.size(); i++) {
            LapSpeedEntity entity = laps.get(i);
            // Null laps are skipped and add nothing to the totals.
            if (entity != null) {
                totalDurationTime += entity.getDurationInSecond();
                totalPullTime += entity.getShakeCount();
            }
        }

        // Adds total seconds to the total of getShakeCount: laps of 30 s/15 and 32 s/16 give 62 +
        // 31 = 93.
        totalSwolf = totalDurationTime + totalPullTime;

        totalDurationView.setText(TimeUtils.formatDuration(totalDurationTime));
        totalPullTimeView.setText(String.valueOf(totalPullTime));
        totalSwolfView.setText(String.valueOf(totalSwolf));
    }
}
