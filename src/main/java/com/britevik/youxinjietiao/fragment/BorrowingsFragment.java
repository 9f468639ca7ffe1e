/*
 * Loan application screen: it loads the loan options from the server, shows the first choice of
 * each in the form, and lets the user change amount, term, annual rate, repayment method, purpose
 * and visibility through lazily built option pickers. All choices are written into one shared
 * LoanModel. Changing amount or term re-requests the fee figures for the current model. The first
 * time the screen is shown it calls getLoanInfo, whose response fills the picker lists through
 * fillView; later showings fetch again only if that fill never completed. btn_fb submits the model
 * once a rate is chosen and the agreement box is checked.
 */
package com.britevik.youxinjietiao.fragment;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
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

@EFragment(R.layout.fragment_borrowings)
public class BorrowingsFragment extends BaseLazyFragment {
    /**
     * Each label shows either a value taken from the server response or the current choice of one
     * picker.
     */
    @ViewById
    TextView tv_kyed, tv_hkfs, tv_jkyt, tv_sfgk, tv_jkqx, tv_jkje, tv_nhll, tv_fwf, tv_yqll;
    @ViewById
    RadioButton allowPolicy;

    /**
     * Entries are percent strings such as "12%"; the sign is stripped before the value goes into
     * loanModel.
     */
    List<String> APRPickerDataList = new ArrayList<>();
    /**
     * Becomes true only as the last step of fillView, so a response that throws part way leaves it
     * false and the next onUserVisible fetches again.
     */
    Boolean isRequestSuccess = false;
    /**
     * Server amount options; the index chosen in the amount picker is read back from this list.
     */
    List<LoanTermModel> loanList = new ArrayList<>();

