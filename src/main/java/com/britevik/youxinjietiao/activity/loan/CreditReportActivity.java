/*
 * Shows a member's credit report summary for MemberID and links to four detailed web reports.
 * getCreditReportInfo fills the header fields and saves the report's Key; each row then opens
 * WebActivity with its own report code and that key. key starts empty and is replaced only when
 * the report loads, so a row tapped before then opens without the loaded key.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.ImageLoadTool;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.api.APIManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_credit_report)
public class CreditReportActivity extends BaseActivity {

    /**
     * Member whose report is shown; BorrowerInfoActivity passes the loan requester here.
     */
    @Extra
    String MemberID;

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ImageView iv_head;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_mobile;
    @ViewById
    TextView tv_dqjk;
    @ViewById
    TextView tv_sfz;
    @ViewById
    TextView tv_yqje;

    /**
     * Key from the report response, passed to every detail page.
     */
    private String key = "";

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText("信用报告");
        getCreditReportInfo();
    }


    void getCreditReportInfo() {
        showBlackLoading();
        APIManager.getInstance().member_CreditReprot(this, MemberID, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    // Key is read first, so a missing field later still leaves key set; fields
                    // after a missing one keep their layout text.
                    JSONObject data = new JSONObject(response.getString("data"));
                    key = Global.clearNull(data.getString("Key"));
                    ImageLoader.getInstance().displayImage(data.getString("HeadImg"), iv_head, ImageLoadTool.options);
                    tv_name.setText(Global.clearNull(data.getString("TrueName")));
                    tv_mobile.setText(Global.clearNull(data.getString("Mobile")));
                    tv_dqjk.setText("当前借款：" + Global.clearNull(data.getString("Money")) + "元");
                    tv_sfz.setText("身份证：" + Global.clearNull(data.getString("CardNo")));
                    tv_yqje.setText("逾期借款：" + Global.clearNull(data.getString("YQMoney")) + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    /**
     * The four rows open the same web screen and differ only in the report code; all of them send
     * the same key.
     */
    @Click
    void rela_zmxybg() {
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.ZMXYReport).key(key).start();
    }

    @Click
    void rela_grxx() {
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.GRXXReport).key(key).start();
    }

    @Click
    void rela_txl() {
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.TXLReport).key(key).start();
    }

    @Click
    void rela_yysbg() {
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.YYSReport).key(key).start();
    }
}
