/*
 * Opens exhibition pages with the id and promotionNb extras and checks the HTML rendered into
 * their WebView. The page's custom gp: links are followed by calling the WebViewClient directly,
 * and each link is checked by the intent it starts, the dialog it shows or the way it finishes the
 * page. The last test swaps in servers that answer badly and checks which alert each failure
 * shows.
 */
package com.selnozo.rmn_grandpalais;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.activity.AgendaActivity;
import com.selnozo.rmn_grandpalais.activity.ExhibitionActivity;
import com.selnozo.rmn_grandpalais.activity.HomeActivity;
import com.selnozo.rmn_grandpalais.activity.InstagramPostActivity;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.stubs.WebStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExhibitionTest extends AppHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ExhibitionActivity open(String id, int promotionNb) {
        Intent intent = new Intent(app(), ExhibitionActivity.class)
                .putExtra("exhibitionId", id).putExtra("promotionNb", promotionNb);
        // setup runs the full start-up, so the page starts its request at once.
        return Robolectric.buildActivity(ExhibitionActivity.class, intent).setup().get();
    }

    /**
     * Polls until the given text appears in the HTML, the sign that the response was rendered.
     */
    private static WebView loaded(ExhibitionActivity page, String text) {
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> html(web).contains(text));
        return web;
    }

    private static String follow(WebView web, String url) {
        tap(web, url);
        Intent intent = nextStarted();
        // Links to the web carry a data URI, while links inside the app name a component, so one
        // helper covers both kinds.
        return intent.getDataString() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    @Test
    public void pageRendersTheExhibitionAndFollowsItsLinks() {
        ExhibitionActivity page = open("12", 2);
        WebView web = loaded(page, "Catalogue de l'exposition");
        String html = html(web);
        assertTrue(html.contains("Tous les jours sauf le mardi<br/>de 10h"));
        assertTrue(html.contains("Ouverture de Paysages de lumière"));
        // The media URL has to appear as an img src, so the image is embedded in the HTML.
        assertTrue(html.contains(" src=\"http://images.museum.example/img/media12.png\""));
        // The string ios12 must not appear anywhere in the rendered page.
        assertFalse(html.contains("ios12"));
        waitFor(() -> ((ImageView) page.findViewById(R.id.background)).getDrawable() != null);

        tap(web, "gp://share");
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Paysages de lumière, du "));
        assertEquals("http://tickets.museum.example/expo12", follow(web, "gp://book"));
        // The audioguide link is read from the HTML: from the start of its gp URL up to the next
        // double quote, which ends the attribute.
        int guide = html.indexOf("gp://audioguide?id=");
        assertEquals("http://audio.museum.example/guide12", follow(web, html.substring(guide, html.indexOf('"', guide))));
        assertEquals("http://shop.museum.example/catalogue12", follow(web, "gp://promotion?id=p1"));
        assertEquals("http://apps.museum.example/android12",
                follow(web, "gp://application?link=http://apps.museum.example/android12"));
        // Not sent through follow, because the exhibition id extra is checked as well.
        tap(web, "gp://agenda");
        Intent agenda = nextStarted();
        assertEquals(AgendaActivity.class.getName(), agenda.getComponent().getClassName());
        assertEquals("12", agenda.getStringExtra("exhibitionId"));
        assertEquals(InstagramPostActivity.class.getName(), follow(web, "gp://instagram?id=i1"));
        assertEquals("http://www.museum.example/expo/12", follow(web, "http://www.museum.example/expo/12"));
        tap(web, "gp://detailMedias?url=http://images.museum.example/img/media12.png");
        // detailMedias starts no activity; it shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void instagramPostShowsAuthorTextAndImage() {
        WebView web = loaded(open("12", 2), "gp://instagram?id=i1");
        tap(web, "gp://instagram?id=i1");
        InstagramPostActivity post = Robolectric.buildActivity(InstagramPostActivity.class, nextStarted()).setup().get();
        assertEquals("marie_paris", ((TextView) post.findViewById(R.id.authorTextView)).getText().toString());
        assertEquals("Quelle lumière !", ((TextView) post.findViewById(R.id.descriptionTextView)).getText().toString());
        waitFor(() -> ((ImageView) post.findViewById(R.id.instagramImageView)).getDrawable() != null);
    }

    @Test
    public void bookingWithoutUrlSaysReservationIsUnavailable() {
        // Exhibition 13 has no booking URL, so the book link shows an alert instead of starting an
        // intent.
        WebView web = loaded(open("13", 0), "Nuit de la danse");
        tap(web, "gp://book");
        String type = app().getString(R.string.exhibition_event);
        // The message is the unavailable-booking format filled with the event-type string.
        assertEquals(app().getString(R.string.reservation_indisp_format, type),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void accessLinkReturnsHomeOnTheMap() {
        // Home is created first, so MyApp.homeTabsFragment points at its tabs when the access link
        // is tapped.
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ExhibitionActivity page = open("13", 0);
        tap(loaded(page, "gp://access"), "gp://access");
        // The link finishes the exhibition page and leaves Home with the outer tab 1 and the inner
        // tab 1, the map, selected.
        assertTrue(page.isFinishing());
        TabHost infos = home.findViewById(android.R.id.tabhost);
        assertEquals(1, ((TabHost) home.findViewById(R.id.home_tabhost)).getCurrentTab());
        assertEquals(1, infos.getCurrentTab());
    }

    @Test
    public void serverFailureAndMalformedBodyShowTheirAlerts() throws Exception {
        // Id 99 has no data on the shared server, which gives the no-result message.
        open("99", 0);
        assertAlert(R.string.pas_de_suite_message);

        // Placed under the new server's root at webservice_iphone/exhibition.json/98.
        File exhibition = new File(folder.getRoot(), "webservice_iphone/exhibition.json/98");
        assertTrue(exhibition.getParentFile().mkdirs());
        // A truncated JSON array, so parsing fails and the app shows its unknown-error alert
        // rather than the no-result one.
        Files.write(exhibition.toPath(), "[{\"exhibition\": ".getBytes("UTF-8"));
        WebStandIn malformed = WebStandIn.start(0, folder.getRoot());
        useProxyPort(malformed.getPort());
        // Clears the first alert so it cannot satisfy the second check.
        ShadowAlertDialog.reset();
        open("98", 0);
        assertAlert(R.string.unknow_error_message);
        malformed.stop();
    }
}
