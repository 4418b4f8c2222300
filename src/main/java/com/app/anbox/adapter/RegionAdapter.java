/*
 * Fills a list of regions from RegionModel items. setData copies the given list into the adapter's
 * own list and refreshes it, and getView binds each row's flag image, title and check mark. The
 * check mark shows only on the row whose region code equals the region YTTool returns for the
 * context. That region is read again for every bound row, so after the stored region changes, the
 * mark moves once the list is redrawn.
 */
package com.app.anbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.model.RegionModel;
import com.app.anbox.tool.YTTool;

import java.util.ArrayList;

/**
 * Regions with their flags; the row of the stored region is checked.
 */
public class RegionAdapter extends BaseAdapter {

	private static class ViewHolder {
		ImageView flagImg;
		TextView titleText;
		View checkView;
	}

	private Context context;
	private ArrayList<RegionModel> mList;
	private LayoutInflater mInflater;

	public RegionAdapter(Context context) {
		this.context = context;
		this.mList = new ArrayList<RegionModel>();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the caller's list rather than keeping it, and a null list leaves the adapter empty.
	 * notifyDataSetChanged makes the attached list redraw with the new rows.
	 */
	public void setData(ArrayList<RegionModel> list) {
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
	public RegionModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled: a new row is inflated, and its views are cached in a ViewHolder tag,
		// only when no old row is handed in.
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.region_list_item, null);
			holder = new ViewHolder();
			holder.flagImg = (ImageView) view.findViewById(R.id.region_gq);
			holder.titleText = (TextView) view.findViewById(R.id.region_title);
			holder.checkView = view.findViewById(R.id.region_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		RegionModel model = getItem(position);
		// 0 (a code with no flag) clears the image of a recycled row.
		holder.flagImg.setImageResource(model.getRegionResId());
		holder.titleText.setText(model.getRegionTitle());
		// Both branches are needed because a recycled row may still show the previous row's mark.
		// INVISIBLE rather than GONE keeps the check view's space in the row layout.
		if (model.getRegionCode().equals(YTTool.getInstance().getRegion(context))) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
