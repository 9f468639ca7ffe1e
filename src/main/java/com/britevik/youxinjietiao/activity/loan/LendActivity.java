/*
 * Shows one lending offer and lets the borrower apply for it. After the views are bound, the offer
 * is fetched by the ID extra and written both to the screen and into the shared loanModel. A
 * second request loads the loan purposes, which feed a picker built on first use and preselect the
 * first purpose. Submitting checks that a purpose is set and that the policy box is ticked, then
 * sends loanModel to loan_applyLoan. On success a blocking dialog appears, and its confirm image
 * returns RESULT_OK and closes the screen. If the detail request fails, the screen closes at once.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.britevik.youxinjietiao.model.LoanModel;
import com.britevik.youxinjietiao.model.RelationModel;
import com.britevik.youxinjietiao.utils.MyToast;
import com.bigkoo.pickerview.OptionsPickerView;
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

/**
 * 描述 出借详情界面
 */
@EActivity(R.layout.activity_lend)
public class LendActivity extends BaseActivity {

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TextView tv_lend_mobile, tv_lend_jc, tv_lend_jr, tv_lend_sqInfo, tv_lend_name, tv_qbcp;
    @ViewById
    ImageView iv_lend_head;

    @ViewById
    TextView tv_cpbh, tv_fwf;

    @ViewById
    TextView tv_jkje, tv_jksc, tv_hkfs, tv_nhll, tv_yxxj, tv_jkyt;

    @ViewById
    RadioButton allowPolicy;

    @ViewById
    EditText et_bcsm;
    @ViewById
    LinearLayout line_bcsm;

    /**
     * The lending offer ID, used for the detail request and passed on to the product list screen.
     */
    @Extra
    String ID;

    /**
     * When false, the link to the product list (tv_qbcp) is made visible; otherwise its visibility
     * stays as the layout sets it.
     */
    @Extra
    Boolean isProductIn;

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    @Click
    void policy() {
        WebActivity_.intent(LendActivity.this).pagePolicyCode(WebActivity.PagePolicyCode.LoanPolicy).start();
    }

    @Click
    void policyWrapper() {
        // Tapping anywhere on the policy row ticks the box; this handler never unticks it.
        allowPolicy.setChecked(true);
    }

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText("出借详情");
        // Both requests start here without waiting for each other. Their callbacks write different
        // fields of loanModel, so the order in which they finish does not matter.
        getLendDetailInfo();
        getLoanPurposeInfo();

