/*
 * Opens the news detail screen with a News object passed in the "news_item" extra and checks the
 * title, description and picture it shows. The first test reads news.xml from the local
 * RadioServer, parses it with Simple XML into NewsData and uses the first item. The second parses
 * a single item from inline XML that has no title element. Both wait for the picture, which is
 * loaded from the server in the background while waitUntil keeps the main looper running.
 */
package com.sytanor.radio.hotmixradio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanor.radio.hotmixradio.model.news.News;
import com.sytanor.radio.hotmixradio.model.news.NewsData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.net.URL;

public class NewsActivityTest extends RadioTestCase {

    @Test
    public void showsTheNewsItemItIsStartedWith() throws Exception {
        News news;
        // openStream is a blocking read on the test thread, finished and closed before the
        // activity is built.
        try (InputStream in = new URL(server.getBaseUrl() + "/files/news.xml").openStream()) {
            news = new Persister().read(NewsData.class, in).getNews().get(0);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("news_item", news);

        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        // The expected texts are those of the first item in the served news.xml.
        assertEquals("Summer concert announced", ((TextView) activity.findViewById(R.id.textview_news_title)).getText().toString());
        assertEquals("Five bands from our stations play live in the park on the first Saturday of July.",
                ((TextView) activity.findViewById(R.id.textview_news_description)).getText().toString());
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.imageview_picture)).getDrawable() != null);
    }

    @Test
    public void newsWithoutTitleShowsAnEmptyTitle() throws Exception {
        // Only contenu and photo are given. With no title element, the screen must still show an
        // empty title rather than fail.
        News news = new Persister().read(News.class, "<news><contenu>Salsa all night.</contenu><photo>"
                + server.getBaseUrl() + "/files/img/logo_latino.png</photo></news>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("news_item", news);

        final NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        assertEquals("", ((TextView) activity.findViewById(R.id.textview_news_title)).getText().toString());
        assertEquals("Salsa all night.", ((TextView) activity.findViewById(R.id.textview_news_description)).getText().toString());
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.imageview_picture)).getDrawable() != null);
    }
}
