/*
 * Lists recorded activities of one sport mode, with pull-to-refresh and load-more paging driven by
 * SportListPresenter. The mode comes from the intent and sets the title, refresh colors and
 * empty-state text. The presenter delivers pages to showSportList, signals the end through
 * onNoMoreData, and reports failures through showError. Reaching the list bottom while idle asks
 * for the next page. That scroll listener is removed when data runs out and put back after a
 * pull-to-refresh that the presenter accepts.
 */
package com.yf.smart.weloopx.module.sport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yf.smart.weloopx.util.NetworkUtils;
import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;
import com.yf.smart.weloopx.core.model.entity.sport.SportItemEntity;
import com.yf.smart.weloopx.module.base.widget.AlphaImageView;
import com.yf.smart.weloopx.module.sport.adapter.SportRecordAdapter;
import com.yf.smart.weloopx.module.sport.presenter.SportListPresenter;
import com.yf.smart.weloopx.module.sport.presenter.SportListView;

import java.util.ArrayList;
import java.util.List;

public class SportRecordActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener, SportListView {

    private TextView noDataTip;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SportRecordAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private LinearLayoutManager layoutManager;
    private List<SportItemEntity> records;
    private SportListPresenter presenter;
    private Handler handler = new Handler();
    // 4: running
    private int mode = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The mode is read from the "W4Label.Mode" extra, falling back to 4. The presenter is
        // built before initViews because initViews ends by calling presenter.start().
        this.mode = intent.getIntExtra("W4Label.Mode", 4);
        this.presenter = new SportListPresenter(this, mode);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentLayout(R.layout.activity_sport_record);
        initViews();
    }

    private void initViews() {
        AlphaImageView alphaImageView = (AlphaImageView) findViewById(R.id.btnLeft);
        alphaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tvTitle);

        noDataTip = (TextView) findViewById(R.id.tvNoDataTip);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Modes without a branch here, such as 8, keep the layout's default title, colors and tip
        // text.
        if (mode == 12) {
            swipeRefresh.setColorSchemeResources(R.color.anaerobic_item_title);
            title.setText(R.string.sport_anaerobic_title);
            noDataTip.setText(R.string.no_anaerobic_data);
        } else if (mode == 4) {
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            title.setText(R.string.sport_running_title);
            noDataTip.setText(R.string.no_running_data);
        } else if (mode == 9) {
            swipeRefresh.setColorSchemeResources(R.color.riding_item_title);
            title.setText(R.string.sport_riding_title);
            noDataTip.setText(R.string.no_riding_data);
        } else if (mode == 10) {
            swipeRefresh.setColorSchemeResources(R.color.swimming_item_title);
            title.setText(R.string.sport_swimming_title);
            noDataTip.setText(R.string.no_swimming_data);
        }
        // A pull must travel 600 pixels before it triggers onRefresh.
        swipeRefresh.setDistanceToTriggerSync(600);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rvContent);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // Fires when the last item is visible: with 20 items, a last visible index of
                    // 19 meets 19 and loads more. An empty list gives -1 against -1, so it also
                    // asks.
                    if (lastVisibleItem >= totalItemCount - 1) {
                        presenter.refresh(false);
                    }
                }

            }
        });
        records = new ArrayList<>();
        // The adapter holds the same records list, so changes made in showSportList appear after
        // notifyDataSetChanged.
        recyclerView.setAdapter(adapter = new SportRecordAdapter(records, mode));
        presenter.start();
    }

    @Override
    public void showSportList(List<SportItemEntity> dataList, boolean reset) {
        swipeRefresh.setRefreshing(false);
        // reset true replaces the list from a fresh refresh; false appends a further page.
        if (reset) {
            records.clear();
        }
        // An empty page leaves the list, the adapter and the tip unchanged.
        if (dataList.size() > 0) {
            noDataTip.setVisibility(View.GONE);
            records.addAll(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoMoreData() {
        // Removing the listener stops bottom scrolling from asking for more; onRefresh adds it
        // back.
        recyclerView.removeOnScrollListener(scrollListener);
        adapter.showEmpty();
        if (records.size() == 0) {
            noDataTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError(final int errorcode, final String msg) {
        // The 500 ms delay lets the spinner run briefly before it stops and the adapter shows the
        // error text.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                adapter.showError(getErrorMessage(errorcode, msg));
            }
        }, 500);
    }

    @Override
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            showToast(R.string.network_is_invalid);
            return;
        }
        // When refresh(true) returns true, load-more is re-enabled. Otherwise the spinner is
        // stopped after 500 ms, since no result will arrive to stop it.
        boolean ret = presenter.refresh(true);
        if (ret) {
            // Removed first, so a listener still in place is not added twice.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 500);
        }
    }
}
