/*
 * Lists every station image that ConfigManager reports as a row with a thumbnail and a title, and
 * highlights the selected row. The row count follows the image list, while titles are optional and
 * matched to rows by position. setSelectedPosition and setTitles both store their value and
 * trigger a redraw, so the highlight and the text update together with the next layout pass.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.media.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class PlayerStationAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Integer> stationImages;
    private final List<String> titles;
    /**
     * -1 means that no row is highlighted; the constructor starts with that value.
     */
    private int selectedPosition;
    private int selectedColor;
    private int unselectedColor;

    public PlayerStationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.titles = new ArrayList<>();
        this.stationImages = ConfigManager.getInstance().getAllStationImageRes();
        this.selectedPosition = -1;
        // Both colors are resolved once here and reused for every row.
        this.selectedColor = context.getResources().getColor(R.color.base_purple);
        this.unselectedColor = context.getResources().getColor(R.color.player_slider_color);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stationImages.size();
    }

    @Override
    public Integer getItem(int position) {
        return stationImages.get(position);
    }

    public void setTitles(List<String> titles) {
        this.titles.clear();
        // Copies the entries, so later changes to the caller's list do not reach the adapter until
        // setTitles is called again.
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.list_item_player_station, parent, false);
            holder.thumbnail = view.findViewById(R.id.imageview_thumbnail);
            holder.title = view.findViewById(R.id.textview_title);
            holder.layout = view.findViewById(R.id.layout_stations_list_item);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set the color, so a recycled row that was highlighted does not keep the
        // highlight.
        if (selectedPosition != -1 && position == selectedPosition) {
            holder.layout.setBackgroundColor(selectedColor);
        } else {
            holder.layout.setBackgroundColor(unselectedColor);
        }

        String title = "";
        // Missing or null titles become empty text; for example, with 3 titles and 5 images, rows
        // 3 and 4 show no title.
        if (titles.size() > position && titles.get(position) != null) {
            title = titles.get(position);
        }

        holder.title.setText(title);
        holder.thumbnail.setImageResource(getItem(position));
        return view;
    }

    static class ViewHolder {
        TextView title;
        ImageView thumbnail;
        LinearLayout layout;
    }
}
