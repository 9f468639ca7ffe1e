/*
 * A loan-request form fragment that loads the available options from the server when it first
 * becomes visible, fills shared lists and a single LoanModel with defaults, and lets the user
 * change each choice through lazily built option pickers. getLoanInfo fetches the options and
 * hands them to fillView, which also triggers getFeeData so the fee shown matches the default
 * amount and term. Choosing a new amount or term re-requests the fee, while the other pickers only
 * update loanModel and their label. btn_fb checks the rate and agreement, submits loanModel, and
 * on success opens a modal that sends the user home.
 */
package com.britevik.youxinjietiao.fragment.loan;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.WebActivity;
import com.britevik.youxinjietiao.WebActivity_;
import com.britevik.youxinjietiao.activity.main.MainActivity;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.fragment.common.BaseLazyFragment;
import com.britevik.youxinjietiao.model.LoanModel;
import com.britevik.youxinjietiao.model.LoanTermModel;
import com.britevik.youxinjietiao.model.RelationModel;
import com.britevik.youxinjietiao.utils.MyToast;
import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_loan)
public class LoanFragment extends BaseLazyFragment {


    /**
     * Each picker is created on its first click and kept, so it is bound to the list object that
     * exists then; fillView clears and refills those same list objects rather than assigning new
     * ones.
     */
    private OptionsPickerView termPicker;
    private OptionsPickerView renewalPicker;
    private OptionsPickerView APRPicker; // 年化利率
    private OptionsPickerView moneyPicker;
    private OptionsPickerView repaymentMethodPicker;


    @ViewById
    TextView tv_jkje;
    @ViewById
    TextView tv_jkqx;
    @ViewById
    TextView tv_yxxq;
    @ViewById
    TextView tv_nhll;
    @ViewById
    TextView tv_hkfs;
    @ViewById
    TextView tv_fwf;

    @ViewById
    RadioButton allowPolicy;
    @ViewById
    EditText et_bcsm;

    /**
     * Rate labels with a trailing percent sign, such as "12%"; the sign is stripped before the
     * value goes into loanModel.
     */
    List<String> APRPickerDataList = new ArrayList<>();
    /**
     * Becomes true only when fillView reaches its end without a JSONException; onUserVisible uses
     * it to retry the options request.
     */
    Boolean isRequestSuccess = false;


    @AfterViews
    void init() {

    }

    /**
     * Amount options parsed from LoanList; moneyPickerDataList is built from it in the same order,
     * so a picker index maps straight back to an entry here.
     */
    List<LoanTermModel> loanList = new ArrayList<>();
    /**
     * Gathers every selection (amount, days, rate, repayment type, renewal flag, fees, remark) and
     * is both the fee-query input and the submitted request.
     */
    LoanModel loanModel = new LoanModel();


    List<String> moneyPickerDataList = new ArrayList<>();
    List<RelationModel> repaymentMethodList = new ArrayList<>();
    List<String> repaymentMethodPickerDataList = new ArrayList<>();
    List<String> renewalPickerDataList = new ArrayList<>();
    List<LoanTermModel> termList = new ArrayList<>();
    List<String> termPickerDataList = new ArrayList<>();

