/*
 * Builds one equally weighted TextView per pager page and keeps the title colours and the
 * underline in step with the pager's selected page. setViewPager must run after the pager has its
 * adapter. It fills the row, sends taps to setCurrentItem, and adds a page-change listener that
 * calls select. select recolours every title and asks for a redraw, and onDraw paints the
 * underline under the child at the stored selected index.
 */
package com.britevik.common.third;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager: the titles come from the adapter's getPageTitle, a tap
 * selects that page, and the selected title is coloured and underlined as the pager moves.
 */
public class WechatTab extends LinearLayout {

    private ViewPager pager;
    private final Paint indicatorPaint = new Paint();
    private int selectedTextColor = Color.BLACK;
    /**
     * Index of the selected tab, read by onDraw and setSelectedTextColorResource; if it is outside
     * the child count, getChildAt returns null and no underline is drawn.
     */
    private int selected;

    public WechatTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this the underline would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clears the tabs of an earlier call so a second call does not duplicate the titles.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop counter changes, so each click listener captures its own final copy of the
            // index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among all the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // onPageSelected fires only on later changes, so the current page is marked here right
        // away.
        select(pager.getCurrentItem());
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = getResources().getColor(resId);
        // Reapplies the colours to the current tab, so a colour set after setViewPager shows at
        // once.
        select(selected);
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedTextColor : Color.DKGRAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(selected);
        if (tab != null) {
            // The underline is a 6-pixel band at the bottom edge, spanning the selected child's
            // left to right.
            canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
