/*
 * Gives each screen shared feedback helpers. One non-cancelable progress dialog is created lazily
 * and reused by every show and hide call. Short toasts are placed by gravity, and there is a
 * two-button confirm dialog.
 */
package com.britevik.common.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The screens' base: a loading spinner, toasts in the middle or at the bottom, and a confirm
 * dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showBlackLoading and kept for the activity's life, so repeated calls
     * reuse one dialog.
     */
    private ProgressDialog progressDialog;

    public void showBlackLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("加载中...");
            progressDialog.setCancelable(false);
        }
        // Showing a dialog on a finishing activity can fail, so the spinner is skipped then.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Can be called any number of times, even before the first show, because a null or already
        // closed dialog is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMiddleToast(String message) {
        showToast(message, Gravity.CENTER);
    }

    public void showButtomToast(String message) {
        showToast(message, Gravity.BOTTOM);
    }

    private void showToast(String message, int gravity) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * onConfirm runs on the positive button; the negative button has a null listener, so it only
     * closes the dialog.
     */
    public void showDialog(String title, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", onConfirm)
                .setNegativeButton("取消", null)
                .show();
    }
}
