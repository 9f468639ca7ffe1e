/*
 * A lazily loaded pager page that calls loan_IOUOrder for its orderType on the first visit and on
 * each later return, with a spinner during the call. The answer's data object holds the balances
 * ZHYE, JR and JC, which are written into the hosting IOUCentreActivity's text views. It also
 * holds a List array, which is kept in orders and shown one row per order. The tap listener is set
 * once and reads orders at tap time, so taps use the latest answer.
 */
package com.britevik.youxinjietiao.fragment.main;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.activity.loan.BorrowerInfoActivity_;
import com.britevik.youxinjietiao.activity.loan.IOUCentreActivity;
import com.britevik.youxinjietiao.api.APIManager;
import com.britevik.youxinjietiao.fragment.common.BaseLazyFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in member's orders of one type, loaded each time the page is shown; the answer also
 * fills the IOU centre's balances. Tapping an order opens the loan request.
 */
@EFragment(R.layout.fragment_iou_order)
public class IOUOrderFragment extends BaseLazyFragment {

    @ViewById
    ListView listView;

    /**
     * Set by the host through setOrderType before the page is first shown, and sent as OrderType
     * on every load.
     */
    private int orderType;
    /**
     * Latest List from the server, replaced as a whole on each answer; row positions index into
     * it.
     */
    private JSONArray orders = new JSONArray();

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    public void onFirstUserVisible() {
        // Set on the first visit only, because the views exist by then and the listener outlives
        // later reloads.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // orders and the adapter's rows come from the same answer, so the tapped position
                // picks the matching order.
                JSONObject order = orders.optJSONObject(position);
                // optString gives an empty string for a missing ID or MemberID rather than
                // failing.
                BorrowerInfoActivity_.intent(getContext()).ID(order.optString("ID")).MemberID(order.optString("MemberID")).start();
            }
        });
        getOrders();
    }

    @Override
    public void onUserVisible() {
        getOrders();
    }

    /**
     * Leaving the page does nothing; a load already in flight still finishes, and Success checks
     * for dropped views.
     */
    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    void getOrders() {
        // The spinner belongs to the activity, so one dialog serves every page of the pager.
        showBlackLoading();
        APIManager.getInstance().loan_IOUOrder(getContext(), orderType, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                if (listView == null) {
                    // The page was left, and its views dropped, before the answer came.
                    return;
                }
                try {
                    // data is read as text and parsed again, which works whether the server sends
                    // an object or its JSON string.
                    JSONObject data = new JSONObject(response.getString("data"));
                    // The host must be IOUCentreActivity, or this cast throws.
                    IOUCentreActivity activity = (IOUCentreActivity) getActivity();
                    activity.tv_zhye.setText("账户余额\n" + data.getString("ZHYE") + "元");
                    activity.tv_jr.setText("借入\n" + data.getString("JR") + "元");
                    activity.tv_jc.setText("借出\n" + data.getString("JC") + "元");
                    orders = data.getJSONArray("List");
                    List<String> rows = new ArrayList<>();
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        // For a borrower named N, ApplyMoney 500 and ApplyDay 7 give "N | 500元 |
                        // 7天 | " followed by the state name.
                        rows.add(order.getString("TrueName") + " | " + order.getString("ApplyMoney") + "元 | "
                                + order.getString("ApplyDay") + "天 | " + order.getString("StateName"));
                    }
                    listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                // APIManager has already toasted the failure message, so only the spinner is
                // closed.
                hideProgressDialog();
            }
        });
    }
}
