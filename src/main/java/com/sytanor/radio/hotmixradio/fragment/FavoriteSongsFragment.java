/*
 * Lists the songs saved as favorites and reloads them from preferences on every resume. A tap
 * opens the song's bio URL in the in-app web screen, or shows a toast if the song has none. A long
 * press opens an options dialog whose option index picks sharing, removal or the bio. The songs
 * field, the adapter and the stored favorites are indexed alike, so removal deletes the same
 * position from each of them.
 */
package com.sytanor.radio.hotmixradio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.adapter.SongListAdapter;
import com.sytanor.radio.hotmixradio.dialog.OptionSelectedListener;
import com.sytanor.radio.hotmixradio.dialog.SongOptionsDialog;
import com.sytanor.radio.hotmixradio.media.AppPreferences;
import com.sytanor.radio.hotmixradio.model.player.Song;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteSongsFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    private SongListAdapter adapter;
    private List<Song> songs;

    public static Fragment newInstance() {
        return new FavoriteSongsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so listView is already set here, and before
        // onResume, so the adapter exists when onResume fills it.
        getBaseActivity().showSingleTextResource(R.string.favorite_songs_title);
        adapter = new SongListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragmenr_favorite_song, container, false);
        listView = root.findViewById(R.id.listview_songs);
        TextView emptyView = root.findViewById(android.R.id.empty);
        // The ListView shows this view in place of the rows whenever the adapter reports no items.
        listView.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight into songs, which onResume has filled before any click can
        // arrive.
        String url = songs.get(position).getBio();
        if (url != null && !url.isEmpty()) {
            openUrl(url);
        }
        else {
            Toast.makeText(getActivity(), R.string.no_bio_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The song and position are final so the dialog callback can still read them after this
        // method has returned.
        final Song song = songs.get(position);
        SongOptionsDialog dialog = SongOptionsDialog.newInstance(song.getTitle(), song.getArtist());
        dialog.setListener(new OptionSelectedListener() {
            @Override
            public void onOptionSelected(int option) {
                // Option indices are 0 to share, 1 to remove and 2 to open the bio; any other
                // value does nothing.
                switch (option) {
                    case 0:
                        // If the cover lookup in the disk cache throws, for example because the
                        // cover is not cached, the empty path is passed to shareStation instead.
                        String path = "";
                        try {
                            path = ImageLoader.getInstance().getDiskCache().get(song.getCoverImageUrl()).getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppUtils.shareStation(getActivity(), song.toString(), path);
                        break;
                    case 1: {
                        // The same index is removed from the local list, the adapter and storage.
                        // For example, after removing index 2, the song that was at index 3 in
                        // songs is now reached at index 2.
                        songs.remove(position);
                        adapter.removeSong(position);
                        AppPreferences.removeFavoriteSongAt(position);
                        break;
                    }
                    case 2:
                        if (song.getBio() != null && !song.getBio().isEmpty()) {
                            openUrl(song.getBio());
                        }
                        else {
                            Toast.makeText(getActivity(), R.string.no_bio_available, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), "FavoriteSongOptionsDialog");
        // Returning true consumes the long press so that no regular item click also fires.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on each resume, so favorites changed on other screens appear when
        // the user returns.
        songs = AppPreferences.getFavoriteSongs();
        adapter.setSongs(songs);
    }

    private void openUrl(String url) {
        WebActivity.startWithUrl(getActivity(), url);
    }

}
