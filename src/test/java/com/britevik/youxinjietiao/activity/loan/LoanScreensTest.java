/*
 * Covers the loan detail screens against the test server: an offer's detail and application, an
 * unknown offer, the product list opening an offer, accepting, declining and cancelling a borrow
 * request, and the credit report's links to web pages. Each test opens an activity from its
 * generated intent builder and waits for server data to fill a text. It then clicks views and
 * checks toasts, started intents, result codes and whether the activity finishes. Member 1 is
 * signed in, so MemberID 3 marks someone else's request and MemberID 1 the user's own.
 */
package com.britevik.youxinjietiao.activity.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.youxinjietiao.AppTest;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity;
import com.britevik.youxinjietiao.WebActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 6 to 9: offer detail, product list, loan request and credit report.
 */
public class LoanScreensTest extends AppTest {

    /**
     * Builds the activity with the given intent and takes it through create, start and resume.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A text turning non-empty is the sign that the server's answer has been applied to it.
     */
    static void awaitLoaded(Activity activity, int id) throws InterruptedException {
        await(() -> !text(activity, id).isEmpty());
    }

    @Test
    public void applyToLendingOffer() throws Exception {
        LendActivity_ lend = open(LendActivity_.class, LendActivity_.intent(app()).ID("1").isProductIn(false).get());
        // Both texts are awaited, so no assertion below runs before its field is filled.
        awaitLoaded(lend, R.id.tv_jkyt);
        awaitLoaded(lend, R.id.tv_fwf);
        assertEquals("13800000002", text(lend, R.id.tv_lend_mobile));
        assertEquals("1000", text(lend, R.id.tv_lend_jc));
        assertEquals("1000元", text(lend, R.id.tv_jkje));
        assertEquals("25元", text(lend, R.id.tv_fwf));
        assertEquals("允许", text(lend, R.id.tv_yxxj));
        // With isProductIn false, the remark line is hidden and the product list link stays
        // available; with true the reverse holds, as productListOpensOffer checks.
        assertEquals(View.GONE, lend.findViewById(R.id.line_bcsm).getVisibility());
        assertEquals("日常消费", text(lend, R.id.tv_jkyt));
        lend.findViewById(R.id.rela_jkyt).performClick();
        // The picker's third entry replaces the default purpose.
        pick(2);
        assertEquals("教育", text(lend, R.id.tv_jkyt));

        // The first apply is refused with a toast because the agreement is not yet ticked;
        // clicking policyWrapper ticks it.
        lend.findViewById(R.id.btn_mssq).performClick();
        assertEquals("请阅读并同意借款协议!", ShadowToast.getTextOfLatestToast());
        lend.findViewById(R.id.policyWrapper).performClick();
        lend.findViewById(R.id.btn_mssq).performClick();
        confirmSuccess();
        assertEquals(Activity.RESULT_OK, shadowOf(lend).getResultCode());
        assertTrue(lend.isFinishing());

        // The product list link still starts a list for the same offer ID after the screen has
        // finished.
        lend.findViewById(R.id.tv_qbcp).performClick();
        Intent list = shadowOf(lend).getNextStartedActivity();
        assertEquals(ProductListActivity_.class.getName(), list.getComponent().getClassName());
        assertEquals("1", list.getStringExtra("ID"));
    }

    @Test
    public void unknownOfferClosesDetail() throws Exception {
        LendActivity_ lend = open(LendActivity_.class, LendActivity_.intent(app()).ID("99").isProductIn(true).get());
        // An offer ID the server does not know makes the screen close itself.
        await(lend::isFinishing);
    }

    @Test
    public void productListOpensOffer() throws Exception {
        ProductListActivity_ products = open(ProductListActivity_.class, ProductListActivity_.intent(app()).ID("1").get());
        ListView list = products.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        // Clicking the second row opens that product's detail as a product entry, with ID 2 and
        // isProductIn set to true.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(products).getNextStartedActivity();
        assertEquals("2", detail.getStringExtra("ID"));
        assertTrue(detail.getBooleanExtra("isProductIn", false));

        LendActivity_ lend = open(LendActivity_.class, detail);
        awaitLoaded(lend, R.id.tv_jkje);
        assertEquals("按时还款", text(lend, R.id.et_bcsm));
        assertEquals(View.VISIBLE, lend.findViewById(R.id.line_bcsm).getVisibility());
        assertEquals(View.GONE, lend.findViewById(R.id.tv_qbcp).getVisibility());
    }

