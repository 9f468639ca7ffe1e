/*
 * Shows one loan request with the borrower's details, and lets the user accept or decline it or,
 * if they made the request, cancel it. initView compares MemberID with the stored UID to choose
 * the buttons, then getLoanInfo loads the details; fillView keeps the repayment amount in money
 * and hands the name and applied amount to the payment fragment. Accepting needs the agreement box
 * checked, sends action 0, then shows the payment fragment, first fetching payment methods if none
 * are cached. When a method is picked, the fragment's block records the loan with ID, that method
 * and money. Recording, declining and cancelling each finish with RESULT_OK on success.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.ImageLoadTool;
import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.fragment.PayDetailFragment;
import com.britevik.youxinjietiao.model.RelationModel;
import com.britevik.youxinjietiao.utils.PrefsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_borrower_info)
public class BorrowerInfoActivity extends BaseActivity {

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_detail_name;
    @ViewById
    TextView tv_detail_jcInfo;
    @ViewById
    TextView tv_detail_qtInfo;
    @ViewById
    ImageView iv_detail_head;
    @ViewById
    TextView tv_je;
    @ViewById
    TextView tv_nll;
    @ViewById
    TextView tv_qx;
    @ViewById
    TextView tv_jkyt;
    @ViewById
    TextView tv_dqje;
    @ViewById
    TextView tv_dqrq;
    @ViewById
    Button btn_qxsq;
    @ViewById
    RadioButton allowPolicy;

    /**
     * ID is the loan shown here and is sent with every request; MemberID is the requester,
     * compared with the signed-in user and passed on to the credit report.
     */
    @Extra
    String ID;
    @Extra
    String MemberID;
    @ViewById
    LinearLayout line_btn;

    /**
     * Created once and reused: its name, money and paymentMethodArray fields are filled before it
     * is shown, and its block is set in initView.
     */
    PayDetailFragment payDetailFragment = new PayDetailFragment();
    /**
     * Filled by paymentMethodInfo; while it is empty, btn_jgt fetches methods instead of opening
     * the fragment directly.
     */
    private List<RelationModel> paymentMethodArray = new ArrayList<>();
    /**
     * Repayment amount from BackM, set by fillView and sent when the loan is recorded; it stays
     * null until the details load.
     */
    private String money;

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText("借款");
        String uid = Global.clearNull(PrefsUtil.getString(this,"UID"));
        // The requester sees only the cancel button; anyone else sees the accept and decline row.
        if (MemberID.equals(uid)){
            line_btn.setVisibility(View.GONE);
            btn_qxsq.setVisibility(View.VISIBLE);
        }else {
            line_btn.setVisibility(View.VISIBLE);
            btn_qxsq.setVisibility(View.GONE);
        }
        getLoanInfo();

        // Runs when the user picks a method in the payment fragment: records the loan for ID with
        // that method's ID and the repayment amount, then closes with RESULT_OK.
        payDetailFragment.block = new PayDetailFragment.no_object() {
            @Override
            public void block(RelationModel relationModel) {
                showBlackLoading();
                APIManager.getInstance().loan_RecordLoan(BorrowerInfoActivity.this, ID, relationModel.getID(), money, new APIManager.APIManagerInterface.baseBlock() {
                    @Override
                    public void Success(Context context, JSONObject response, int result) {
                        hideProgressDialog();
                        try {
                            // If message is missing, getString throws and the screen stays open,
                            // with the spinner already hidden.
                            showMiddleToast(response.getString("message"));
                            setResult(RESULT_OK);
                            finish();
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
        };
    }

    /**
     * A failed load closes the screen rather than leaving empty fields.
     */
    void getLoanInfo() {
        showBlackLoading();
        APIManager.getInstance().loan_LookFriendLoan(this, ID, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
                finish();
            }

            @Override
            public void Success(Context context, JSONObject response, int result) {
                fillView(response);
                hideProgressDialog();
            }
        });
    }

    void fillView(JSONObject json) {
        try {
            // dynamic is read as text and parsed into its own object.
            JSONObject dynamic = new JSONObject(json.getString("dynamic"));
            // A missing key throws JSONException, so fields after it stay unset while those before
            // it are already shown.
            ImageLoader.getInstance().displayImage(dynamic.getString("HeadImg"), iv_detail_head, ImageLoadTool.options);
            tv_detail_name.setText(dynamic.getString("TrueName"));
            tv_detail_jcInfo.setText(dynamic.getString("Age") + "岁" + " | " + Global.clearNull(dynamic.getString("Address")));
            tv_detail_qtInfo.setText("芝麻分" + Global.clearNull(dynamic.getString("ZMScore")) + " | "+"平台负债"+  Global.clearNull(dynamic.getString("PTLoanSum")) +"元");
            tv_je.setText(Global.clearNull(dynamic.getString("ApplyMoney")));
            tv_nll.setText(Global.clearNull(dynamic.getString("LoanRate")));
            tv_qx.setText(Global.clearNull(dynamic.getString("ApplyDay")));
            tv_jkyt.setText(Global.clearNull(dynamic.getString("LoanUse")));
            money = Global.clearNull(dynamic.getString("BackM"));
            tv_dqje.setText(money+"元");
            // Only the text before the first space is kept, so a date-time value shows just its
            // date; a value with no space is shown whole.
            tv_dqrq.setText(Global.clearNull(dynamic.getString("BackTime")).split(" ")[0]);

            // The fragment gets the name as displayed and the applied amount with its unit
            // appended.
            payDetailFragment.name = tv_detail_name.getText().toString();
            payDetailFragment.money = Global.clearNull(dynamic.getString("ApplyMoney"))+"元";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    @Click
    void btn_jgt() {
        // The loan agreement box must be checked; otherwise only a toast is shown.
        if (!allowPolicy.isChecked()){
            showButtomToast("请阅读并同意借款协议!");
        }else {
            showBlackLoading();
            // Action 0 accepts the loan; the payment fragment opens only after the server agrees.
            APIManager.getInstance().loan_ReceiveLoan(this, ID, 0, "", new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context, JSONObject response, int result) {
                    hideProgressDialog();
                    // The first acceptance fetches methods and shows the fragment when they
                    // arrive; later ones reuse the cached list.
                    if (paymentMethodArray.size() == 0) {
                        paymentMethodInfo(true);
                    } else {
                        payDetailFragment.show(getFragmentManager(), "payDetailFragment");
                    }
                }
                @Override
                public void Failure(Context context, JSONObject response, int result) {
                    hideProgressDialog();
                }
            });
        }
    }

    @Click
    void btn_jjjk() {
        showBlackLoading();
        // Action 1 declines the loan, and on success the screen closes with RESULT_OK.
        APIManager.getInstance().loan_ReceiveLoan(this, ID, 1, "", new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }
        });
    }

    @Click
    void policy() {
        WebActivity_.intent(this).pagePolicyCode(WebActivity.PagePolicyCode.LoanPolicy).start();
    }

    @Click
    void policyWrapper() {
        // Tapping anywhere on the policy row checks the box; nothing in this class unchecks it.
        allowPolicy.setChecked(true);
    }

    @Click
    void tv_xybg(){
        CreditReportActivity_.intent(this).MemberID(MemberID).start();
    }

    /**
     * No spinner is shown here; on failure nothing changes and the screen stays open.
     */
    void cancelOrder(String LoanID){
        APIManager.getInstance().loan_CancelLoan(this, LoanID, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    showMiddleToast(response.getString("message"));
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    @Click
    void btn_qxsq(){
        // Cancellation runs only after the user confirms the dialog.
        showDialog("提示", "确定要取消订单么?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrder(ID);
            }
        });
    }

    /**
     * With showProgress, a spinner is shown until the answer, and the fragment opens if methods
     * arrive. Results are appended, so the list grows on each successful call.
     */
    void paymentMethodInfo(Boolean showProgress) {
        if (showProgress) {
            showBlackLoading();
        }
        APIManager.getInstance().tool_TermInfo(this, 0, 9, new APIManager.APIManagerInterface.common_list() {

            @Override
            public void Success(Context context, List dataArray, PageInfo pageInfo) {
                if (dataArray != null) {
                    paymentMethodArray.addAll(dataArray );
                }
                if (paymentMethodArray.size() > 0) {
                    // The fragment is given this same list object, so later appends are visible to
                    // it.
                    payDetailFragment.paymentMethodArray = paymentMethodArray;
                    if (showProgress) {
                        hideProgressDialog();
                        payDetailFragment.show(getFragmentManager(), "payDetailFragment");
                    }
                } else if (showProgress) {
                    hideProgressDialog();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                if (showProgress) {
                    hideProgressDialog();
                }
            }
        });
    }
}
