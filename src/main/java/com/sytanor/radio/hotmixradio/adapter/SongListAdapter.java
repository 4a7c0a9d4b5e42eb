/*
 * Shows a list of songs, with each row holding a cover, a title and an artist. setSongs replaces
 * the whole content and removeSong drops one entry by position, and both trigger a redraw. Covers
 * load asynchronously through Universal Image Loader, using the display options built by AppUtils.
 */
package com.sytanor.radio.hotmixradio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Song> songs;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    public SongListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.songs = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        displayOptions = AppUtils.createImageOptions();
    }

    public void setSongs(List<Song> songs) {
        this.songs.clear();
        // Copies the entries, so the adapter owns its list and later changes by the caller have no
        // effect.
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Song getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SongViewHolder holder;

        if (view == null) {
            holder = new SongViewHolder();
            view = inflater.inflate(R.layout.list_item_favorite_song, parent, false);

            holder.cover = view.findViewById(R.id.imageview_cover);
            holder.title = view.findViewById(R.id.textview_song_title);
            holder.artist = view.findViewById(R.id.textview_song_artist);

            view.setTag(holder);
        } else {
            holder = (SongViewHolder) view.getTag();
        }

        Song song = getItem(position);

        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());

        // Clears the recycled row's previous cover, so it is not shown while the new image loads.
        holder.cover.setImageBitmap(null);
        // The cover URL is trimmed before loading, so a null URL would fail here.
        imageLoader.displayImage(song.getCoverImageUrl().trim(), holder.cover, displayOptions);
        return view;
    }

    public void removeSong(int position) {
        // Removes by index; a position outside the list throws IndexOutOfBoundsException.
        songs.remove(position);
        notifyDataSetChanged();
    }

    private static class SongViewHolder {
        ImageView cover;
        TextView title;
        TextView artist;
    }
}
