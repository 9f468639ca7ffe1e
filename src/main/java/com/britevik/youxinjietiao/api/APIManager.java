/*
 * Sends every API call through post. post builds a UTF-8 form body with UID first and the call's
 * fields after it, sends it on a new thread, and hands the parsed JSON envelope to deliver.
 * deliver moves to the main thread and calls Success when result is 1; otherwise it toasts the
 * message and calls Failure. list wraps a baseBlock so list calls receive data parsed into the
 * given model class and page parsed into PageInfo. Connection, timeout and parse errors are turned
 * into an envelope with result 0, so every request still ends in one deliver.
 */
package com.britevik.youxinjietiao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.model.FAQModel;
import com.britevik.youxinjietiao.model.LoanModel;
import com.britevik.youxinjietiao.model.RelationModel;
import com.britevik.youxinjietiao.utils.MyToast;
import com.britevik.youxinjietiao.utils.PrefsUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Each call is a POST of form fields to R.string.api_base_url + the call's name, always with the
 * signed-in member's UID. The answer is the envelope {"result": 1 on success, "message", "data",
 * "dynamic", "page"} and reaches the block on the main thread.
 */
public class APIManager {

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static APIManager instance;
    /**
     * Bound to the main looper, so the callbacks run by deliver may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two threads asking at once cannot each create an instance.
     */
    public static synchronized APIManager getInstance() {
        if (instance == null) {
            instance = new APIManager();
        }
        return instance;
    }

    public interface APIManagerInterface {
        interface baseBlock {
            /**
             * result receives the HTTP status code, or -1 when the request failed before a status
             * was read.
             */
            void Success(Context context, JSONObject response, int result);

            void Failure(Context context, JSONObject response, int result);
        }

        interface common_list {
            void Success(Context context, List list, PageInfo pageInfo);

            void Failure(Context context, JSONObject response);
        }
    }

    public void cert_CertSetBase(Context context, APIManagerInterface.baseBlock block) {
        post(context, "cert_CertSetBase", block);
    }

    public void member_MemberJHApply(Context context, String money, int type, APIManagerInterface.baseBlock block) {
        // Fields go as alternating name and value pairs; an int such as Type is sent as its
        // decimal text.
        post(context, "member_MemberJHApply", block, "Money", money, "Type", type);
    }

    public void member_CreditReprot(Context context, String memberId, APIManagerInterface.baseBlock block) {
        post(context, "member_CreditReprot", block, "MemberID", memberId);
    }

    public void loan_LookFriendLoan(Context context, String id, APIManagerInterface.baseBlock block) {
        post(context, "loan_LookFriendLoan", block, "ID", id);
    }

    public void loan_ReceiveLoan(Context context, String id, int type, String reason, APIManagerInterface.baseBlock block) {
        post(context, "loan_ReceiveLoan", block, "ID", id, "Type", type, "Reason", reason);
    }

    public void loan_RecordLoan(Context context, String id, int payMethodId, String money, APIManagerInterface.baseBlock block) {
        post(context, "loan_RecordLoan", block, "ID", id, "PayMethod", payMethodId, "Money", money);
    }

    public void loan_CancelLoan(Context context, String id, APIManagerInterface.baseBlock block) {
        post(context, "loan_CancelLoan", block, "ID", id);
    }

    public void loan_CLoanDetail(Context context, String id, APIManagerInterface.baseBlock block) {
        post(context, "loan_CLoanDetail", block, "ID", id);
    }

    /**
     * An Object[] passed as the last argument becomes the varargs array itself, so its pairs
     * arrive as separate form fields.
     */
    public void loan_applyLoan(Context context, LoanModel loanModel, APIManagerInterface.baseBlock block) {
        post(context, "loan_applyLoan", block, loanFields(loanModel));
    }

    public void loan_ProductLoan(Context context, LoanModel loanModel, APIManagerInterface.baseBlock block) {
        post(context, "loan_ProductLoan", block, loanFields(loanModel));
    }

    public void loan_LoanOption(Context context, APIManagerInterface.baseBlock block) {
        post(context, "loan_LoanOption", block);
    }

    public void loan_LoanMoneyInfo(Context context, LoanModel loanModel, APIManagerInterface.baseBlock block) {
        post(context, "loan_LoanMoneyInfo", block, loanFields(loanModel));
    }

