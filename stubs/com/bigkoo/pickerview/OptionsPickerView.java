/*
 * Stand-in for the pickerview library's OptionsPickerView (not served by any registry): a
 * one-column picker shown as a list dialog. Picking entry i calls onOptionsSelect(i, 0, 0, view).
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private List<String> items;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /** The list is read when the picker is shown, so later changes to it are offered too. */
    public void setPicker(List<String> items) {
        this.items = items;
    }

    public void show() {
        new AlertDialog.Builder(builder.context)
                .setItems(items.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.listener.onOptionsSelect(which, 0, 0, ((AlertDialog) dialog).getListView());
                    }
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
