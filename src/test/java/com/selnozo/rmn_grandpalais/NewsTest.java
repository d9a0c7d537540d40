/*
 * Opens the news screen on its second tab and checks both lists it fills from the web data. In the
 * artworks list, the first row must be a header reading today's label and the second an artwork's
 * credits. In the briefs page, the brief without a date must come first and the rest must follow
 * in ascending date order. Tapping the first dated brief's share link must start a view of that
 * brief's web address.
 */
package com.selnozo.rmn_grandpalais;

import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.activity.NewsActivity;
import com.selnozo.rmngrandpalais.R;

import java.time.Instant;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsTest extends AppHost {

    @Test
    public void newsShowsArtworksAndBriefsSortedByDate() throws Exception {
        // The host's clock starts in 1970; the artworks list reads it to tell today.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // The extra tab = 1 opens the screen on its second tab, as the TabHost check confirms
        // (tabs count from 0).
        Intent intent = new Intent(app(), NewsActivity.class).putExtra("tab", 1);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        assertEquals(1, ((TabHost) news.findViewById(android.R.id.tabhost)).getCurrentTab());

        ListView artworks = news.findViewById(R.id.artworks_fragment).findViewById(android.R.id.list);
        // Both lists fill from web requests, so the test waits for the expected count instead of
        // reading it at once.
        waitFor(() -> artworks.getAdapter().getCount() == 2);
        // getView with no view to recycle builds each row fresh. Row 0 is expected to be a header
        // and row 1 an artwork row.
        TextView today = artworks.getAdapter().getView(0, null, artworks).findViewById(R.id.headerTextView);
        assertEquals(app().getString(R.string.today), today.getText().toString());
        TextView credits = artworks.getAdapter().getView(1, null, artworks).findViewById(R.id.creditsTextView);
        assertEquals("Camille Pissarro, Le Boulevard, 1897", credits.getText().toString());

        WebView briefs = news.findViewById(R.id.news_fragment).findViewById(R.id.webview);
        waitFor(() -> html(briefs).contains("rouvre"));
        String html = html(briefs);
        // no date first, then 01/12, 02/12 and 10/12
        int undated = html.indexOf("Horaires des fêtes");
        int first = html.indexOf("rouvre");
        int second = html.indexOf("Nocturnes");
        int third = html.indexOf("La billetterie de la Nuit");
        assertTrue(undated < first && first < second && second < third);

        // The search starts at the first dated brief, so it picks that brief's share link. The
        // link ends at the next double quote, the end of its attribute value.
        int link = html.indexOf("gp://share?hash=", first);
        tap(briefs, html.substring(link, html.indexOf('"', link)));
        // The share link of the brief dated 01/12 is expected to start an activity on its web
        // address.
        assertEquals("http://www.museum.example/news/1", nextStarted().getDataString());

        leaveBeforeAnswers(NewsActivity.class, intent, "/webservice_iphone/all_news.json", "/json/all");
    }
}
