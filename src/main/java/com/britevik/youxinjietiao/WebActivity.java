/*
 * Opens a WebView with JavaScript on and picks its content in this order: an explicit url first,
 * then a server page built from pagePolicyCode and the optional key, then contentData as inline
 * HTML. The toolbar shows the title extra, or the loaded page's own title when no title was
 * passed. On a Pay page, navigating to an address containing PAY_RETURN posts LoanEvent.paymennted
 * on EventBus and closes the screen.
 */
package com.britevik.youxinjietiao;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.event.LoanEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * Shows a given url, else the server's page for pagePolicyCode (report pages for the report's
 * key), else contentData under title.
 */
@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    public enum PagePolicyCode {Pay, ZMXYReport, GRXXReport, TXLReport, YYSReport, LoanPolicy}

    /**
     * The payment page sends the browser here once the payment is complete.
     */
    public static final String PAY_RETURN = "pay_return";

    @Extra
    PagePolicyCode pagePolicyCode;
    @Extra
    String url;
    @Extra
    String key;
    @Extra
    String contentData;
    @Extra
    String title;

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    WebView webView;

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title passed as an extra always wins over the title the page reports.
                if (title == null) {
                    mToolbarTitleTV.setText(pageTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                // Only Pay pages watch for the return address; every other navigation returns
                // false and loads normally inside this WebView.
                if (pagePolicyCode == PagePolicyCode.Pay && address.contains(PAY_RETURN)) {
                    EventBus.getDefault().post(new LoanEvent.paymennted());
                    finish();
                    // Returning true keeps the WebView from loading the return address itself.
                    return true;
                }
                return false;
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        } else if (pagePolicyCode != null) {
            // The enum constant's name forms the path, so ZMXYReport with key 7 loads the base url
            // + "page/ZMXYReport?key=7", and a null key adds no query.
            webView.loadUrl(getString(R.string.api_base_url) + "page/" + pagePolicyCode + (key == null ? "" : "?key=" + key));
        } else {
            // Reached only when both url and pagePolicyCode are null.
            webView.loadDataWithBaseURL(null, contentData, "text/html", "UTF-8", null);
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
