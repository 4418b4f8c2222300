/*
 * Supplies album rows to a list view from the adapter's own list of AlbumModel items. setData
 * replaces that list and addData appends to it, and each then calls notifyDataSetChanged so the
 * list asks again for getCount and getView. getView reuses recycled rows through a ViewHolder
 * stored as the row's tag. It then tints the accessory icon and binds the logo through Glide, the
 * album name and the artist name.
 */
package com.app.anbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.model.AlbumModel;
import com.app.anbox.tool.AppTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Filled by copying the caller's items into a new list, so later edits to the caller's list
	 * only appear after setData or addData.
	 */
	private ArrayList<AlbumModel> dataList;

	public AlbumAdapter(Context context, ArrayList<AlbumModel> _list) {

		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		dataList = new ArrayList<AlbumModel>();
		if (_list != null) {

			dataList.addAll(_list);
		}
	}

	/**
	 * Replaces every row; a null list leaves the adapter empty instead of throwing.
	 */
	public void setData(ArrayList<AlbumModel> _list) {

		dataList.clear();
		if (_list != null) {
			dataList.addAll(_list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends after the existing rows; a null list adds nothing but still triggers a refresh.
	 */
	public void addData(ArrayList<AlbumModel> _list) {

		if (_list != null) {

			dataList.addAll(_list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public AlbumModel getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids are not stable once setData or addData changes
		// the list.
		return position;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row; timeText is
	 * looked up but never written here.
	 */
	static class ViewHolder {

		ImageView imageView;

		TextView titleText;

		TextView descText;

		TextView timeText;

		View timeView;

		ImageView accessoryView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		ViewHolder holder;
		if (view == null) {

			// A null parent is what the InflateParams suppression covers; the list view then
			// supplies the row's layout params.
			view = mInflater.inflate(R.layout.base_list_item, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.descText = (TextView) view.findViewById(R.id.descText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			holder.timeView = view.findViewById(R.id.time_layout);
			holder.accessoryView = (ImageView) view
					.findViewById(R.id.accessory);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Style 1 draws the accessory in white; every other style tints it with the app's main
		// colour.
		if (Constant.MAIN_STYLE == 1) {
			holder.accessoryView.setColorFilter(Color.WHITE);
		} else {
			holder.accessoryView.setColorFilter(AppTool.getInstance()
					.getMainColor(context));
		}

		AlbumModel model = getItem(position);
		// Rows are recycled, so the image, its pending load and the text are reset first. A null
		// field then never shows another album's data.
		holder.timeView.setVisibility(View.GONE);

		Glide.clear(holder.imageView);
		holder.imageView.setImageResource(R.drawable.def2);
		holder.titleText.setText("");
		holder.descText.setText("");
		// The load is asynchronous and shows def2 until the logo arrives; a null URL keeps the
		// default image set above.
		if (model.getLogoUrl() != null) {
			Glide.with(context).load(Uri.parse(model.getLogoUrl()))
					.placeholder(R.drawable.def2).centerCrop()
					.into(holder.imageView);
		}

		if (model.getAlbumName() != null) {
			holder.titleText.setText(model.getAlbumName());
		}

		if (model.getArtistName() != null) {
			holder.descText.setText(model.getArtistName());
		}

		return view;
	}
}
