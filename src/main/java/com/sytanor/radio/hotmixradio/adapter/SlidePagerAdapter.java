package com.sytanor.radio.hotmixradio.adapter;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytanor.radio.hotmixradio.BaseActivity;
import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.WebActivity;
import com.sytanor.radio.hotmixradio.media.Analytics;
import com.sytanor.radio.hotmixradio.media.ConfigManager;
import com.sytanor.radio.hotmixradio.model.ads.Slide;
import com.sytanor.radio.hotmixradio.model.config.StationConfig;
import com.sytanor.radio.hotmixradio.ssl.GlideHelper;
import com.sytanor.radio.hotmixradio.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SlidePagerAdapter extends PagerAdapter {

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private final List<Slide> slides;
    private final View.OnClickListener onClickListener;
    private final List<StationConfig> stations;

    public SlidePagerAdapter(BaseActivity activity, List<Slide> slides) {
        this.inflater = LayoutInflater.from(activity);
        this.slides = new ArrayList<>();
        this.slides.addAll(slides);


        // The station list is read once at construction, so openLink matches against stations as
        // they were when the adapter was created.
        stations = ConfigManager.getInstance().getStations();

        ImageLoader.getInstance();
        this.activity = activity;


        this.onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the position set in instantiateItem; the range check skips clicks
                // whose position no longer matches a slide.
                int position = (Integer) view.getTag();
                if (position >= 0 && position < SlidePagerAdapter.this.slides.size()) {
                    String link = SlidePagerAdapter.this.slides.get(position).getThelink().trim();
                    openLink(link);
                    Analytics.sendEvent("Home", "Slider_click", link);
                }
            }
        };

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the page object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView slide;

        // Any orientation other than portrait uses the scaling layout.
        if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            slide = (ImageView) inflater.inflate(R.layout.imageview_view_pager, container, false);
        } else {
            slide = (ImageView) inflater.inflate(R.layout.scale_imageview_view_pager, container, false);
        }

        // The image URL is trimmed before loading, and the placeholder shows until the image
        // arrives.
        GlideHelper.withContext(slide.getContext())
                .load(slides.get(position).getImage().trim())
                .placeholder(R.drawable.station_empty)
                .into(slide);
        slide.setTag(position);
        slide.setOnClickListener(onClickListener);

        // Index 0 inserts the page at the front of the container's children, and the view is
        // returned as the page key that isViewFromObject compares.
        container.addView(slide, 0);
        return slide;
    }

    /**
     * Links starting with "apps://" are split on ':'; the third part is the mode
     * and the fourth part the station id. Any other link is opened in a WebActivity.
     */
    protected void openLink(String link) {
        if (link.startsWith("apps://")) {
            try {
                StringTokenizer st = new StringTokenizer(link, ":");
                st.nextElement();
                st.nextElement();
                String mode = st.nextElement().toString();
                String stationId = st.nextElement().toString();


                if (mode.compareTo("radioplay") == 0) {
                    for (int i = 0; i < stations.size(); i++) {
                        // The loop does not stop at the first match, so every station carrying
                        // this id triggers openScreen.
                        if (stations.get(i).getStationId().compareTo(stationId) == 0) {
                            activity.openScreen(1, BundleUtils.createIntBundle("player_start_station", i));
                        }
                    }
                }

            } catch (Exception e) {
                // A link with too few parts makes nextElement throw; the exception is caught here,
                // its stack trace is printed, and nothing opens.
                e.printStackTrace();
            }
        } else {
            WebActivity.startWithUrl(activity, link);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