    @Click
    void line_yxxq() {
        // If this list is empty, size minus one is -1, so any selected index fails the check below
        // and only the error toast appears.
        if (renewalPicker == null) {
            renewalPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (options1 > renewalPickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        // The index itself is stored: 0 for the first entry, 1 for the second.
                        loanModel.setIsxj(options1);
                        tv_yxxq.setText(renewalPickerDataList.get(options1));
                    }
                }
            }).build();

            renewalPicker.setPicker(renewalPickerDataList);
        }
        renewalPicker.show();
    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onFirstUserVisible() {
        // The request starts before the renewal entries are added, but its reply arrives through a
        // callback, so the default below is already set by then.
        getLoanInfo();
        renewalPickerDataList.add("允许");
        renewalPickerDataList.add("不允许");

        // Renewal defaults to the first entry, index 0, without the user opening the picker.
        loanModel.setIsxj(0);
        tv_yxxq.setText(renewalPickerDataList.get(0));

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onUserVisible() {
        // Re-fetches the options each time the fragment becomes visible again until one response
        // has been parsed completely.
        if (!isRequestSuccess) {
            getLoanInfo();
        }
    }

    @Click
    void policyWrapper() {
        // Tapping the wrapper only ever checks the box; it never unchecks it.
        allowPolicy.setChecked(true);
    }

    @Click
    void policy() {
        WebActivity_
                .intent(this)
                .pagePolicyCode(WebActivity.PagePolicyCode.LoanPolicy)
                .start();
    }

    @Click
    void btn_fb() {
        // The rate can still be null here when the server's Type is not 1, because then no default
        // rate is chosen and the user must pick one.
        if (loanModel.getYearrate() == null) {
            showButtomToast("请选择年化利率");
            return;
        }
        if (!allowPolicy.isChecked()) {
            showButtomToast("请阅读并同意借款协议!");
            return;
        }
        // The remark is read at submit time, so edits made after the other choices are still
        // included.
        loanModel.setRemark(et_bcsm.getText().toString());
        showBlackLoading();
        // Failure only hides the loading view; loanModel and the form stay as they are, so the
        // user can submit again.
        APIManager.getInstance().loan_ProductLoan(getContext(), loanModel, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
                showSuccessView();
            }

            @Override
            public void Failure(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
            }
        });

    }

    @Click
    void rela_jkje() {
        if (moneyPicker == null) {
            moneyPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (options1 > loanList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        // Reads from loanList at the same index as the shown label, relying on
                        // fillView building both lists in one order.
                        loanModel.setMoney(loanList.get(options1).getMoney());
                        tv_jkje.setText(loanList.get(options1).getMoney() + "元");
                        // The fees depend on amount and term, so each change of either sends a new
                        // fee request with the updated loanModel.
                        getFeeData();
                    }
                }
            }).build();

            moneyPicker.setPicker(moneyPickerDataList);
        }
        moneyPicker.show();
    }

    @Click
    void rela_jkqx() {
        if (termPicker == null) {
            termPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (options1 > termList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        // Num is both the stored day count and the label, shown with a 天 suffix.
                        loanModel.setDays(termList.get(options1).getNum());
                        tv_jkqx.setText(termList.get(options1).getNum() + "天");
                        getFeeData();
                    }
                }
            }).build();
            termPicker.setPicker(termPickerDataList);
        }
        termPicker.show();

    }

    @Click
    void rela_nhll() {
        if (APRPicker == null) {
            APRPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    if (options1 > APRPickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        String yearrate = APRPickerDataList.get(options1);
                        // For example "12%" is stored as "12" and shown as "12%".
                        loanModel.setYearrate(yearrate.replace("%", ""));
                        tv_nhll.setText(yearrate);
                    }
                }
            }).build();
            APRPicker.setPicker(APRPickerDataList);
        }
        APRPicker.show();

    }

    @Click
    void rela_hkfs() {
        if (repaymentMethodPicker == null) {
            repaymentMethodPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // The size check is on the name list, but the index reads repaymentMethodList.
                    // fillView fills both lists together in the same order, so the same index
                    // means the same method in each.
                    if (options1 > repaymentMethodPickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        loanModel.setRetype(repaymentMethodList.get(options1).getID());
                        tv_hkfs.setText(repaymentMethodList.get(options1).getName());
                    }
                }
            }).build();

            repaymentMethodPicker.setPicker(repaymentMethodPickerDataList);
        }
        repaymentMethodPicker.show();
    }


    void fillView(JSONObject response) {
        try {
            // The data field arrives as a JSON string, so it is parsed again; LoanSet below is
            // nested the same way.
            JSONObject data = new JSONObject(response.getString("data"));
            loanList.clear();
            List<LoanTermModel> parsedLoans = com.alibaba.fastjson.JSONObject.parseArray(data.getString("LoanList"), LoanTermModel.class);
            loanList.addAll(parsedLoans);

            if (loanList != null && loanList.size() > 0) {
                // The first amount becomes the default, so a fee can be requested before the user
                // touches the pickers.
                loanModel.setMoney(loanList.get(0).getMoney());
                tv_jkje.setText(loanList.get(0).getMoney() + "元");
                moneyPickerDataList.clear();
                for (LoanTermModel item : loanList) {
                    moneyPickerDataList.add(item.getMoney() + "");
                }
            }


            //借款期限
            termList.clear();
            List<LoanTermModel> parsedTerms = com.alibaba.fastjson.JSONObject.parseArray(data.getString("TermList"), LoanTermModel.class);
            termList.addAll(parsedTerms);

            if (termList != null && termList.size() > 0) {
                // The first term is likewise the default; an empty list leaves the earlier days
                // value in loanModel.
                loanModel.setDays(termList.get(0).getNum());
                tv_jkqx.setText(termList.get(0).getNum() + "天");
                termPickerDataList.clear();
                for (LoanTermModel item : termList) {
                    termPickerDataList.add(item.getNum() + "");
                }
            }
            // Called only after both defaults are set, so the first fee request carries the first
            // amount and the first term.
            getFeeData();

            JSONObject loanSetObject = new JSONObject(data.getString("LoanSet"));

            int yearRate = loanSetObject.getInt("YearRate");

            APRPickerDataList.clear();
            // Type 1 means one fixed rate, offered alone and preselected; any other Type offers
            // every whole rate from 1% up to YearRate and preselects nothing.
            if (data.getInt("Type") == 1) {
                APRPickerDataList.add(yearRate + "%");
                String yearrate = APRPickerDataList.get(0);
                loanModel.setYearrate(yearrate.replace("%", ""));
                tv_nhll.setText(yearrate);
            } else {
                // With YearRate 24 this yields "1%" through "24%"; with 0 or less the list stays
                // empty.
                for (int i = 0; i < yearRate; i++) {
                    APRPickerDataList.add((i + 1) + "%");
                }
            }


            List<RelationModel> relaList = com.alibaba.fastjson.JSONObject.parseArray(data.getString("PropertyParamList"),RelationModel.class);
            repaymentMethodList.clear();
            repaymentMethodPickerDataList.clear();
            for (RelationModel item : relaList) {
                // Only entries with PropertyID 8 count as repayment methods. The model list and the
                // name list are appended in step, keeping their indexes aligned.
                if (item.getPropertyID() == 8) {
                    repaymentMethodList.add(item);
                    repaymentMethodPickerDataList.add(item.getName());
                }
            }

            // Repayment type defaults to the first matching method, the same index the picker
            // shows first.
            if (repaymentMethodList != null && repaymentMethodList.size() > 0) {
                loanModel.setRetype(repaymentMethodList.get(0).getID());
                tv_hkfs.setText(repaymentMethodList.get(0).getName());
            }

            // A JSONException thrown earlier skips this line, so a partly parsed response still
            // leads to a retry on the next visibility.
            isRequestSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking loader until the callback arrives, and on failure simply hides it, leaving
     * isRequestSuccess false.
     */
    void getLoanInfo() {
        showBlackLoading();
        APIManager.getInstance().loan_LoanOption(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Failure(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
            }

            @Override
            public void Success(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
                fillView(response);
            }
        });
    }

    void getFeeData() {
        // Each call shows its own loader and hides it when its reply arrives; fillView's call and
        // a later picker change can each start a request.
        showBlackLoading();
        APIManager.getInstance().loan_LoanMoneyInfo(getContext(), loanModel, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
                try {
                    JSONObject dataObject = new JSONObject(response.getString("data"));
                    loanModel.setApplyfee((float) dataObject.getDouble("Applyfee"));
                    loanModel.setUserfee((float) dataObject.getDouble("Userfee"));
                    // The service charge is the sum of both fees, for example 10.5 plus 4.5 gives
                    // 15, and the same sum is shown with a 元 suffix.
                    loanModel.setServicemoney(loanModel.getApplyfee() + loanModel.getUserfee());
                    tv_fwf.setText(Global.fmtMoney(loanModel.getApplyfee() + loanModel.getUserfee()) + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int statusCode) {
                hideProgressDialog();
            }
        });
    }

    void showSuccessView() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        // Not cancelable, so the back key and outside taps do nothing; only the icon below closes
        // it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();

        // The custom layout is set after show(), so the dialog's own content, put in place when it
        // is first shown, does not replace it.
        window.setContentView(R.layout.submit_success);

        ImageView okImage  = window.findViewById(R.id.iv_success);
        TextView tvSuccess = window.findViewById(R.id.tv_success);

        tvSuccess.setText("出借发布成功，请前往借条中心查看详情");

        //点击确认图标时关闭弹出框并返回首页
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                ((MainActivity)getActivity()).jumpHome();

            }

        });


    }


}
