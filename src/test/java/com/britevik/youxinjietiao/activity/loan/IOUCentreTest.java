/*
 * Opens the IOU centre and checks that its three balance texts fill from the server. It also
 * checks that each order tab's list shows only the orders of its type and opens an order by its
 * ID. Finally it checks that the selected tab is coloured with common_nav_bg.
 */
package com.britevik.youxinjietiao.activity.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.youxinjietiao.AppTest;
import com.britevik.youxinjietiao.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 11: the IOU centre's order tabs and balances.
 */
public class IOUCentreTest extends AppTest {

    @Test
    public void tabsListOrdersOfTheirTypeAndFillBalances() throws Exception {
        IOUCentreActivity_ centre = Robolectric.buildActivity(IOUCentreActivity_.class).setup().get();
        ViewPager pager = centre.findViewById(R.id.mViewPager);
        LinearLayout tabs = centre.findViewById(R.id.mTabs);
        assertEquals("进行中", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The three balance texts are read only after the first one has filled from the server.
        await(() -> centre.tv_zhye.getText().length() > 0);
        assertEquals("账户余额\n5000元", centre.tv_zhye.getText().toString());
        assertEquals("借入\n1000元", centre.tv_jr.getText().toString());
        assertEquals("借出\n0元", centre.tv_jc.getText().toString());
        // The first page's view is the pager's first child, and its list fills later, so the test
        // waits for its adapter.
        ListView pending = pager.getChildAt(0).findViewById(R.id.listView);
        await(() -> pending.getAdapter() != null);
        assertEquals("张三 | 1000元 | 30天 | 待确认", pending.getItemAtPosition(0));
        // Clicking the first pending row starts a screen with that order's ID, 2.
        pending.performItemClick(null, 0, 0);
        assertEquals("2", shadowOf(centre).getNextStartedActivity().getStringExtra("ID"));

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The second tab's list is taken from the fragment the adapter saved for position 1.
        ListView running = ((IOUCentreActivity.MyPagerAdapter) pager.getAdapter()).savedFragments.get(1).getView().findViewById(R.id.listView);
        await(() -> running.getAdapter() != null);
        assertEquals(1, running.getCount());
        assertEquals("张三 | 1000元 | 7天 | 待还款", running.getItemAtPosition(0));

        // Selecting page 2 in code rather than by a click must still recolour its tab.
        pager.setCurrentItem(2);
        int selected = centre.getResources().getColor(R.color.common_nav_bg);
        assertEquals(selected, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
    }
}
