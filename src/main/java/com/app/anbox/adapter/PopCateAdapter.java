/*
 * Fills a popup list with category names, one text row per entry, colored with the app's main
 * color. The constructor and setData copy the given entries into the adapter's own list, and
 * setData then redraws. A null list leaves the adapter empty.
 */
package com.app.anbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.model.CateModel;
import com.app.anbox.tool.AppTool;

import java.util.ArrayList;
import java.util.List;

public class PopCateAdapter extends BaseAdapter {

    private static class ViewHolder {
        TextView title;
    }

    private Context context;
    private List<CateModel> mList;
    private LayoutInflater mInflater;

    public PopCateAdapter(Context context, List<CateModel> list) {
        this.context = context;
        // The adapter holds its own copy, so later changes to the caller's list are not seen until
        // setData is called.
        this.mList = new ArrayList<>();
        if (list != null) {
            this.mList.addAll(list);
        }
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<CateModel> list) {
        this.mList.clear();
        if (list != null) {
            this.mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CateModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.pop_item, null);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.pop_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The color is applied on every bind, so recycled rows also pick up the current main
        // color.
        holder.title.setTextColor(AppTool.getInstance().getMainColor(context));
        holder.title.setText(getItem(position).getCateName());

        return view;
    }

}
