/*
 * Shows a tabbed list of IOU orders. Once views are bound, a pager adapter builds one
 * IOUOrderFragment for each entry of the IOU_order string array and gives it its tab index as the
 * order type. The WechatTab strip is then linked to that pager, so tapping a tab and swiping move
 * together. The toolbar's left button closes the screen.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevik.common.SaveFragmentPagerAdapter;
import com.britevik.common.third.WechatTab;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.fragment.main.IOUOrderFragment;
import com.britevik.youxinjietiao.fragment.main.IOUOrderFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ioucentre)
public class IOUCentreActivity extends BaseActivity {

    String[] fragmentTitles;
    /**
     * Holds only the fragment most recently built by getItem, because each new page overwrites it.
     */
    IOUOrderFragment fragment;
    @ViewById
    public TextView mToolbarTitleTV;
    @ViewById
    WechatTab mTabs;
    @ViewById
    ViewPager mViewPager;


    @ViewById
    public TextView tv_zhye;

    @ViewById
    public TextView tv_jr;
    @ViewById
    public TextView tv_jc;



    @ViewById
    public Toolbar mToolbar;
    @ViewById
    public RelativeLayout rela_jeInfo;


    @Click
    void mToolbarLeftIB() {
        finish();
    }

    @AfterViews
    void initView() {
        mToolbar.setBackgroundColor(getResources().getColor(R.color.transparent));

        // The titles must be loaded before the adapter is attached, since getCount and
        // getPageTitle both read this array.
        fragmentTitles = getResources().getStringArray(R.array.IOU_order);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(adapter);
        // Converts 2 dp to whole pixels for the current screen density. For example, at density
        // 3.0 it gives 6 px, and the cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mViewPager.setPageMargin(pageMargin);

        mTabs.setViewPager(mViewPager);

        mTabs.setIndicatorColorResource(R.color.common_nav_bg);
        mTabs.setSelectedTextColorResource(R.color.common_nav_bg);

    }

    class MyPagerAdapter extends SaveFragmentPagerAdapter {

        protected MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the number of titles, so adding an entry to IOU_order adds a tab.
            return fragmentTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            fragment = IOUOrderFragment_.builder().build();
            // The tab position doubles as the order type, so the order of the IOU_order array
            // decides which list each tab shows.
            fragment.setOrderType(position);
            saveFragment(fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles[position];
        }
    }

}
