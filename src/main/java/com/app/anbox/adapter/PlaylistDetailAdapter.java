/*
 * Binds the tracks of one playlist to list rows, with an edit mode in which rows show a selection
 * box and a drag handle instead of the accessory icon. The constructor, setData and addData copy
 * entries into the adapter's own list. selectItem toggles selection keyed by each track's music
 * id, and setEditing empties that selection. Each mutator triggers notifyDataSetChanged, after
 * which getView resets the recycled row and fills it. Online video entries (source 5) show
 * duration, view and comment counts, while other tracks show the artist.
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
import com.app.anbox.model.PlayListDetailModel;
import com.app.anbox.tool.AppTool;
import com.app.anbox.tool.YTTool;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("InflateParams")
public class PlaylistDetailAdapter extends BaseAdapter {

    private ArrayList<PlayListDetailModel> dataList;
    private Context context;
    private LayoutInflater mInflater;

    private boolean editing;
    /**
     * Selected entries keyed by music id, so two entries for the same track toggle together. The
     * map is cleared on every setEditing call.
     */
    private HashMap<String, PlayListDetailModel> selectedList;

    public PlaylistDetailAdapter(Context context, ArrayList<PlayListDetailModel> list) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.selectedList = new HashMap<>();

        this.dataList = new ArrayList<>();
        if (list != null) {
            this.dataList.addAll(list);
        }
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Clearing here means a selection never carries over from one edit session to the next.
     */
    public void setEditing(boolean editMode) {
        this.editing = editMode;
        this.selectedList.clear();
        notifyDataSetChanged();
    }

    public void setData(ArrayList<PlayListDetailModel> list) {
        this.dataList.clear();
        if (list != null) {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PlayListDetailModel> list) {
        if (list != null) {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the entry at position in the selection. The entry must carry a music model, since
     * its id is the key, and an out-of-range position makes getItem throw.
     */
    public void selectItem(int position) {
        if (!this.selectedList.containsKey(getItem(position).getMusicModel().getMusicId())) {
            this.selectedList.put(getItem(position).getMusicModel().getMusicId(), getItem(position));
        } else {
            this.selectedList.remove(getItem(position).getMusicModel().getMusicId());
        }
        notifyDataSetChanged();
    }

    public boolean hasSelected() {
        return this.selectedList.size() > 0;
    }

    /**
     * The map itself is returned, so a caller holding it sees it emptied by the next setEditing
     * call.
     */
    public HashMap<String, PlayListDetailModel> getSelectedList() {
        return this.selectedList;
    }

    @Override
    public int getCount() {
        return this.dataList == null ? 0 : this.dataList.size();
    }

    @Override
    public PlayListDetailModel getItem(int position) {
        return this.dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever entries are reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.base_list_item, null);
            holder = new ViewHolder();
            holder.selectImg = convertView.findViewById(R.id.select);
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.titleText = convertView.findViewById(R.id.titleText);
            holder.descText = convertView.findViewById(R.id.descText);
            holder.timeText = convertView.findViewById(R.id.timeText);
            holder.timeView = convertView.findViewById(R.id.time_layout);
            holder.accessoryView = convertView.findViewById(R.id.accessory);
            holder.dragIcon = convertView.findViewById(R.id.dragger);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (Constant.MAIN_STYLE == 1) {
            holder.accessoryView.setColorFilter(Color.WHITE);
        } else {
            holder.accessoryView.setColorFilter(AppTool.getInstance().getMainColor(context));
        }

        PlayListDetailModel model = getItem(position);

        // The select box and drag handle are first tinted with the main color; further down, an
        // unselected box is switched to gray.
        holder.selectImg.setColorFilter(AppTool.getInstance().getMainColor(context));
        holder.dragIcon.setColorFilter(AppTool.getInstance().getMainColor(context));

        // Edit mode swaps the accessory for the drag handle and select box. Each visibility is set
        // in both branches because a recycled row may come from the other mode.
        if (this.editing) {
            holder.accessoryView.setVisibility(View.GONE);
            holder.dragIcon.setVisibility(View.VISIBLE);
            holder.selectImg.setVisibility(View.VISIBLE);
            if (!this.selectedList.containsKey(model.getMusicModel().getMusicId())) {
                holder.selectImg.setImageResource(R.drawable.m_unselect);
                holder.selectImg.setColorFilter(Color.GRAY);
            } else {
                holder.selectImg.setImageResource(R.drawable.m_select);
                holder.selectImg.setColorFilter(AppTool.getInstance().getMainColor(context));
            }
        } else {
            holder.accessoryView.setVisibility(View.VISIBLE);
            holder.dragIcon.setVisibility(View.GONE);
            holder.selectImg.setVisibility(View.GONE);
            if (Constant.MAIN_STYLE == 1) {
                holder.accessoryView.setColorFilter(Color.WHITE);
            } else {
                holder.accessoryView.setColorFilter(AppTool.getInstance().getMainColor(context));
            }
        }

        // source 5 marks online video entries, which show a duration
        if (model.getMusicModel().getSource() == 5) {
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // A recycled row keeps the previous track's image, its pending load and texts, so these are
        // reset before binding.
        Glide.clear(holder.imageView);
        holder.imageView.setImageResource(R.drawable.def2);
        holder.titleText.setText("");
        holder.descText.setText("");
        // Default duration text, replaced further down only for source 5 entries.
        holder.timeText.setText("00:00");

        if (model.getMusicModel().getLogoUrl() != null) {
            Glide.with(context).load(Uri.parse(model.getMusicModel().getLogoUrl())).placeholder(R.drawable.def2).centerCrop().into(holder.imageView);
        }

        if (model.getMusicModel().getMusicName() != null) {
            holder.titleText.setText(model.getMusicModel().getMusicName());
        }

        // The published time is written first, and for non-video tracks an artist name replaces
        // it. A track without an artist therefore still shows its published time.
        if (model.getMusicModel().getvPublishedTime() != null) {
            holder.descText.setText(YTTool.getInstance().ytTimeFormat(model.getMusicModel().getvPublishedTime()));
        }

        // The text size is set in both branches because a recycled row may keep the other size: 14
        // for tracks that show an artist, 10 for the longer video statistics line.
        if (model.getMusicModel().getSource() != 5) {
            holder.descText.setTextSize(14f);
            if (model.getMusicModel().getArtistName() != null) {
                holder.descText.setText(model.getMusicModel().getArtistName());
            }
        } else {
            holder.timeText.setText(YTTool.getInstance().ytTimeFormat(model.getMusicModel().getvDuration()));
            holder.descText.setTextSize(10f);
            // The line reads: formatted view count, a space, the views string, a comma and two
            // spaces, the formatted comment count, a space, then the comments string.
            holder.descText.setText(YTTool.getInstance().ytCountFormat(model.getMusicModel().getViewCount()) + " " + context.getString(R.string.views) + ",  " + YTTool.getInstance().ytCountFormat(model.getMusicModel().getCommentCount()) + " " + context.getString(R.string.comments));
        }

        return convertView;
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

}
