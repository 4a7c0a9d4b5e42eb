/*
 * Keeps a list of visible station indices and maps each one through stationIds to a drawable, with
 * -1 standing for the add tile. The constructor works on the caller's own list: it either keeps a
 * view of the first six entries or appends -1 to it. addStation inserts just before the last
 * entry, and removeStation appends -1 again when the last entry is not already -1.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytanor.radio.hotmixradio.R;

import java.util.List;

/**
 * Shows at most six station icons. A plus sign is represented
 * by an item with the id = -1.
 */
public class StationHeaderAdapter extends BaseAdapter {

    private List<Integer> stationIds;
    private LayoutInflater inflater;

    private List<Integer> visibleIds;


    public StationHeaderAdapter(LayoutInflater inflater, List<Integer> visibleStationIds, List<Integer> stationIds) {
        this.stationIds = stationIds;
        this.inflater = inflater;
        this.visibleIds = visibleStationIds;

        if (visibleStationIds.size() >= 6) {
            // subList returns a view backed by the caller's list, so later adds and removes also
            // change that list; with six or more entries, no -1 tile is added.
            this.visibleIds = visibleStationIds.subList(0, 6);
        } else {
            this.visibleIds.add(-1);
        }
    }

    public void addStation(int id) {
        int count = this.visibleIds.size();
        if (count == 6) {
            this.visibleIds.remove(count - 1);
        }
        // Inserts before the last entry; for example, [3, 5, -1] plus 7 gives [3, 5, 7, -1]. At
        // six entries the last one is removed first, so [a, b, c, d, e, -1] plus 7 gives [a, b, c,
        // d, e, 7], with no add tile.
        this.visibleIds.add(count - 1, id);

        notifyDataSetChanged();
    }

    public void removeStation(int position) {
        this.visibleIds.remove(position);
        // If the removal left no -1 at the end, the add tile comes back, so a full list of six
        // stations drops to five plus the tile.
        if (visibleIds.get(visibleIds.size() - 1) != -1) {
            this.visibleIds.add(-1);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return visibleIds.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        int station = getItem(position);

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.header_station, parent, false);
            holder.icon = view.findViewById(R.id.imageview_station_home);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (station != -1) {
            // The visible value is an index into stationIds, not a resource id itself.
            holder.icon.setImageResource(stationIds.get(station));
            holder.icon.setBackgroundResource(android.R.color.transparent);
        } else {
            holder.icon.setImageResource(R.drawable.add_station);
            holder.icon.setBackgroundResource(R.color.text_color_purple);
        }

        return view;
    }

    static class ViewHolder {
        ImageView icon;
    }
}
