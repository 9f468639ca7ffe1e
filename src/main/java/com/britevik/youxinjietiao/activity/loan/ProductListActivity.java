/*
 * Lists every offer of one lender. It calls loan_ProductList with the ID extra and keeps the
 * spinner up until the answer arrives. Each LoanModel is then shown as one text row of amount,
 * days and yearly rate. productList holds the models in the same order as the rows, so a tapped
 * position maps straight to its model, and that model's product id opens LendActivity with
 * isProductIn set.
 */
package com.britevik.youxinjietiao.activity.loan;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseActivity;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.model.LoanModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * All offers of the lender who made offer ID. Tapping one opens its detail.
 */
@EActivity(R.layout.activity_product_list)
public class ProductListActivity extends BaseActivity {

    @Extra
    String ID;

    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ListView listView;

    /**
     * Mirrors the rows on screen; it is refilled before the adapter is set, so row positions and
     * list indexes stay aligned.
     */
    private final List<LoanModel> productList = new ArrayList<>();

    @AfterViews
    void initView() {
        mToolbarTitleTV.setText("全部产品");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after Success has set the adapter, so productList already holds
                // the tapped position.
                LendActivity_.intent(ProductListActivity.this).ID(String.valueOf(productList.get(position).getProductid())).isProductIn(true).start();
            }
        });
        showBlackLoading();
        APIManager.getInstance().loan_ProductList(this, ID, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo pageInfo) {
                hideProgressDialog();
                // Clearing first keeps a repeated answer from doubling the list.
                productList.clear();
                productList.addAll(list);
                List<String> rows = new ArrayList<>();
                for (LoanModel product : productList) {
                    // For example money 5000, days 30 and yearrate 12 give "5000元 | 30天 | 年化12%",
                    // because fmtMoney drops the trailing ".0" of both floats.
                    rows.add(Global.fmtMoney(product.getMoney()) + "元 | " + Global.fmtMoney(product.getDays()) + "天 | 年化" + product.getYearrate() + "%");
                }
                listView.setAdapter(new ArrayAdapter<>(ProductListActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                // APIManager has already toasted the failure message, so only the spinner is
                // closed here.
                hideProgressDialog();
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
