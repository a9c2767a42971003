/*
 * Passes the manager and fragment list unchanged to TabPagerAdapter and adds no behaviour of its
 * own, so the pages and their order are exactly the list the caller builds.
 */
package com.yf.smart.weloopx.module.sport.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.yf.smart.weloopx.app.entry.TabPagerAdapter;

import java.util.List;

/**
 * The pages of the sport detail screen: the app's one framework-fragment pager adapter over the
 * pages the screen built for the record's mode.
 */
public class SportDetailPagerAdapter extends TabPagerAdapter {

    public SportDetailPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager, fragments);
    }
}