    @Test
    public void acceptAnotherMembersRequestAndLend() throws Exception {
        // Request 1 belongs to member 3, not to the signed-in member 1, so the accept and decline
        // buttons show and the cancel button is hidden.
        BorrowerInfoActivity_ info = open(BorrowerInfoActivity_.class, BorrowerInfoActivity_.intent(app()).ID("1").MemberID("3").get());
        awaitLoaded(info, R.id.tv_dqje);
        assertEquals(View.VISIBLE, info.findViewById(R.id.line_btn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btn_qxsq).getVisibility());
        assertEquals("2016.44元", text(info, R.id.tv_dqje));

        info.findViewById(R.id.btn_jgt).performClick();
        assertEquals("请阅读并同意借款协议!", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.policyWrapper).performClick();
        info.findViewById(R.id.btn_jgt).performClick();
        // Once the agreement is ticked, accepting loads the payment methods and then shows the
        // payment dialog fragment. Its view is built later still, so the test waits for both.
        await(() -> info.getFragmentManager().findFragmentByTag("payDetailFragment") != null);
        DialogFragment pay = (DialogFragment) info.getFragmentManager().findFragmentByTag("payDetailFragment");
        await(() -> pay.getView() != null);
        assertEquals("王五", ((TextView) pay.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2000元", ((TextView) pay.getView().findViewById(R.id.tv_money)).getText().toString());
        ListView methods = pay.getView().findViewById(R.id.listView);
        assertEquals("余额支付", methods.getItemAtPosition(0));
        // Choosing the first method completes the loan: the screen closes with the lend-success
        // toast and RESULT_OK.
        methods.performItemClick(null, 0, 0);
        await(info::isFinishing);
        assertEquals("出借成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void acceptWithNoPaymentMethodsHidesTheSpinner() throws Exception {
        // Removes the relations keyed 90 to 99, the only keys whose integer division by 10 gives
        // 9, which leaves no payment methods.
        server.relations.keySet().removeIf(id -> id / 10 == 9);
        BorrowerInfoActivity_ info = open(BorrowerInfoActivity_.class, BorrowerInfoActivity_.intent(app()).ID("1").MemberID("3").get());
        awaitLoaded(info, R.id.tv_dqje);
        info.findViewById(R.id.policyWrapper).performClick();
        info.findViewById(R.id.btn_jgt).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The loading spinner shows at once and hides when the empty answer arrives, and no
        // payment dialog is added.
        assertTrue(spinner.isShowing());
        await(() -> !spinner.isShowing());
        assertNull(info.getFragmentManager().findFragmentByTag("payDetailFragment"));
    }

    @Test
    public void declineAnotherMembersRequest() throws Exception {
        BorrowerInfoActivity_ info = open(BorrowerInfoActivity_.class, BorrowerInfoActivity_.intent(app()).ID("1").MemberID("3").get());
        awaitLoaded(info, R.id.tv_je);
        // Declining needs no agreement tick and ends with RESULT_OK.
        info.findViewById(R.id.btn_jjjk).performClick();
        await(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void borrowerCancelsOwnRequestAfterConfirm() throws Exception {
        // Request 2 is member 1's own, so only the cancel button shows.
        BorrowerInfoActivity_ info = open(BorrowerInfoActivity_.class, BorrowerInfoActivity_.intent(app()).ID("2").MemberID("1").get());
        awaitLoaded(info, R.id.tv_je);
        assertEquals(View.GONE, info.findViewById(R.id.line_btn).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_qxsq).getVisibility());
        info.findViewById(R.id.btn_qxsq).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling first asks for confirmation, and the screen finishes only after the positive
        // button.
        assertFalse(info.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(info::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        info.findViewById(R.id.tv_xybg).performClick();
        // The credit report link passes on the request's member ID.
        assertEquals("1", shadowOf(info).getNextStartedActivity().getStringExtra("MemberID"));
    }

    @Test
    public void creditReportRowsOpenReportPages() throws Exception {
        CreditReportActivity_ report = open(CreditReportActivity_.class, CreditReportActivity_.intent(app()).MemberID("1").get());
        awaitLoaded(report, R.id.tv_yqje);
        assertEquals("张三", text(report, R.id.tv_name));
        assertEquals("当前借款：1000元", text(report, R.id.tv_dqjk));
        assertEquals("身份证：110101199001010001", text(report, R.id.tv_sfz));
        assertEquals("逾期借款：1002.3元", text(report, R.id.tv_yqje));
        int[] rows = {R.id.rela_zmxybg, R.id.rela_grxx, R.id.rela_txl, R.id.rela_yysbg};
        String key = null;
        for (int i = 0; i < rows.length; i++) {
            report.findViewById(rows[i]).performClick();
            Intent page = shadowOf(report).getNextStartedActivity();
            assertEquals(WebActivity_.class.getName(), page.getComponent().getClassName());
            // The four rows open web pages with the policy codes that follow the first one in
            // declaration order. Every row must pass the same key, which is captured from the
            // first row.
            assertEquals(WebActivity.PagePolicyCode.values()[i + 1], page.getSerializableExtra("pagePolicyCode"));
            key = key == null ? page.getStringExtra("key") : key;
            assertEquals(key, page.getStringExtra("key"));
        }
        assertFalse(key.isEmpty());
    }
}