        if (!isProductIn) {
            tv_qbcp.setVisibility(View.VISIBLE);
        }

    }

    @Click
    void tv_qbcp() {
        ProductListActivity_.intent(this).ID(ID).start();
    }

    /**
     * The request body for the application, filled piece by piece: fillView sets the offer fields,
     * and the purpose load or the picker sets the purpose.
     */
    LoanModel loanModel = new LoanModel();

    @Click
    void btn_mssq() {
        // The purpose text is filled as soon as the purpose list loads, because the first entry is
        // preselected. This check therefore mainly catches a purpose load that failed or returned
        // no entries.
        if (tv_jkyt.getText().toString().isEmpty()) {
            showButtomToast("请选择借款用途");
        } else {
            if (!allowPolicy.isChecked()) {
                showButtomToast("请阅读并同意借款协议!");
            } else {
                // Both callbacks hide the loading overlay. A failure does nothing more and leaves
                // the form as it was for another try.
                showBlackLoading();
                APIManager.getInstance().loan_applyLoan(LendActivity.this, loanModel, new APIManager.APIManagerInterface.baseBlock() {
                    @Override
                    public void Failure(Context context, JSONObject response, int code) {
                        hideProgressDialog();
                    }

                    @Override
                    public void Success(Context context, JSONObject response, int code) {
                        hideProgressDialog();
                        showSuccessView();
                    }
                });
            }

        }
    }

    void showSuccessView(){

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Because the dialog is not cancelable, back presses and outside taps do not dismiss it;
        // the success image is the way out.
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        //设置窗口的内容页面

        window.setContentView(R.layout.submit_success);

        ImageView okImage = window.findViewById(R.id.iv_success);
        TextView resultText = window.findViewById(R.id.tv_success);
        resultText.setText("申请成功，请耐心等候出借人审批");
        //点击确定按钮事件
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                // The caller gets RESULT_OK only through this path; leaving through the toolbar
                // button sets no result.
                LendActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Click
    void rela_jkyt() {
        // The picker is built once, from the purpose strings present at the first tap that finds
        // any.
        if (purposePicker == null) {
            // With no purposes loaded yet, the tap starts a fresh load and returns, so the user
            // has to tap again once it finishes.
            if (purposePickerDataList.size()==0){
                showButtomToast("正在加载借款用途信息...");
                getLoanPurposeInfo();
                return;
            }
            purposePicker = new OptionsPickerView.Builder(LendActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // Guards against an index past the loaded purposes. For example, it rejects
                    // index 5 when only entries 0 to 4 exist.
                    if (options1>purposePickerDataList.size()-1){
                        MyToast.showToast(LendActivity.this,"选择出错");
                        return;
                    }
                    // The chosen name goes to both the request model and the label, so the submit
                    // check and the request agree.
                    loanModel.setLoanuse(purposeList.get(options1).getName());
                    tv_jkyt.setText(purposeList.get(options1).getName());

                }
            }).build();
            purposePicker.setPicker(purposePickerDataList);
        }
        purposePicker.show();
    }

    private OptionsPickerView purposePicker;
    /**
     * purposeList and purposePickerDataList stay index-aligned: picker string i is the name of
     * purposeList entry i.
     */
    List<RelationModel> purposeList = new ArrayList<RelationModel>();
    List<String> purposePickerDataList = new ArrayList<String>();

    /**
     * 获取借款用途信息
     */
    void getLoanPurposeInfo() {
        APIManager.getInstance().tool_TermInfo(LendActivity.this, 0, 6, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo page) {
                // A null list leaves the previous entries untouched, while a non-null one replaces
                // both lists completely.
                if (list != null) {
                    purposeList.clear();
                    purposePickerDataList.clear();
                    purposeList.addAll(list);
                    if (purposeList != null && purposeList.size() > 0) {
                        for (RelationModel item : purposeList) {
                            purposePickerDataList.add(item.getName());
                        }
                        // Preselects the first purpose so that an application can be sent without
                        // opening the picker.
                        loanModel.setLoanuse(purposeList.get(0).getName());
                        tv_jkyt.setText(purposeList.get(0).getName());
                    }
                }
            }

            @Override
            public void Failure(Context context, JSONObject response) {

            }
        });
    }


    void getLendDetailInfo() {
        showBlackLoading();
        APIManager.getInstance().loan_CLoanDetail(LendActivity.this, ID, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Failure(Context context, JSONObject response, int code) {
                hideProgressDialog();
                // Without the offer details loanModel cannot be filled, so the screen closes
                // instead of showing an empty form.
                finish();
            }

            @Override
            public void Success(Context context, JSONObject response, int code) {
                // The fields are filled before the overlay is hidden, so the user never sees the
                // half-empty form.
                fillView(response);
                hideProgressDialog();
            }
        });
    }


    void fillView(JSONObject object) {
        // Each key is read strictly, so a missing key throws and skips every later line, leaving
        // the later views and loanModel fields unset.
        try {
            // The response's data field is a JSON string, so it is parsed again. It holds the
            // account figures plus a further nested data string that carries the offer itself.
            JSONObject dataObject = new JSONObject(object.getString("data"));
            tv_lend_mobile.setText(Global.clearNull(dataObject.getString("Mobile")));
            tv_lend_jc.setText(Global.clearNull(dataObject.getString("CBalance")));
            tv_lend_jr.setText(Global.clearNull(dataObject.getString("JBalance")));

            JSONObject infoObject = new JSONObject(dataObject.getString("data"));
            // These offer fields, with the purpose, make up the request that btn_mssq sends.
            loanModel.setProductid(infoObject.getInt("ID"));
            loanModel.setMoney((float) infoObject.getDouble("Money"));
            loanModel.setDays((float) infoObject.getDouble("Day"));
            loanModel.setYearrate(Global.clearNull(infoObject.getString("AnnualRate")));
            loanModel.setRetype(infoObject.getInt("RepaymentType"));

            ImageLoader.getInstance().displayImage(infoObject.getString("HeadImg"), iv_lend_head, ImageLoadTool.options);
            tv_lend_name.setText(Global.clearNull(infoObject.getString("TrueName")));
            tv_cpbh.setText(Global.clearNull("产品编号" +Global.clearNull( infoObject.getString("OrderNo"))));
            String timeDes;
            // An empty processing-time description falls back to 24 hours. For example, ApplySum
            // 12, ThroughputRate 80 and no TimeDes produce "12人申请 | 80%通过 | 24小时处理".
            if (Global.clearNull(infoObject.getString("TimeDes")).isEmpty()) {
                timeDes = "24小时";
            } else {
                timeDes = infoObject.getString("TimeDes");
            }
            tv_lend_sqInfo.setText(Global.clearNull(infoObject.getString("ApplySum")) + "人申请" + " | " + Global.clearNull(infoObject.getString("ThroughputRate")) + "%通过 | " + timeDes + "处理");

            tv_jkje.setText(Global.clearNull(infoObject.getString("Money")) + "元");
            tv_jksc.setText(Global.clearNull(infoObject.getString("Day")) + "天");
            tv_hkfs.setText(Global.clearNull(infoObject.getString("RepaymentName")));
            tv_nhll.setText(Global.clearNull(infoObject.getString("AnnualRate")) + "%");
            tv_fwf.setText(Global.clearNull(infoObject.getString("ServiceMoney")) + "元");

            // IsXJ 0 shows allowed; any other value shows not allowed.
            tv_yxxj.setText(infoObject.getInt("IsXJ") == 0 ? "允许" : "不允许");

            // The supplementary-note row is shown only when a remark exists.
            if (Global.clearNull(infoObject.getString("Remark")).isEmpty()) {
                line_bcsm.setVisibility(View.GONE);
            } else {
                et_bcsm.setText(Global.clearNull(infoObject.getString("Remark")));
                line_bcsm.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
