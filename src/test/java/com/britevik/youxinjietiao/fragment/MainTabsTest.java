/*
 * Exercises the main screen's three tab pages against the test server: publishing a lending offer,
 * applying for a loan and paging the FAQ list. Each test finds a page's view through the support
 * fragment manager, picks values from dialog pickers and waits for fee quotes and lists to fill
 * from server answers. It then checks the result by opening the list or detail screen that should
 * show the saved record. The FAQ tests drive the refresh layout with synthetic touch drags to load
 * the next page or reload the first, including after the server is stopped and replaced.
 */
package com.britevik.youxinjietiao.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.youxinjietiao.AppTest;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.activity.loan.BorrowerInfoActivity_;
import com.britevik.youxinjietiao.activity.loan.ProductListActivity_;
import com.britevik.youxinjietiao.activity.main.MainActivity_;
import com.britevik.youxinjietiao.fragment.loan.LoanFragment;
import com.britevik.youxinjietiao.model.FAQModel;

import java.net.URI;

import loanserver.LoanServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 3, 4 and 5: the lending offer, the borrow application and the FAQ, in the main screen.
 */
public class MainTabsTest extends AppTest {

    MainActivity_ main;
    ViewPager pager;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        pager = main.findViewById(R.id.mViewPager);
    }

    /**
     * Returns the view of the first built fragment of the given type. A page the pager has not
     * built yet fails with an AssertionError.
     */
    View page(Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type + " is not built");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    @Test
    public void publishLendingOffer() throws Exception {
        View loan = page(LoanFragment.class);
        // The default quote, for 500元 over 7天, is 6.75元; picking the second amount, 1000元, doubles
        // the fee to 13.5元.
        await(() -> text(loan, R.id.tv_fwf).equals("6.75元"));
        assertEquals("500元", text(loan, R.id.tv_jkje));
        assertEquals("7天", text(loan, R.id.tv_jkqx));
        assertEquals("允许", text(loan, R.id.tv_yxxq));
        click(loan, R.id.rela_jkje);
        pick(1);
        await(() -> text(loan, R.id.tv_fwf).equals("13.5元"));
        click(loan, R.id.rela_nhll);
        // Entry 11 is published as 年化12%, in line with entry 0 showing 1%.
        pick(11);
        click(loan, R.id.rela_hkfs);
        pick(1);
        click(loan, R.id.line_yxxq);
        pick(1);
        click(loan, R.id.policyWrapper);
        ((TextView) loan.findViewById(R.id.et_bcsm)).setText("按时还款");
        click(loan, R.id.btn_fb);
        confirmSuccess();
        assertEquals(0, pager.getCurrentItem());

        // The new offer is read back as the first row of the product list for ID 3, with the
        // picked amount, term and rate.
        ProductListActivity_ list = Robolectric.buildActivity(ProductListActivity_.class,
                ProductListActivity_.intent(main).ID("3").get()).setup().get();
        ListView offers = list.findViewById(R.id.listView);
        await(() -> offers.getAdapter() != null);
        assertEquals("1000元 | 7天 | 年化12%", offers.getAdapter().getItem(0));
    }

    @Test
    public void lendingOfferIsRefusedWithoutRateOrAgreement() throws Exception {
        View loan = page(LoanFragment.class);
        await(() -> !text(loan, R.id.tv_hkfs).isEmpty());
        click(loan, R.id.btn_fb);
        // The rate is checked before the agreement: without a rate the rate toast shows, and once
        // a rate is picked the agreement toast shows.
        assertEquals("请选择年化利率", ShadowToast.getTextOfLatestToast());
        click(loan, R.id.rela_nhll);
        pick(0);
        assertEquals("1%", text(loan, R.id.tv_nhll));
        click(loan, R.id.btn_fb);
        assertEquals("请阅读并同意借款协议!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeIsQuotedAgainAfterTermChange() throws Exception {
        View loan = page(LoanFragment.class);
        await(() -> text(loan, R.id.tv_fwf).equals("6.75元"));
        click(loan, R.id.rela_jkqx);
        // Changing the term to 30天 asks for a new quote: 12.5元 instead of 6.75元 for 7天.
        pick(2);
        assertEquals("30天", text(loan, R.id.tv_jkqx));
        await(() -> text(loan, R.id.tv_fwf).equals("12.5元"));
    }

    @Test
    public void applyForLoan() throws Exception {
        // Moves to the borrowing tab before its view is looked up.
        pager.setCurrentItem(1);
        View borrow = page(BorrowingsFragment.class);
        await(() -> text(borrow, R.id.tv_fwf).equals("6.75元"));
        assertEquals("您当前可用额度为19000元", text(borrow, R.id.tv_kyed));
        assertEquals("日常消费", text(borrow, R.id.tv_jkyt));
        assertEquals("一次性还本付息", text(borrow, R.id.tv_hkfs));
        assertEquals("10%", text(borrow, R.id.tv_yqll));
        click(borrow, R.id.rela_jkyt);
        pick(1);
        click(borrow, R.id.rela_sfgk);
        pick(1);
        assertEquals("不公开", text(borrow, R.id.tv_sfgk));
        click(borrow, R.id.rela_nhll);
        // Entry 9 is read back on the saved request as rate 10, in line with entry 0 meaning 1%.
        pick(9);
        click(borrow, R.id.policyWrapper);
        click(borrow, R.id.btn_fb);
        confirmSuccess();
        assertEquals(0, pager.getCurrentItem());

        // The new application is read back as request 4 of member 1, with the purpose picked at
        // entry 1.
        BorrowerInfoActivity_ info = Robolectric.buildActivity(BorrowerInfoActivity_.class,
                BorrowerInfoActivity_.intent(main).ID("4").MemberID("1").get()).setup().get();
        await(() -> ((TextView) info.findViewById(R.id.tv_jkyt)).getText().toString().equals("租房"));
        assertEquals("10", ((TextView) info.findViewById(R.id.tv_nll)).getText().toString());
    }

    /**
     * Sends a down, a move and an up event at x 100, 50 ms apart, dragging from fromY to toY; a
     * drag upwards loads more and a drag downwards refreshes.
     */
    void pull(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    ListView list;
    View refresh;

    /** Opens the FAQ tab and waits for its first page. */
    void openFaq() throws InterruptedException {
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        View community = page(CommunityFragment.class);
        list = community.findViewById(R.id.listView);
        refresh = community.findViewById(R.id.refresh);
        await(() -> list.getCount() == 10);
    }

    /** Scrolls to the end of the list and pulls up to load more. */
    void loadMore() throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        // The drag is sent only once the list has reached its end.
        await(() -> !list.canScrollVertically(1));
        pull(refresh, 600, 100);
    }

    /** Scrolls to the top of the list and pulls down to refresh. */
    void refreshList() throws InterruptedException {
        list.setSelection(0);
        await(() -> !list.canScrollVertically(-1));
        pull(refresh, 100, 600);
    }

    @Test
    public void faqPagesAndOpensEntry() throws Exception {
        openFaq();
        loadMore();
        // The second page appends 10 more entries, so entry 10 is the 11th FAQ; refreshing drops
        // back to the first 10.
        await(() -> list.getCount() == 20);
        assertEquals("11. 逾期怎么办", ((FAQModel) list.getItemAtPosition(10)).getTitle());
        refreshList();
        await(() -> list.getCount() == 10);

        list.performItemClick(null, 0, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("1. 如何出借", web.getStringExtra("title"));
        // An entry opens the web screen with its title and HTML contents as extras.
        assertEquals("<p>在出借页填写金额、期限和利率后发布。</p>", web.getStringExtra("contentData"));
    }

    @Test
    public void failedLoadMoreFetchesTheSamePageAgainAndEmptyRefreshClearsList() throws Exception {
        openFaq();
        // The other tabs' requests answer first, so that the only failure is the load-more's.
        finishRequests();
        server.stop();
        loadMore();
        // String.valueOf turns a missing toast text into "null", so the check does not throw
        // before a toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络错误"));
        // A new server on the same port replaces the stopped one. The load-more that follows must
        // bring back page 2 rather than skip it, so entry 10 is again the 11th FAQ.
        server = new LoanServer(URI.create(main.getString(R.string.api_base_url)).getPort());
        loadMore();
        await(() -> list.getCount() == 20);
        assertEquals("11. 逾期怎么办", ((FAQModel) list.getItemAtPosition(10)).getTitle());

        // With no FAQs on the server, a refresh empties the list rather than keeping the old rows.
        server.faqs.clear();
        refreshList();
        await(() -> list.getCount() == 0);
    }
}
