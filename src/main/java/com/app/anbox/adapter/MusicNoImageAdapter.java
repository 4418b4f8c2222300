/*
 * Supplies compact track rows, with no image or duration, to a list view. It keeps the same normal
 * and editing modes and the same id-keyed selection as the image-based track list. setEditing
 * switches modes and clears the selection, selectItem toggles a track, and getView binds the title
 * and a one-line description.
 */
package com.app.anbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.constant.Constant;
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicNoImageAdapter extends BaseAdapter {

	private Context context;

	private boolean editing;

	/**
	 * Selected tracks keyed by music id; a second selectItem on the same id removes the entry.
	 */
	private HashMap<String, MusicModel> selectedList;

	private LayoutInflater mInflater;

	private ArrayList<MusicModel> dataList;

	public MusicNoImageAdapter(Context context, ArrayList<MusicModel> _list) {

		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		selectedList = new HashMap<String, MusicModel>();
		dataList = new ArrayList<MusicModel>();
		if (_list != null) {

			dataList.addAll(_list);
		}
	}

	public boolean isEditing() {

		return editing;
	}

	/**
	 * Every mode change, in either direction, discards the current selection and redraws every
	 * row.
	 */
	public void setEditing(boolean editing) {

		this.editing = editing;
		this.selectedList.clear();
		notifyDataSetChanged();
	}

	public void setData(ArrayList<MusicModel> _list) {

		dataList.clear();
		if (_list != null) {
			dataList.addAll(_list);
		}
		notifyDataSetChanged();
	}

	public void addData(ArrayList<MusicModel> _list) {

		if (_list != null) {

			dataList.addAll(_list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the row's track if its id is absent and removes it otherwise, then redraws so the
	 * select mark follows.
	 */
	public void selectItem(int position) {

		if (!selectedList.containsKey(getItem(position).getMusicId())) {
			selectedList.put(getItem(position).getMusicId(), getItem(position));
		} else {
			selectedList.remove(getItem(position).getMusicId());
		}

		notifyDataSetChanged();
	}

	public boolean hasSelected() {

		return selectedList.size() > 0;
	}

	/**
	 * The map handed out is the adapter's own, so setEditing clears it for callers too.
	 */
	public HashMap<String, MusicModel> getSelectedList() {

		return selectedList;
	}

	@Override
	public int getCount() {

		if (dataList == null) {

			return 0;
		}

		return dataList.size();
	}

	@Override
	public MusicModel getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Only the views that exist in the compact layout; there is no image or time field.
	 */
	static class ViewHolder {
		ImageView selectImg;
		TextView titleText;
		TextView descText;
		ImageView accessoryView;
		ImageView dragIcon;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		ViewHolder holder;
		if (view == null) {

			// Uses the layout without an image, inflated with no parent as the lint suppression
			// allows.
			view = mInflater.inflate(R.layout.base_list_item_no_image, null);
			holder = new ViewHolder();
			holder.selectImg = (ImageView) view.findViewById(R.id.select);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.descText = (TextView) view.findViewById(R.id.descText);
			holder.accessoryView = (ImageView) view
					.findViewById(R.id.accessory);
			holder.dragIcon = (ImageView) view.findViewById(R.id.dragger);
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		// Style 1 gives a white accessory and every other style the main colour; the accessory is
		// still set in editing mode, where it is hidden.
		if (Constant.MAIN_STYLE == 1) {
			holder.accessoryView.setColorFilter(Color.WHITE);
		} else {
			holder.accessoryView.setColorFilter(AppTool.getInstance()
					.getMainColor(context));
		}

		MusicModel item = getItem(position);

		holder.selectImg.setColorFilter(AppTool.getInstance().getMainColor(
				context));
		holder.dragIcon.setColorFilter(AppTool.getInstance().getMainColor(
				context));
		// Editing rows hide the accessory and show drag and select controls. Unselected rows get a
		// grey mark, which overrides the main-colour tint set just before.
		if (editing) {

			holder.accessoryView.setVisibility(View.GONE);
			holder.dragIcon.setVisibility(View.VISIBLE);
			holder.selectImg.setVisibility(View.VISIBLE);
			if (!selectedList.containsKey(item.getMusicId())) {
				holder.selectImg.setImageResource(R.drawable.m_unselect);
				holder.selectImg.setColorFilter(Color.GRAY);
			} else {
				holder.selectImg.setImageResource(R.drawable.m_select);
				holder.selectImg.setColorFilter(AppTool.getInstance()
						.getMainColor(context));
			}
		} else {

			holder.accessoryView.setVisibility(View.VISIBLE);
			holder.dragIcon.setVisibility(View.GONE);
			holder.selectImg.setVisibility(View.GONE);

		}

		// Cleared first so a recycled row never keeps an earlier track's title or description.
		holder.titleText.setText("");
		holder.descText.setText("");
		if (item.getMusicName() != null) {
			holder.titleText.setText(item.getMusicName());
		}

		if (item.getvPublishedTime() != null) {
			holder.descText.setText(YTTool.getInstance().ytTimeFormat(
					item.getvPublishedTime()));
		}
		// There is no source check here, so any track with an artist name shows it in place of its
		// published time.
		if (item.getArtistName() != null) {
			holder.descText.setText(item.getArtistName());
		}

		return view;
	}

}