    @Click
    void btn_fb() {
        // yearrate stays null until fillView presets it (Type 1) or the user picks a rate, so this
        // blocks submission before either happens.
        if (loanModel.getYearrate() == null) {
            showButtomToast("请选择年化利率");
            return;
        }
        if (!allowPolicy.isChecked()) {
            showButtomToast("请阅读并同意借款协议!");
            return;
        }
        showBlackLoading();
        // A failure only closes the loading dialog and leaves the form as it is for another try.
        APIManager.getInstance().loan_applyLoan(getContext(), loanModel, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }

            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                showSuccessView();
            }
        });
    }

    @AfterViews
    void init() {
    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onFirstUserVisible() {
        // getLoanInfo runs asynchronously, so the visibility defaults below are set before any
        // server data arrives.
        getLoanInfo();

        publicPickerDataList.add("公开");
        publicPickerDataList.add("不公开");
        // Index 0 of publicPickerDataList is also ispublic 0, matching how rela_sfgk stores the
        // picker index directly.
        loanModel.setIspublic(0);
        tv_sfgk.setText(publicPickerDataList.get(0));

    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onUserVisible() {
        if (!isRequestSuccess) {
            // Retries the options request on each showing until fillView has finished once.
            getLoanInfo();
        }

    }

    @Click
    void policy() {
        WebActivity_.intent(BorrowingsFragment.this).pagePolicyCode(WebActivity.PagePolicyCode.LoanPolicy).start();
    }

    @Click
    void policyWrapper() {
        // Tapping the wrapper only ever checks the box; it never unchecks it.
        allowPolicy.setChecked(true);
    }

    void fillView(JSONObject response) {
        try {
            // The "data" field is read as a string and parsed again into its own object.
            JSONObject dataObject = new JSONObject(response.getString("data"));

            tv_kyed.setText("您当前可用额度为" + dataObject.getString("SXMoney") + "元");

            loanList.clear();
            // LoanList entries supply the amount options; the first one is preset as the current
            // amount.
            List<LoanTermModel> parsedLoans = com.alibaba.fastjson.JSONObject.parseArray(dataObject.getString("LoanList"), LoanTermModel.class);
            loanList.addAll(parsedLoans);
            if (loanList != null && loanList.size() > 0) {
                // Amount and days must be set before getFeeData below, because the fee request is
                // built from the current loanModel.
                loanModel.setMoney(loanList.get(0).getMoney());
                tv_jkje.setText(loanList.get(0).getMoney() + "元");

                moneyPickerDataList.clear();
                for (LoanTermModel loanTermModel : loanList) {
                    moneyPickerDataList.add(loanTermModel.getMoney() + "");
                }
            }

            termList.clear();
            List<LoanTermModel> parsedTerms = com.alibaba.fastjson.JSONObject.parseArray(dataObject.getString("TermList"), LoanTermModel.class);
            termList.addAll(parsedTerms);
            if (termList != null && termList.size() > 0) {
                loanModel.setDays(termList.get(0).getNum());
                tv_jkqx.setText(termList.get(0).getNum() + "天");
                termPickerDataList.clear();
                for (LoanTermModel loanTermModel : termList) {
                    termPickerDataList.add(loanTermModel.getNum() + "");
                }
            }

            // Fetches fees for the first amount and first term just preset.
            getFeeData();

            JSONObject loanSetObject = new JSONObject(dataObject.getString("LoanSet"));
            int yearRate = loanSetObject.getInt("YearRate");
            APRPickerDataList.clear();
            // Type 1 fixes the rate at YearRate and presets it; any other type offers 1% up to
            // YearRate% and leaves the choice to the user. For YearRate 24 that gives "1%" through
            // "24%"; for 0 the list is empty and submission stays blocked.
            if (dataObject.getInt("Type") == 1) {
                APRPickerDataList.add(yearRate + "%");
                String yearrate = APRPickerDataList.get(0);
                loanModel.setYearrate(yearrate.replace("%", ""));
                tv_nhll.setText(yearrate);
            } else {
                for (int i = 0; i < yearRate; i++) {
                    APRPickerDataList.add((i + 1) + "%");
                }
            }

            List<RelationModel> relaList = com.alibaba.fastjson.JSONObject.parseArray(dataObject.getString("PropertyParamList"), RelationModel.class);

            repaymentMethodList.clear();
            repaymentMethodPickerDataList.clear();
            purposeList.clear();
            purposePickerDataList.clear();

            // One parameter list carries both kinds of options: PropertyID 8 entries go to
            // repayment method and 6 to purpose, others are ignored. Name and model lists are
            // filled together, so their indexes match.
            for (RelationModel model : relaList) {
                if (model.getPropertyID() == 8) {
                    repaymentMethodList.add(model);
                    repaymentMethodPickerDataList.add(model.getName());
                }
                if (model.getPropertyID() == 6) {
                    purposeList.add(model);
                    purposePickerDataList.add(model.getName());
                }
            }

            if (repaymentMethodList != null && repaymentMethodList.size() > 0) {
                // Repayment method is sent as the entry's ID, while purpose below is sent as its
                // name.
                loanModel.setRetype(repaymentMethodList.get(0).getID());
                tv_hkfs.setText(repaymentMethodList.get(0).getName());
            }
            if (purposeList != null && purposeList.size() > 0) {
                loanModel.setLoanuse(purposeList.get(0).getName());
                tv_jkyt.setText(purposeList.get(0).getName());
            }

            // The overdue rate is only displayed and is not stored in loanModel.
            tv_yqll.setText(loanSetObject.getInt("OverdueP") + "%");

            isRequestSuccess = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for fees for the current loanModel and stores application fee, user fee and
     * interest in it. Called after the initial fill and after each amount or term change.
     */
    void getFeeData() {
        showBlackLoading();
        APIManager.getInstance().loan_LoanMoneyInfo(getContext(), loanModel, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }

            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    JSONObject dataObject = new JSONObject(response.getString("data"));
                    loanModel.setApplyfee((float) dataObject.getDouble("Applyfee"));
                    loanModel.setUserfee((float) dataObject.getDouble("Userfee"));
                    loanModel.setInterest((float) dataObject.getDouble("Interest"));

                    // The label shows the two fees summed, e.g. Applyfee 10.5 plus Userfee 4.5
                    // gives 15 before formatting; interest is stored but not shown.
                    tv_fwf.setText(Global.fmtMoney(loanModel.getApplyfee() + loanModel.getUserfee()) + "元");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the loan options; only a successful response reaches fillView, which also sets
     * isRequestSuccess.
     */
    void getLoanInfo() {

        showBlackLoading();

        APIManager.getInstance().loan_LoanOption(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                fillView(response);

            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
            }
        });
    }

    /**
     * The single request object shared by every picker, getFeeData and btn_fb; each selection
     * overwrites one of its fields.
     */
    LoanModel loanModel = new LoanModel();

    /*************************** 选择控件Start ***************************/

    List<String> moneyPickerDataList = new ArrayList<>();
    private OptionsPickerView moneyPicker;

    List<RelationModel> repaymentMethodList = new ArrayList<>();
    List<String> repaymentMethodPickerDataList = new ArrayList<>();
    private OptionsPickerView repaymentMethodPicker;

    List<String> publicPickerDataList = new ArrayList<>();
    private OptionsPickerView publicPicker;

    List<LoanTermModel> termList = new ArrayList<>();
    List<String> termPickerDataList = new ArrayList<>();
    private OptionsPickerView termPicker;

    List<RelationModel> purposeList = new ArrayList<>();
    List<String> purposePickerDataList = new ArrayList<>();
    private OptionsPickerView purposePicker;

    private OptionsPickerView APRPicker;

    @Click
    void rela_jkje() {
        // Each picker is built on its first tap and reused afterwards, so setPicker runs once with
        // the list object present at that time.
        if (moneyPicker == null) {
            moneyPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Rejects an index past the end of the backing list, shown as an error toast
                    // instead of an exception.
                    if (options1 > loanList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        loanModel.setMoney(loanList.get(options1).getMoney());
                        tv_jkje.setText(loanList.get(options1).getMoney() + "元");

                        // A new amount changes the fees, so they are fetched again; the rate and
                        // purpose pickers do not do this.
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
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (options1 > termList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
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
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (options1 > APRPickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        // The chosen string such as "18%" is shown as is and stored as "18".
                        String yearrate = APRPickerDataList.get(options1);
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
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // The bound is checked on the name list, but the read is from
                    // repaymentMethodList. Both are filled in the same loop, so their sizes match.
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

    @Click
    void rela_jkyt() {
        if (purposePicker == null) {
            purposePicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (options1 > purposePickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        loanModel.setLoanuse(purposeList.get(options1).getName());
                        tv_jkyt.setText(purposeList.get(options1).getName());
                    }
                }
            }).build();

            purposePicker.setPicker(purposePickerDataList);
        }
        purposePicker.show();
    }

    @Click
    void rela_sfgk() {
        if (publicPicker == null) {
            publicPicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    if (options1 > publicPickerDataList.size() - 1) {
                        MyToast.showToast(getContext(), "选择出错");
                    } else {
                        // The picker index itself is the stored value: 0 for the first option, 1
                        // for the second.
                        loanModel.setIspublic(options1);
                        tv_sfgk.setText(publicPickerDataList.get(options1));
                    }
                }
            }).build();

            publicPicker.setPicker(publicPickerDataList);
        }
        publicPicker.show();
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch; the only way out is the
     * image in its layout.
     */
    void showSuccessView() {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The window's content is set after show(), replacing the dialog's own layout with the
        // success layout.
        window.setContentView(R.layout.submit_success);

        ImageView okImage = window.findViewById(R.id.iv_success);
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After closing, the host activity is cast to MainActivity to go home, so this
                // fragment must be hosted by MainActivity.
                alertDialog.cancel();
                ((MainActivity) getActivity()).jumpHome();
            }
        });
    }

    /*************************** 选择控件End ***************************/
}
