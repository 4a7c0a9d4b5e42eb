/*
 * Shows each drawable id from the given list as a station tile, where the inflated layout root is
 * itself the ImageView. The list is kept by reference rather than copied, so the count and the
 * images follow the caller's list.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytanor.radio.hotmixradio.R;

import java.util.List;

public class StationImageAdapter extends BaseAdapter {

    private List<Integer> imageIds;
    private LayoutInflater inflater;

    public StationImageAdapter(Context context, List<Integer> imageIds) {
        inflater = LayoutInflater.from(context);
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Integer getItem(int position) {
        return imageIds.get(position);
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

            view = inflater.inflate(R.layout.imageview_station, parent, false);
            // The layout root is cast directly, so imageview_station must have an ImageView as its
            // root element.
            holder.icon = (ImageView) view;
            // The background is set only when the view is inflated; recycled views keep it, so
            // only the image changes per position.
            view.setBackgroundResource(R.color.station_background);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageResource(getItem(position));

        return view;
    }

    static class ViewHolder {
        ImageView icon;
    }
}
