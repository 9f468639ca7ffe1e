package com.britevik.youxinjietiao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.net.URI;
import java.util.function.BooleanSupplier;

import loanserver.LoanServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app against the loan server stand-in on the port of R.string.api_base_url, reset to its
 * first data set before each test, with member 1 signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LoanServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new LoanServer(URI.create(app().getString(R.string.api_base_url)).getPort());
        }
        server.reset();
        signIn("1");
    }

    /** Lets the requests still under way answer within this test, not in the next one. */
    @After
    public void finishRequests() throws InterruptedException {
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("APIManager")) {
                    return false;
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    protected static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void signIn(String uid) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("UID", uid).commit();
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Clicks the success dialog's image, once the dialog is showing. */
    protected static void confirmSuccess() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_success) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_success).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Picks entry index of the picker that is showing. */
    protected static void pick(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
