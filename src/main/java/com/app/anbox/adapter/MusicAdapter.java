/*
 * Supplies track rows to a list view and works in two modes. In normal mode each row shows a play
 * accessory, and the row whose music id matches playingModel gets the "playing" icon. setEditing
 * switches to editing mode, which shows drag handles and select marks; selectItem toggles tracks
 * in selectedList, keyed by music id. getView binds the image, the title and a description that
 * depends on the source. Source 5 rows show a duration and view and comment counts formatted by
 * YTTool, and other rows show the artist name.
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
import com.app.anbox.model.MusicModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Read by getView to choose between the play accessory and the select and drag controls.
	 */
	private boolean editing;

	/**
	 * Keyed by music id, so rows that share an id share one entry; setEditing empties it on every
	 * mode change.
	 */
	private HashMap<String, MusicModel> selectedList;

	private LayoutInflater mInflater;

	private ArrayList<MusicModel> dataList;

	/**
	 * Setting it does not refresh the list; the highlight only moves on the next redraw.
	 */
	private MusicModel playingModel;
	
	public MusicAdapter(Context context, ArrayList<MusicModel> _list) {

		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		selectedList = new HashMap<String, MusicModel>();
		dataList = new ArrayList<MusicModel>();
		if (_list != null) {

			dataList.addAll(_list);
		}
	}

	public void setPlayingModel(MusicModel model) {

		this.playingModel = model;
	}
	
	public boolean isEditing() {

		return editing;
	}

	/**
	 * Clears the selection on entering and on leaving editing mode, so a new editing session
	 * starts with nothing selected.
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
	 * Toggles the row: the first call adds its track and a second call removes it. Rows with the
	 * same music id toggle together.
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
	 * Returns the live map rather than a copy, so the next setEditing call empties what the caller
	 * holds.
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

	static class ViewHolder {
		ImageView selectImg;
		ImageView imageView;
		TextView titleText;
		TextView descText;
		TextView timeText;
		View timeView;
		ImageView accessoryView;
		ImageView dragIcon;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		ViewHolder holder;
		if (view == null) {

			view = mInflater.inflate(R.layout.base_list_item, null);
			holder = new ViewHolder();
			holder.selectImg = (ImageView) view.findViewById(R.id.select);
			holder.imageView = (ImageView) view.findViewById(R.id.imageView);
			holder.titleText = (TextView) view.findViewById(R.id.titleText);
			holder.descText = (TextView) view.findViewById(R.id.descText);
			holder.timeText = (TextView) view.findViewById(R.id.timeText);
			holder.timeView = view.findViewById(R.id.time_layout);
			holder.accessoryView = (ImageView) view
					.findViewById(R.id.accessory);
			holder.dragIcon = (ImageView) view.findViewById(R.id.dragger);

			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		MusicModel item = getItem(position);

		if (Constant.MAIN_STYLE == 1) {
			holder.accessoryView.setColorFilter(Color.WHITE);
		} else {
			holder.accessoryView.setColorFilter(AppTool.getInstance()
					.getMainColor(context));
		}
		// Reset to the play arrow on every bind so a recycled row does not keep the playing icon
		// from an earlier track.
		holder.accessoryView.setImageResource(R.drawable.arrow_play);
		// Matches by music id rather than by object; the playing row is tinted with the main
		// colour even under style 1.
		if (playingModel != null && playingModel.getMusicId().equals(item.getMusicId())) {
			holder.accessoryView.setImageResource(R.drawable.inping);
			holder.accessoryView.setColorFilter(AppTool.getInstance()
					.getMainColor(context));
		}

		holder.selectImg.setColorFilter(AppTool.getInstance().getMainColor(
				context));
		holder.dragIcon.setColorFilter(AppTool.getInstance().getMainColor(
				context));
		// The accessory is hidden while editing. An unselected row shows a grey empty mark, which
		// replaces the main-colour tint set just above.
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

		// Only source 5 rows show the duration block; the visibility is set both ways because rows
		// are recycled.
		if (item.getSource() == 5) {
			holder.timeView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.GONE);
		}

		// Clears any pending image load and the text before binding, so a recycled row never shows
		// another track's data.
		Glide.clear(holder.imageView);
		holder.imageView.setImageResource(R.drawable.def2);
		holder.titleText.setText("");
		holder.descText.setText("");
		// 00:00 stays only for rows outside source 5, whose duration block is hidden anyway.
		holder.timeText.setText("00:00");
		if (item.getLogoUrl() != null) {
			Glide.with(context).load(Uri.parse(item.getLogoUrl()))
					.placeholder(R.drawable.def2).centerCrop()
					.into(holder.imageView);
		}

		if (item.getMusicName() != null) {
			holder.titleText.setText(item.getMusicName());
		}

		// Writes the published time first. For other sources an artist name replaces it below, and
		// for source 5 the counts always replace it, so it only stays on a non-5 row without an
		// artist name.
		if (item.getvPublishedTime() != null) {
			holder.descText.setText(YTTool.getInstance().ytTimeFormat(
					item.getvPublishedTime()));
		}

		if (item.getSource() != 5) {
			// The text size is set in both branches because a recycled row may come from the other
			// kind of source.
			holder.descText.setTextSize(12);
			if (item.getArtistName() != null) {
				holder.descText.setText(item.getArtistName());
			}
		} else {
			holder.timeText.setText(YTTool.getInstance().ytTimeFormat(
					item.getvDuration()));
			holder.descText.setTextSize(10);
			// Builds a line such as "<views> views,  <comments> comments" from YTTool's formatted
			// counts and the string resources.
			holder.descText.setText(YTTool.getInstance().ytCountFormat(
					item.getViewCount())
					+ " "
					+ context.getString(R.string.views)
					+ ",  "
					+ YTTool.getInstance().ytCountFormat(item.getCommentCount())
					+ " " + context.getString(R.string.comments));

		}

		return view;
	}
}
