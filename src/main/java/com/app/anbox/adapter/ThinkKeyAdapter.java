/*
 * Shows a list of keyword strings, one TextView row per string, with rows recycled through a
 * holder tag. The constructor and setData each copy the given list into the adapter's own list and
 * treat null as empty.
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

import java.util.ArrayList;

/**
 * Search suggestions, one keyword per row.
 */
public class ThinkKeyAdapter extends BaseAdapter {

	private static class ThinkViewHolder {
		TextView title;
	}

	private ArrayList<String> mList;
	private LayoutInflater mInflater;

	public ThinkKeyAdapter(Context context, ArrayList<String> list) {
		this.mList = new ArrayList<String>();
		if (list != null) {
			this.mList.addAll(list);
		}
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<String> list) {
		// Clears before copying, so a null list leaves no rows rather than the old ones.
		this.mList.clear();
		if (list != null) {
			this.mList.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ThinkViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.think_list_item, null);
			holder = new ThinkViewHolder();
			holder.title = (TextView) view.findViewById(R.id.think_text);
			view.setTag(holder);
		} else {
			holder = (ThinkViewHolder) view.getTag();
		}
		holder.title.setText(getItem(position));
		return view;
	}
}
