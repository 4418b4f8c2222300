/*
 * Binds a list of playlist entries to list rows and tracks a multi-selection used in an edit mode.
 * The constructor, setData and addData copy entries into the adapter's own list. setEditing
 * switches the mode and empties the selection, and selectItem toggles one row in the selection,
 * keyed by playlist name. Each mutator calls notifyDataSetChanged so getView rebinds the visible
 * rows: a select box per row while editing, a play arrow otherwise. The all-music entry is always
 * drawn with a localized title and the play arrow.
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
import com.app.anbox.db.MusicDBOwnTool;
import com.app.anbox.model.PlayListModel;
import com.app.anbox.tool.AppTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Suppresses the lint warning raised because getView inflates rows without a parent view group.
 */
@SuppressLint("InflateParams")
public class PlaylistAdapter extends BaseAdapter {

    /**
     * The adapter's own copy of the entries. A caller's later changes to its list show up only
     * after setData or addData.
     */
    private ArrayList<PlayListModel> dataList;
    private Context context;
    private LayoutInflater mInflater;

    private boolean editing;
    /**
     * Selected entries keyed by playlist name, so entries that share a name also share one
     * selection state. The map is cleared whenever the edit mode is set.
     */
    private HashMap<String, PlayListModel> selectedList;

    public PlaylistAdapter(Context context, ArrayList<PlayListModel> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = new ArrayList<>();
        this.selectedList = new HashMap<>();
        if (list != null) {
            this.dataList.addAll(list);
        }
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Either mode drops any selection, so entering or leaving edit mode starts with nothing
     * selected, and the redraw switches every visible accessory icon.
     */
    public void setEditing(boolean editMode) {
        this.editing = editMode;
        this.selectedList.clear();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PlayListModel> list) {
        this.dataList.clear();
        if (list != null) {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PlayListModel> list) {
        if (list != null) {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the entry at position: the first call adds it under its name and a second call
     * removes it. The position must be below getCount, or getItem throws.
     */
    public void selectItem(int position) {
        if (!this.selectedList.containsKey(getItem(position).getPlayListName())) {
            this.selectedList.put(getItem(position).getPlayListName(), getItem(position));
        } else {
            this.selectedList.remove(getItem(position).getPlayListName());
        }
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        return this.selectedList.size() > 0;
    }

    /**
     * Returns the live map, not a copy, so the next setEditing call empties the map a caller is
     * holding.
     */
    public HashMap<String, PlayListModel> getSelectedList() {
        return this.selectedList;
    }

    @Override
    public int getCount() {
        return this.dataList == null ? 0 : this.dataList.size();
    }

    @Override
    public PlayListModel getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry after setData or addData
        // changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // With a null parent, the layout parameters on the root of the item layout are not
            // applied.
            convertView = mInflater.inflate(R.layout.base_list_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.titleText = convertView.findViewById(R.id.titleText);
            holder.descText = convertView.findViewById(R.id.descText);
            holder.timeText = convertView.findViewById(R.id.timeText);
            holder.timeView = convertView.findViewById(R.id.time_layout);
            holder.accessoryView = convertView.findViewById(R.id.accessory);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlayListModel model = getItem(position);

        // A recycled row still holds the previous item's image, its pending load, texts and icon, so
        // every field is reset before binding.
        holder.timeView.setVisibility(View.GONE);
        Glide.clear(holder.imageView);
        holder.imageView.setImageResource(R.drawable.def2);
        holder.titleText.setText("");
        holder.descText.setText("");
        holder.accessoryView.setImageResource(R.drawable.arrow_play);

        // Without a URL, the def2 image set above stays in place.
        if (model.getPlayListImageUrl() != null) {
            Glide.with(context).load(Uri.parse(model.getPlayListImageUrl())).placeholder(R.drawable.def2).centerCrop().into(holder.imageView);
        }

        if (model.getPlayListName() != null) {

            // While editing, the accessory shows an unselected box tinted gray or a selected box
            // in the main color. Otherwise it keeps the play arrow, tinted white when MAIN_STYLE
            // is 1 and in the main color in all other cases.
            if (this.editing) {
                if (!this.selectedList.containsKey(model.getPlayListName())) {
                    holder.accessoryView.setImageResource(R.drawable.m_unselect);
                    holder.accessoryView.setColorFilter(Color.GRAY);
                } else {
                    holder.accessoryView.setImageResource(R.drawable.m_select);
                    holder.accessoryView.setColorFilter(AppTool.getInstance().getMainColor(context));
                }
            } else {
                if (Constant.MAIN_STYLE == 1) {
                    holder.accessoryView.setColorFilter(Color.WHITE);
                } else {
                    holder.accessoryView.setColorFilter(AppTool.getInstance().getMainColor(context));
                }
            }

            // The all-music entry overrides the branch above: it gets a localized title, the play
            // arrow and the normal tint even in edit mode, so it never shows a select box.
            if (model.getPlayListName().equals(MusicDBOwnTool.ALL_MUSIC_NAME)) {
                holder.titleText.setText(context.getString(R.string.all_music));
                holder.accessoryView.setImageResource(R.drawable.arrow_play);
                if (Constant.MAIN_STYLE == 1) {
                    holder.accessoryView.setColorFilter(Color.WHITE);
                } else {
                    holder.accessoryView.setColorFilter(AppTool.getInstance().getMainColor(context));
                }
            } else {
                holder.titleText.setText(model.getPlayListName());
            }
        }

        // Counts of 0 or 1 use the singular string. A count of 3 yields "3" directly followed by
        // the songs string, with nothing inserted between them, so any spacing must come from the
        // string resource.
        if (model.getPlayListCount() > 1) {
            holder.descText.setText(model.getPlayListCount() + context.getString(R.string.songs));
        } else {
            holder.descText.setText(model.getPlayListCount() + context.getString(R.string.song));
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView descText;
        TextView timeText;
        View timeView;
        ImageView accessoryView;
    }

}
