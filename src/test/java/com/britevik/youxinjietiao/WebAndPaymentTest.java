/*
 * Drives the certification-time purchase screen and the web page screen through Robolectric
 * against the test loan server. In the purchase flow, choosing a plan and paying starts a web page
 * whose URL the test also fetches over HTTP. Once the server's paid flag is set, that URL
 * redirects to the payment return address, and handing that address to the page's WebViewClient
 * closes both screens. Another test sets the flag before paying, and a third checks how the web
 * screen picks a policy URL, a keyed report URL or inline HTML.
 */
package com.britevik.youxinjietiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.youxinjietiao.activity.loan.BuyTimeActivity_;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10 and 12: buying certification time, and the web pages.
 */
public class WebAndPaymentTest extends AppTest {

    BuyTimeActivity_ buy;

    String payLabel() {
        return ((TextView) buy.findViewById(R.id.tv_pay)).getText().toString();
    }

    /**
     * The label ends in 29.9元 once the screen shows its starting price, and waiting for that keeps
     * later reads from racing the server's answer.
     */
    void openBuyTime() throws InterruptedException {
        buy = Robolectric.buildActivity(BuyTimeActivity_.class).setup().get();
        await(() -> payLabel().endsWith("29.9元"));
    }

    static HttpURLConnection connect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the test can read the Location header the payment page
        // answers with once it is paid.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    WebView webOf(WebActivity_ web) {
        return web.findViewById(R.id.webView);
    }

    @Test
    public void chosenPlanOpensThePaymentPage() throws Exception {
        openBuyTime();
        TextView listPrice = buy.findViewById(R.id.tv_cjyj);
        assertEquals("199元", listPrice.getText().toString());
        // The list price must be drawn struck through, which is checked through its paint's
        // strike-through flag.
        assertTrue((listPrice.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        buy.findViewById(R.id.line_cj).performClick();
        assertEquals("支付信用认证费用99元", payLabel());
        assertEquals(R.mipmap.icon_agree1, shadowOf(((ImageView) buy.findViewById(R.id.iv_cj)).getDrawable()).getCreatedFromResId());
        buy.findViewById(R.id.tv_pay).performClick();
        // The pay page starts only after a server answer, so the test waits for the started
        // intent.
        await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent page = shadowOf(buy).getNextStartedActivity();
        assertEquals(WebActivity.PagePolicyCode.Pay, page.getSerializableExtra("pagePolicyCode"));
        assertTrue(page.getStringExtra("url").contains("pay?order="));
        // The purchase screen stays open while payment is pending and closes only when the return
        // address arrives.
        assertFalse(buy.isFinishing());

        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf(webOf(web)).getLastLoadedUrl());
        assertEquals(200, connect(page.getStringExtra("url")).getResponseCode());

        // With paid set, the same URL answers with a redirect to an address holding PAY_RETURN
        // instead of the 200 page.
        server.paid = true;
        String back = connect(page.getStringExtra("url")).getHeaderField("Location");
        assertTrue(back.contains(WebActivity.PAY_RETURN));
        shadowOf(webOf(web)).getWebViewClient().shouldOverrideUrlLoading(webOf(web), back);
        assertTrue(web.isFinishing());
        assertTrue(buy.isFinishing());
    }

    @Test
    public void paidAnswerClosesBuyTime() throws Exception {
        openBuyTime();
        // Setting paid before the click makes the pay request itself report success, so the screen
        // closes with the success toast.
        server.paid = true;
        buy.findViewById(R.id.tv_pay).performClick();
        await(buy::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageShowsUrlPolicyPageOrContent() throws Exception {
        WebActivity_ policy = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app()).pagePolicyCode(WebActivity.PagePolicyCode.LoanPolicy).get()).setup().get();
        String policyUrl = shadowOf(webOf(policy)).getLastLoadedUrl();
        assertEquals(app().getString(R.string.api_base_url) + "page/LoanPolicy", policyUrl);
        // The \\A delimiter makes Scanner return the whole body as one token.
        assertTrue(new Scanner(connect(policyUrl).getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("借款协议"));

        WebActivity_ report = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app()).pagePolicyCode(WebActivity.PagePolicyCode.TXLReport).key("k1").get()).setup().get();
        assertTrue(shadowOf(webOf(report)).getLastLoadedUrl().endsWith("page/TXLReport?key=k1"));
        // The return address ends only the payment page; on a report page it leaves the screen
        // open.
        shadowOf(webOf(report)).getWebViewClient().shouldOverrideUrlLoading(webOf(report), WebActivity.PAY_RETURN);
        assertFalse(report.isFinishing());

        WebActivity_ content = Robolectric.buildActivity(WebActivity_.class,
                WebActivity_.intent(app()).contentData("<p>答</p>").title("问").get()).setup().get();
        assertEquals("<p>答</p>", shadowOf(webOf(content)).getLastLoadDataWithBaseURL().data);
        assertEquals("问", ((TextView) content.findViewById(R.id.mToolbarTitleTV)).getText().toString());
    }
}
