package com.britevik.youxinjietiao.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.britevik.common.SaveFragmentPagerAdapter;
import com.britevik.common.third.WechatTab;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.fragment.BorrowingsFragment_;
import com.britevik.youxinjietiao.fragment.CommunityFragment_;
import com.britevik.youxinjietiao.fragment.loan.LoanFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The three tabs: lending offer, borrow application and FAQ.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    static final String[] TITLES = {"出借", "借款", "常见问题"};

    @ViewById
    WechatTab mTabs;
    @ViewById
    ViewPager mViewPager;

    @AfterViews
    void initView() {
        mViewPager.setAdapter(new SaveFragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? LoanFragment_.builder().build()
                        : position == 1 ? BorrowingsFragment_.builder().build() : CommunityFragment_.builder().build();
                saveFragment(fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // All three tabs keep their views, so an answer that comes after the user left a tab still
        // has a page to fill.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        mTabs.setViewPager(mViewPager);
        mTabs.setIndicatorColorResource(R.color.common_nav_bg);
        mTabs.setSelectedTextColorResource(R.color.common_nav_bg);
    }

    /**
     * Back to the first tab, after a form was sent.
     */
    public void jumpHome() {
        mViewPager.setCurrentItem(0);
    }
}