    /**
     * Orders of one type (the position of its title in R.array.IOU_order) with the member's
     * balances.
     */
    public void loan_IOUOrder(Context context, int orderType, APIManagerInterface.baseBlock block) {
        post(context, "loan_IOUOrder", block, "OrderType", orderType);
    }

    public void tool_TermInfo(Context context, int type, int propertyId, APIManagerInterface.common_list block) {
        // Rows of data come back as RelationModel objects.
        list(context, "tool_TermInfo", RelationModel.class, block, "Type", type, "PropertyID", propertyId);
    }

    public void getCommunityInfo(Context context, int pageSize, int pageIndex, APIManagerInterface.common_list block) {
        list(context, "getCommunityInfo", FAQModel.class, block, "PageSize", pageSize, "PageIndex", pageIndex);
    }

    /**
     * The offers of the lender who made offer id.
     */
    public void loan_ProductList(Context context, String id, APIManagerInterface.common_list block) {
        list(context, "loan_ProductList", LoanModel.class, block, "ID", id);
    }

    /**
     * Names and values must alternate because post reads them two at a time; Money and Days pass
     * through fmtMoney, so 5000.0 is sent as "5000".
     */
    private Object[] loanFields(LoanModel m) {
        return new Object[]{"ProductID", m.getProductid(), "Money", Global.fmtMoney(m.getMoney()),
                "Days", Global.fmtMoney(m.getDays()), "YearRate", m.getYearrate(), "RetType", m.getRetype(),
                "LoanUse", m.getLoanuse(), "IsPublic", m.getIspublic(), "IsXJ", m.getIsxj(), "Remark", m.getRemark()};
    }

    /**
     * On success data is parsed as an array of type and page as PageInfo; a failure passes the
     * envelope on unchanged, without the status code.
     */
    private void list(Context context, String method, final Class<?> type, final APIManagerInterface.common_list block, Object... fields) {
        post(context, method, new APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                block.Success(context, JSON.parseArray(response.optString("data"), type),
                        JSON.parseObject(response.optString("page"), PageInfo.class));
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                block.Failure(context, response);
            }
        }, fields);
    }

    private void post(final Context context, final String method, final APIManagerInterface.baseBlock block, final Object... fields) {
        // The URL and UID are read on the calling thread, before the worker thread starts.
        final String url = context.getString(R.string.api_base_url) + method;
        final String uid = PrefsUtil.getString(context, "UID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                JSONObject response;
                try {
                    // A null UID, or one stored as the text "null", is sent as an empty value.
                    StringBuilder body = new StringBuilder("UID=").append(URLEncoder.encode(Global.clearNull(uid), "UTF-8"));
                    // Pairs are read as name at i and value at i+1; only values are URL-encoded,
                    // so ID "12" and Type 2 give "UID=…&ID=12&Type=2".
                    for (int i = 0; i < fields.length; i += 2) {
                        body.append('&').append(fields[i]).append('=')
                                .append(URLEncoder.encode(Global.clearNull(String.valueOf(fields[i + 1])), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, and the timeout lands
                    // in the catch below.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // With output enabled, HttpURLConnection sends the body as a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                    code = connection.getResponseCode();
                    // A status of 400 or above has its body on the error stream, so a server
                    // envelope sent with an error status still reaches deliver.
                    try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        // The \A delimiter makes Scanner return the whole stream as one token; an
                        // empty body throws NoSuchElementException, which the catch turns into an
                        // error envelope.
                        response = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    }
                } catch (Exception e) {
                    // Any failure, including a body that is not JSON, becomes result 0 with the
                    // exception text, so deliver takes the Failure path and shows it.
                    response = new JSONObject();
                    try {
                        response.put("result", 0).put("message", "网络错误：" + e.getMessage());
                    } catch (org.json.JSONException ignored) {
                    }
                }
                // Still on the worker thread here; deliver switches to the main thread before any
                // block runs.
                deliver(context, block, response, code);
            }
        }, "APIManager " + method).start();
    }

    private void deliver(final Context context, final APIManagerInterface.baseBlock block, final JSONObject response, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing result reads as 0, so a request counts as a success only when result
                // is 1.
                if (response.optInt("result") == 1) {
                    block.Success(context, response, code);
                } else {
                    // Every failure is toasted here, so blocks need not show the message again.
                    MyToast.showToast(context, response.optString("message"));
                    block.Failure(context, response, code);
                }
            }
        });
    }
}
