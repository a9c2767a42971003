/*
 * Adds each page's fragment to the manager under a tag built from the container id and the
 * position. A dropped page is detached rather than removed, so it can be found and attached again.
 * All adds, attaches and detaches of one pager update go into a single transaction, which
 * finishUpdate commits. Only the primary page gets menu visibility and the user-visible hint.
 * Without a list, getItem creates a fresh fragment by reflection.
 */
package com.yf.smart.weloopx.app.entry;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The one pager adapter over framework fragments (android.app.FragmentManager): each page is a
 * fragment that stays attached to the manager once made and is detached when it leaves the pager.
 * Made with a fragment manager alone it serves MainActivity's tabs, one new instance of each of
 * MainActivity.fragmentClasses; made with a list it shows those fragments.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    /**
     * The open transaction of the current pager update; it is null between finishUpdate and the
     * next instantiateItem or destroyItem.
     */
    private FragmentTransaction transaction;
    /**
     * The page currently shown as primary; it starts null, so the first setPrimaryItem only
     * reveals a page.
     */
    private Fragment primaryItem;

    public TabPagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, null);
    }

    public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    public Fragment getItem(int position) {
        if (fragments != null) {
            return fragments.get(position);
        }
        try {
            // newInstance needs an accessible no-argument constructor; a failure is rethrown as
            // IllegalStateException naming the tab position.
            return (Fragment) MainActivity.fragmentClasses[position].newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("tab " + position, e);
        }
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : MainActivity.fragmentClasses.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // A fragment made for this page before (also one restored with the activity) is reused.
        String name = "android:switcher:" + container.getId() + ":" + position;
        // For a container with id 42 and position 1 the tag is "android:switcher:42:1"; the same
        // tag must be used on every call so the lookup finds the earlier fragment.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, name);
        }
        // Every page other than the primary starts hidden, so only setPrimaryItem reveals a page.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager, so instantiateItem can find it by tag later;
        // only its view is torn down.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Showing the same page again changes nothing; otherwise the old primary is hidden before
        // the new one is shown.
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Runs the batch at once, so the fragments' views exist before the pager matches them
            // in isViewFromObject; it also does not throw after the activity state is saved.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view belongs to a page when it is that fragment's root view, which is null while the
        // fragment is detached.
        return ((Fragment) object).getView() == view;
    }
}
