/*
 * setPages installs a new adapter over the data list and redraws the dots. The adapter asks the
 * holder creator for a holder for each page, and the page-change listener keeps the dots current.
 * startTurning posts turnTask, which advances the pager and reposts itself until stopTurning. The
 * turning flag lets a re-attached banner resume, while a detached one stops posting. The list is
 * held by reference, so callers that change it must call notifyDataSetChanged.
 */
package com.yf.smart.weloopx.module.base.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A banner carousel: a pager over a data list whose pages the holders draw, a row of dots that
 * marks the current page, and an auto-turn that moves to the next page (after the last, the
 * first) at a fixed interval while the banner is on screen.
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private CBViewHolderCreator<T> holderCreator;
    private List<T> datas;
    /**
     * Two drawable ids: index 0 for other pages, index 1 for the current page. While null, no dots
     * are shown.
     */
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    /**
     * Milliseconds between turns, also used as the first delay and the delay after re-attach.
     */
    private long turningTime;
    /**
     * Whether turning was requested; kept across detach so onAttachedToWindow can resume.
     */
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // Counts pages from the adapter on every run, so data changes are seen. With one page
            // or none it does not move but keeps rescheduling.
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            if (count > 1) {
                // Wraps after the last page: with 4 pages, page 3 goes to (3+1)%4 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Reposts itself, so it keeps running until removeCallbacks in stopTurning or on
            // detach.
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager fills the frame; the dot row added next sits on top of it, bottom center, 8 dp
        // up.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(indicatorLayout, params);
        // Keeps the dots in step with both swipes and automatic turns.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * Must come before notifyDataSetChanged, which uses the adapter set here.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        viewPager.setAdapter(new BannerPagerAdapter());
        updateIndicator();
        return this;
    }

    /** The dot drawables: {not selected, selected}. */
    public ConvenientBanner<T> setPageIndicator(int[] indicatorIds) {
        this.indicatorIds = indicatorIds;
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner<T> startTurning(long turningTime) {
        // Any pending turn is cleared first, so calling this twice never doubles the pace.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        // Clearing the flag as well means a later re-attach does not resume.
        turning = false;
        removeCallbacks(turnTask);
    }

    /** Call after the data list changed. */
    public void notifyDataSetChanged() {
        viewPager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a second copy of the task from being posted.
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, turningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops posting while off screen but leaves turning set.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    /**
     * Reuses the dot views: extras are trimmed from the end, missing ones added, then each dot's
     * image is set by whether its index is the current page. Fewer than two items or no drawables
     * empty the row.
     */
    private void updateIndicator() {
        int count = datas == null ? 0 : datas.size();
        if (indicatorIds == null || count < 2) {
            indicatorLayout.removeAllViews();
            return;
        }
        // Example: 5 dots and 3 items remove two from the end; 3 dots and 5 items add two 8 by 8
        // dp dots with 3 dp side margins.
        while (indicatorLayout.getChildCount() > count) {
            indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
        }
        while (indicatorLayout.getChildCount() < count) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = params.rightMargin = dp(3);
            indicatorLayout.addView(dot, params);
        }
        // If the current index is not below count, no dot shows as selected.
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 gives 22 + 0.5, truncated to 22.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Every page instantiated gets a new holder and view; nothing is recycled.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = holderCreator.createHolder();
            View view = holder.createView(container.getContext());
            holder.UpdateUI(container.getContext(), position, datas.get(position));
            // The position is captured when the page is built. Pages are rebuilt on a data change,
            // so a click reports an index into the current list.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps.
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
         * re-instantiate them all, each with a new holder.
         */
        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after a data change.
            return POSITION_NONE;
        }
    }
}
