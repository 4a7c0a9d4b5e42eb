package com.sytanor.radio.hotmixradio;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanor.radio.hotmixradio.model.news.News;
import com.sytanor.radio.hotmixradio.util.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity showing the details of a news item.
 */
public class NewsActivity extends PlayerActivity {
    @Override
    protected void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_news);

        // Expects a News under "news_item". The image URL is trimmed below, so it must not be
        // null either.
        News newsFeedItem = (News) getIntent().getSerializableExtra("news_item");

        ImageLoader.getInstance().displayImage(newsFeedItem.getImageUrl().trim(), (ImageView) findViewById(R.id.imageview_picture),
                AppUtils.createImageOptions());

        ((TextView) findViewById(R.id.textview_news_title)).setText(newsFeedItem.getTitle().trim());
        ((TextView) findViewById(R.id.textview_news_description)).setText(
                Html.fromHtml(newsFeedItem.getContent()));
    }
}
