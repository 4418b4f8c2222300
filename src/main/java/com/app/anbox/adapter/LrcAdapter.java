/*
 * Shows the lines of an LrcInfo as rows, one for each timestamp key, and follows playback. Callers
 * pass the playback time to setCurrentTime. It finds the row whose time range holds that time,
 * scrolls the list to bring the row toward the middle and redraws so getView highlights it.
 * getView records the first non-zero row height it sees, and setCurrentTime uses that height to
 * work out how far ahead to scroll.
 */
package com.app.anbox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melritia.move.R;
import com.app.anbox.info.LrcInfo;
import com.app.anbox.tool.AppTool;

public class LrcAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;

	private LrcInfo lrcInfo;
	/**
	 * Starts at -1, meaning no line has matched yet; prePosition is compared against it so that
	 * scrolling and redrawing happen only when the line changes.
	 */
	private int currentPosition;
	private int prePosition;

	private ListView listView;
	private int itemHeight;
	private int offsetItem;

	public LrcAdapter(Context context, ListView listView) {

		this.listView = listView;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		currentPosition = -1;
		prePosition = -1;
		itemHeight = 0;
		offsetItem = 0;
	}

	public void setData(LrcInfo _lrcInfo) {

		lrcInfo = _lrcInfo;
		notifyDataSetChanged();
	}

	/**
	 * Row i wins when key[i] <= time < key[i+1], or when time >= the last key. With keys 0, 5000,
	 * 9000 and time 6000, the loop picks row 1. The scan expects the keys in ascending order. A
	 * time before the first key matches no row, so currentPosition keeps its earlier value.
	 */
	public void setCurrentTime(int time) {

		if (lrcInfo == null || lrcInfo.getInfoKeys() == null
				|| lrcInfo.getInfoKeys().size() == 0) {
			return;
		}

		Long preTime;
		Long currentTime;

		preTime = null;
		currentTime = null;

		for (int i = 0; i < lrcInfo.getInfoKeys().size(); i++) {

			preTime = lrcInfo.getInfoKeys().get(i);

			currentTime = i < lrcInfo.getInfoKeys().size() - 1 ? lrcInfo.getInfoKeys().get(i + 1) : null;

			// currentTime is null only at the last key, which has no upper bound.
			if (currentTime == null && time >= preTime) {
				currentPosition = i;
				break;
			}

			if (time >= preTime && time < currentTime) {

				currentPosition = i;
				break;
			}
		}

		if (currentPosition != prePosition) {

			// The offset is 1 until a row has been measured and the list has a height.
			if (itemHeight == 0 || listView.getHeight() == 0) {
				offsetItem = 1;
			} else {
				// The offset is the number of rows in half the list. For a height of 800 and rows
				// of 80, 800 / 160 = 5, so scrolling to the row 5 below the current one brings the
				// current row near the middle.
				offsetItem = (int) (listView.getHeight() / (itemHeight * 2f));
			}

			// The last line has no row below it to scroll to, so the list scrolls to that line
			// itself.
			if (currentPosition < lrcInfo.getInfoKeys().size() - 1) {

				listView.smoothScrollToPosition(currentPosition + offsetItem);
			} else {
				listView.smoothScrollToPosition(currentPosition);
			}

			prePosition = currentPosition;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {

		if (lrcInfo == null || lrcInfo.getInfoKeys() == null) {
			return 0;
		}
		return lrcInfo.getInfoKeys().size();
	}

	@Override
	public String getItem(int position) {

		// Looks up the text stored in the infos map under this row's timestamp key.
		return lrcInfo.getInfos().get(lrcInfo.getInfoKeys().get(position));
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	private static class ViewHolder {

		TextView title;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_lrc, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.lrc_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.title.setText(getItem(position));
		holder.title.setTextColor(Color.WHITE);
		if (currentPosition == position) {// 当前行用主色高亮
			holder.title.setTextColor(AppTool.getInstance().getMainColor(
					context));
		}

		if (itemHeight == 0) {
			// A freshly inflated view reports a height of 0, so itemHeight is only set once a view
			// that has already been laid out is passed back in.
			itemHeight = view.getHeight();
		}

		return view;
	}

}
