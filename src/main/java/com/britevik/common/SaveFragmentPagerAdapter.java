package com.britevik.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentPagerAdapter that keeps the pages it has built, in the order they were built.
 */
public abstract class SaveFragmentPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> savedFragments = new ArrayList<>();

    protected SaveFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    protected void saveFragment(Fragment fragment) {
        savedFragments.add(fragment);
    }
}
