/*
 * Checks how the app starts. The splash screen must still be open after 2900 ms of main-looper
 * time, and by 3000 ms it must have started the main screen and finished. The main screen's tab
 * strip must hold three tabs that move the pager, and jumpHome must return the pager to the first
 * page.
 */
package com.britevik.youxinjietiao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.britevik.youxinjietiao.AppTest;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.activity.launch.LaunchActivity_;
import com.britevik.youxinjietiao.activity.main.MainActivity_;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 1 and 2: the splash opens the main screen after 3000 ms; the main screen's three tabs.
 */
public class StartTest extends AppTest {

    @Test
    public void splashOpensMainScreenAfterThreeSeconds() {
        LaunchActivity_ launch = Robolectric.buildActivity(LaunchActivity_.class).setup().get();
        // Idling in two steps brackets the delay: the splash has not finished at 2900 ms, and at
        // 3000 ms it has finished and started the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(launch.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        // This only prints the page count of the screen reached; nothing here is asserted.
        System.out.println("screen reached: " + main.getClass().getSimpleName() + ", tabs "
                + ((ViewPager) main.findViewById(R.id.mViewPager)).getAdapter().getCount());
    }

    @Test
    public void mainScreenHasThreeTabsAndJumpHomeShowsTheFirst() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewPager pager = main.findViewById(R.id.mViewPager);
        LinearLayout tabs = main.findViewById(R.id.mTabs);
        assertEquals(3, tabs.getChildCount());
        // Clicking the third tab selects pager page 2, so jumpHome has a page to return from.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.jumpHome();
        assertEquals(0, pager.getCurrentItem());
    }
}
