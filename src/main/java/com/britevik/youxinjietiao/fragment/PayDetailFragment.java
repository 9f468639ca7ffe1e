/*
 * A dialog whose caller sets name, money, paymentMethodArray and block before showing it.
 * onCreateView reads them once to fill two labels and a list of method names. Tapping a row closes
 * the dialog and passes the RelationModel at the same position to block.
 */
package com.britevik.youxinjietiao.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.model.RelationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the borrower's name, the amount and the payment methods; picking a method hands it to
 * block and closes.
 */
public class PayDetailFragment extends DialogFragment {

    public String name;
    public String money;
    /**
     * Starts empty, so a dialog shown without methods lists nothing instead of failing.
     */
    public List<RelationModel> paymentMethodArray = new ArrayList<>();
    public no_object block;

    public interface no_object {
        void block(RelationModel relationModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_detail, container, false);
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_money)).setText(money);
        // The names keep the order of paymentMethodArray, so a tapped position indexes straight
        // back into it.
        List<String> names = new ArrayList<>();
        for (RelationModel method : paymentMethodArray) {
            names.add(method.getName());
        }
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The dialog is dismissed before the callback runs, so the block can go on to open
                // another screen or dialog.
                dismiss();
                // block must be set before a row is tapped, or this throws NullPointerException.
                block.block(paymentMethodArray.get(position));
            }
        });
        return view;
    }
}
