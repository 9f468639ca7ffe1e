/*
 * Lets the user pick one of two plans for buying credit verification time and pay for it.
 * getCertSetBase loads each plan's price and a struck-through list price; index holds the
 * selection, and line_cj and line_dc swap the check icons and the pay label. tv_pay sends the
 * selected price and index: empty data in the reply means the payment is done, so a paymennted
 * event is posted and the screen closes; otherwise data is a URL opened in the payment web page.
 * The activity is registered with EventBus from onCreate to onDestroy, so a paymennted event
 * posted from anywhere closes it.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.event.LoanEvent;
import com.britevik.youxinjietiao.utils.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_buy_time)
public class BuyTimeActivity extends BaseActivity {

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ImageView iv_cj;
    @ViewById
    ImageView iv_dc;

    @ViewById
    TextView tv_cjjg;
    @ViewById
    TextView tv_dcjg;
    @ViewById
    TextView tv_pay;

    @ViewById
    TextView tv_cjyj;
    @ViewById
    TextView tv_dcyj;

    /**
     * Selected plan: 0 for cj, 1 for dc. It starts at 1, matching the dc price first shown on the
     * pay label.
     */
    int index;
String dcMoney;
    /**
     * Both prices stay null until getCertSetBase succeeds.
     */
    String cjMoney;

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText("购买认证时长");
        index = 1;
        // The list prices are shown crossed out, keeping the paint's other flags.
        tv_cjyj.getPaint().setFlags(tv_cjyj.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_dcyj.getPaint().setFlags(tv_dcyj.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        getCertSetBase();
    }

    void getCertSetBase() {
        showBlackLoading();
        APIManager.getInstance().cert_CertSetBase(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {

                    JSONObject data = new JSONObject(response.getString("data"));
                    // ZGMaxMoney is the cj price and ZGMinMoney the dc price; MaxMoney and
                    // MinMoney are the struck-through list prices.
                    tv_cjjg.setText(data.getString("ZGMaxMoney")+"元");
                    tv_dcjg.setText(data.getString("ZGMinMoney")+"元");
                    dcMoney = data.getString("ZGMinMoney");
                    cjMoney = data.getString("ZGMaxMoney");

                    tv_pay.setText("支付信用认证费用" + dcMoney + "元");
                    tv_cjyj.setText(data.getString("MaxMoney")+"元");
                    tv_dcyj.setText(data.getString("MinMoney")+"元");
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
    void line_cj() {
        // Re-selecting the current plan does nothing.
        if (index != 0) {
            index = 0;
            // icon_agree1 marks the selected plan and icon_agree2 the other.
            iv_cj.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agree1));
            iv_dc.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agree2));
            tv_pay.setText("支付信用认证费用" + cjMoney + "元");
        }

    }

    @Click
    void line_dc() {
        if (index != 1) {
            index = 1;
            iv_cj.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agree2));
            iv_dc.setImageDrawable(getResources().getDrawable(R.mipmap.icon_agree1));
            tv_pay.setText("支付信用认证费用" + dcMoney + "元");
        }
    }

    @Click
    void tv_pay() {
        // The amount sent always matches the selected plan. Nothing is sent before the prices load.
        if ((index == 0 ? cjMoney : dcMoney) == null) {
            return;
        }
        showBlackLoading();
        APIManager.getInstance().member_MemberJHApply(this, index == 0 ? cjMoney : dcMoney, index, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    // Empty data means no further payment step: the message is shown, the event is
                    // posted and the screen closes.
                    if (Global.clearNull(response.getString("data")).isEmpty()) {
                        MyToast.showToast(context, response.getString("message") );
                        EventBus.getDefault().post(new LoanEvent.paymennted());
                        finish();
                    } else {
                        // This screen stays open behind the payment page and closes when a
                        // paymennted event arrives.
                        WebActivity_.intent(BuyTimeActivity.this).pagePolicyCode(WebActivity.PagePolicyCode.Pay).url(response.getString("data")).start();
                    }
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

    /**
     * Receives payment completion whether posted here or elsewhere; registration in onCreate and
     * removal in onDestroy bound when it can fire.
     */
    @Subscribe
    public void onMessage(LoanEvent.paymennted paymennted) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
