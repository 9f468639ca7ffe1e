/*
 * Adapts a list of FAQModel to rows inflated from the layout given at construction, and that
 * layout must contain a TextView with id tv_title. The list is kept by reference, not copied, so
 * changes made to it by the caller show after notifyDataSetChanged.
 */
package com.britevik.youxinjietiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britevik.youxinjietiao.R;
import com.britevik.youxinjietiao.model.FAQModel;

import java.util.List;

/**
 * One row per FAQ entry, showing its title.
 */
public class CommuntiyAdapter extends BaseAdapter {

    private final Context context;
    private final List<FAQModel> list;
    private final int layout;

    public CommuntiyAdapter(Context context, List<FAQModel> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id belongs to a slot rather than to an entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position).getTitle());
        return convertView;
    }
}
