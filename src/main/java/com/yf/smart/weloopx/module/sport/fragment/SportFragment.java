/*
 * Shows a rotating banner above a list of sport statistics, with data supplied by two presenters
 * that are created in onCreate and given this fragment as their view. Results come back through
 * showBanners, showSportStatistics and showError. Pull-to-refresh refreshes both presenters, a
 * SyncDataSuccessEvent refreshes only the statistics, and each time the page becomes visible both
 * are started. The inflated root view is kept for the fragment's whole life, while event-bus
 * registration follows each onCreateView/onDestroyView pair. Tapping a banner opens its link, and
 * tapping a statistic opens SportRecordActivity for that sport type.
 */
package com.yf.smart.weloopx.module.sport.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.timetop.shark.SharkBrowser;
import com.yf.lib.event.EventBus;
import com.yf.lib.log.Logger;
import com.squareup.otto.Subscribe;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.BaseFragment;
import com.yf.smart.weloopx.core.model.entity.BannerEntity;
import com.yf.smart.weloopx.core.model.entity.sport.SportStatisticEntity;
import com.yf.smart.weloopx.event.SyncDataSuccessEvent;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.BannerHolderView;
import com.yf.smart.weloopx.module.base.widget.convenientbanner.ConvenientBanner;
import com.yf.smart.weloopx.module.sport.activity.SportRecordActivity;
import com.yf.smart.weloopx.module.sport.adapter.SportStatisticAdapter;
import com.yf.smart.weloopx.module.sport.presenter.SportBannerView;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticPresenter2;
import com.yf.smart.weloopx.module.sport.presenter.SportStatisticView;
import com.yf.smart.weloopx.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class SportFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SportStatisticAdapter.SportItemListener, SportBannerView, SportStatisticView {
    private static final String TAG = "SportFragment";

    private SportStatisticAdapter statisticAdapter;

    /**
     * Handed to the adapter once in initViews; later results replace its contents in place and
     * then notify, so this list object must stay the one the adapter holds.
     */
    private List<SportStatisticEntity> statistics;

    /**
     * Given to the banner widget through setPages, so showBanners refills it in place rather than
     * assigning a new list.
     */
    private List<BannerEntity> banners;

    private SportStatisticPresenter bannerPresenter;

    private SportStatisticPresenter2 dataPresenter;

    private SwipeRefreshLayout swipeRefresh;

    ConvenientBanner banner;

    RecyclerView statisticList;

    View rootView;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        // The presenters are built before any view exists, so setUserVisibleHint, onRefresh and
        // onDestroy can reach them even when no view has been created.
        bannerPresenter = new SportStatisticPresenter(this);
        dataPresenter = new SportStatisticPresenter2(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call; later calls return the same root,
        // so initViews runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sport, null);
            initViews();
        }
        // Runs on every onCreateView, including ones that reuse rootView, and is matched by the
        // unregister in onDestroyView.
        EventBus.getInstance().register(this);

        return rootView;
    }

    @Subscribe
    public void onSyncDataSuccessEvent(SyncDataSuccessEvent event) {
        Logger.info(TAG, "SyncDataSuccessEvent");
        // Only the statistics are reloaded after a sync; the banners are left as they are.
        dataPresenter.refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // The value is in pixels, so the drag needed to trigger a refresh depends on screen
        // density.
        swipeRefresh.setDistanceToTriggerSync(600);
        swipeRefresh.setOnRefreshListener(this);

        banner = (ConvenientBanner) rootView.findViewById(R.id.cbBanner);
        banners = new ArrayList<>();
        banner.setPages(() -> new BannerHolderView(), banners)
                .setPageIndicator(new int[]{R.drawable.shape_indicator_normal, R.drawable.shape_indicator_focus});
        // The pages advance on their own every 3500 ms.
        banner.startTurning(3500L);
        banner.setOnItemClickListener(position -> {
            // The position is checked against the current list, because showBanners may have
            // changed its size since the pages were built.
            if (position < banners.size()) {
                BannerEntity entity = banners.get(position);
                if (!TextUtils.isEmpty(entity.getThirdurl())) {
                    Uri uri = Uri.parse(entity.getThirdurl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // Without this flag the intent could not start from a non-activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException err) {
                      if (!TextUtils.isEmpty(entity.getUrl())) {
                            SharkBrowser.open(getActivity(), entity.getUrl());
                        }
                    }
                } else if (!TextUtils.isEmpty(entity.getUrl())) {
                    SharkBrowser.open(getActivity(), entity.getUrl());
                }
            }
        });

        statisticList = (RecyclerView) rootView.findViewById(R.id.vgSportStatistic);
        statisticList.setLayoutManager(new LinearLayoutManager(getActivity()));
        statisticList.setHasFixedSize(true);

        statistics = new ArrayList<>();
        // This seeds the list with the data presenter's placeholder card, so the list is not empty
        // before the first load.
        statistics.addAll(dataPresenter.getPlaceholderStatistics());
        statisticAdapter = new SportStatisticAdapter(statistics, this);
        statisticList.setAdapter(statisticAdapter);
        statisticAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreate, when the presenters do not yet exist. Both are
        // created together, so checking one covers both.
        if (isVisibleToUser && bannerPresenter != null) {
            bannerPresenter.start();
            dataPresenter.start();
        }
    }

    @Override
    public void showBanners(List<BannerEntity> bannerEntities) {
        // An empty result is ignored, so the banners already shown are kept. The list is null
        // until initViews has run.
        if (bannerEntities.size() > 0 && banners != null) {
            banners.clear();
            banners.addAll(bannerEntities);
            banner.notifyDataSetChanged();
        }
    }

    @Override
    public void showSportStatistics(List<SportStatisticEntity> statisticEntities) {
        // Results that arrive before the view has been built are logged and dropped.
        if (swipeRefresh == null) {
            Logger.info(TAG, "showSportStatistics, swipeRefresh is null");
            return;
        }

        // The spinner is stopped before the list changes, whichever refresh started it.
        swipeRefresh.setRefreshing(false);
        statistics.clear();
        statistics.addAll(statisticEntities);

        statisticAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errCode, String errMsg) {
        if (swipeRefresh == null) {
            Logger.info(TAG, "showErrCode, swipeRefresh is null");
            return;
        }

        swipeRefresh.setRefreshing(false);

        // The refresh indicator is reset even while detached; only the toast needs an activity.
        if (getActivity() == null) {
            return;
        }

        Toast.makeText(getActivity(), NetworkUtils.getErrorMessage(getActivity(), errCode, errMsg), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both presenters are released with the fragment, not with its view, which matches
        // onCreate creating them.
        bannerPresenter.destroy();
        dataPresenter.destroy();
    }


    @Override
    public void onRefresh() {
        dataPresenter.refresh();
        bannerPresenter.refresh();
    }

    @Override
    public void openSportRecord(int sportType) {
        Activity activity = getActivity();
        // No activity is started from a detached, finishing or destroyed host.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        Intent intent = new Intent(activity, SportRecordActivity.class);
        // SportRecordActivity reads the sport type back under this key.
        intent.putExtra("W4Label.Mode", sportType);
        activity.startActivity(intent);
    }
}
