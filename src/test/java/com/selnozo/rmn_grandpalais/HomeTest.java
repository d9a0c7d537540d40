/*
 * Starts HomeActivity before every test, keeping its controller so a test can pause, resume or
 * recreate the same activity. The tests cover the action bar, the dashboard pager with its news,
 * artwork and exhibition pages, the Infos tab with its list and filtered map, and the box office
 * list. Most checks reach the tabs through MyApp.homeTabsFragment, which the home fragment sets
 * while inflating. Map markers are counted from log lines under the tag GoogleMap instead of
 * through a map object. One test replaces the served data to exercise undated and missing news,
 * and a screen left before its responses arrive.
 */
package com.selnozo.rmn_grandpalais;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnozo.library.FontTextView;
import com.selnozo.rmn_grandpalais.activity.AboutActivity;
import com.selnozo.rmn_grandpalais.activity.AgendaActivity;
import com.selnozo.rmn_grandpalais.activity.ExhibitionActivity;
import com.selnozo.rmn_grandpalais.activity.HomeActivity;
import com.selnozo.rmn_grandpalais.activity.NewsActivity;
import com.selnozo.rmn_grandpalais.fragment.FiltersFragment;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.stubs.WebStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View bar;

    @Before
    public void startHome() {
        // setup creates, starts and resumes the activity, so the home fragment has already set
        // MyApp.homeTabsFragment.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        bar = home.findViewById(R.id.action_bar);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Only pages the pager has created are children, so a title on a page that has not been laid
     * out yet is not found.
     */
    private View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.exhibitionTitle) != null && text(child, R.id.exhibitionTitle).equals(title)) {
                return child;
            }
        }
        throw new AssertionError("no page " + title);
    }

    @Test
    public void barOpensAgendaAndAboutAndTabsShowTheirFragments() {
        // The filters button starts hidden, because the map is not showing.
        assertEquals(View.GONE, bar.findViewById(R.id.action_bar_button_3).getVisibility());
        bar.findViewById(R.id.action_bar_button_1).performClick();
        assertEquals(AgendaActivity.class.getName(), started());
        bar.findViewById(R.id.action_bar_button_2).performClick();
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // selectTab returns the content of the tab just chosen: index 2 gives the billetterie
        // fragment's view and index 0 the programme's.
        assertEquals(home.findViewById(R.id.billetterie_fragment), MyApp.homeTabsFragment.selectTab(2));
        assertEquals(home.findViewById(R.id.programme_fragment), MyApp.homeTabsFragment.selectTab(0));

        AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/fr/GPAbout.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.action_bar_home_button).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void dashboardShowsNewsArtworkAndExhibitions() {
        ViewPager pager = home.findViewById(R.id.dashboard_pager);
        // Waits for three pages together with the news and artwork texts, which arrive from
        // separate requests in any order.
        waitFor(() -> pager.getAdapter().getCount() == 3 && text(home.getWindow().getDecorView(), R.id.newsContentTextView).length() > 0
                && text(home.getWindow().getDecorView(), R.id.illustrationDetailsTextView).length() > 0);
        assertEquals("Claude Monet, Le Pont, 1899", text(home.getWindow().getDecorView(), R.id.illustrationDetailsTextView));
        assertEquals("La billetterie de la Nuit de la danse est ouverte.", text(home.getWindow().getDecorView(), R.id.newsContentTextView));
        waitFor(() -> ((ImageView) home.findViewById(R.id.newsImage)).getDrawable() != null);

        View expo12 = page(pager, "PAYSAGES DE LUMIÈRE");
        View expo13 = page(pager, "NUIT DE LA DANSE");
        Typeface font = ((FontTextView) expo12.findViewById(R.id.exhibitionTitle)).getTypeface();
        // A font loaded from the assets differs from Typeface.DEFAULT.
        assertNotEquals(Typeface.DEFAULT, font);
        assertTrue(text(expo12, R.id.exhibitionSubtitle).startsWith("Du "));
        assertTrue(text(expo13, R.id.exhibitionSubtitle).startsWith("Le "));
        assertEquals(0xff1e63b5, ((ColorDrawable) expo12.getBackground()).getColor());
        assertEquals(0xff7d7b7c, ((ColorDrawable) expo13.getBackground()).getColor());

        pager.setCurrentItem(2, false);
        LinearLayout indicators = home.findViewById(R.id.dashboard_paging_indicator);
        // Page 2 is the third page: the first indicator is the news one, off, the second dot is
        // off and the third dot is on.
        int[] expected = {R.drawable.dashboard_news_off, R.drawable.dashboard_dot_off, R.drawable.dashboard_dot_on};
        for (int i = 0; i < 3; i++) {
            ImageView indicator = (ImageView) indicators.getChildAt(i);
            assertEquals(expected[i], shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }

        expo12.performClick();
        Intent exhibition = nextStarted();
        assertEquals(ExhibitionActivity.class.getName(), exhibition.getComponent().getClassName());
        assertEquals("12", exhibition.getStringExtra("exhibitionId"));
        assertEquals(2, exhibition.getIntExtra("promotionNb", 0));
        pager.setCurrentItem(0, false);
        home.findViewById(R.id.artwork_view).performClick();
        Intent news = nextStarted();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        // The artwork opens the news screen on tab 0, and the news text opens it on tab 1.
        assertEquals(0, news.getIntExtra("tab", -1));
        home.findViewById(R.id.newsContentTextView).performClick();
        assertEquals(1, nextStarted().getIntExtra("tab", -1));
    }

    @Test
    public void dashboardTakesUndatedOrNoLatestNewsAndAnswersAfterLeaving() throws Exception {
        Path data = folder.getRoot().toPath();
        Files.createDirectories(data.resolve("json"));
        // Only json/all is copied, so the rest of the data comes from the files written below.
        Files.copy(Path.of(System.getProperty("stubs.data"), "json/all"), data.resolve("json/all"));
        Path news = Files.createDirectories(data.resolve("webservice_iphone")).resolve("news.json");
        // A news item whose date is empty: its text shows and the date view stays empty.
        Files.writeString(news, "{\"last_news\": [{\"contenu\": \"Sans date\", \"url\": \"\", \"date\": \"\"}]}");
        WebStandIn server = WebStandIn.start(0, data.toFile());
        useProxyPort(server.getPort());
        // Pausing and resuming the same activity makes it fetch from the new server, with no new
        // activity.
        controller.pause().resume();
        View root = home.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.newsContentTextView).equals("Sans date"));
        assertEquals("", text(root, R.id.newsDateTextView));

        Files.writeString(news, "{\"last_news\": []}");
        // Clearing the log makes settle wait for the GETs of this resume, not the ones already
        // made.
        server.requests.clear();
        controller.pause().resume();
        settle(server, "/webservice_iphone/news.json", "/json");
        server.stop();

        // Home is opened again behind the slow server and destroyed before the three listed
        // answers arrive; the test passes if handling them afterwards throws nothing.
        leaveBeforeAnswers(HomeActivity.class, new Intent(app(), HomeActivity.class),
                "/webservice_iphone/exhibitions.json", "/json", "/webservice_iphone/news.json");
    }

    @Test
    public void infosListStartsNavigation() {
        MyApp.homeTabsFragment.selectTab(1);
        WebView web = home.findViewById(R.id.info_fragment).findViewById(R.id.webview);
        assertEquals("file:///android_asset/fr/GPGrandPalaisAccessList.html", shadowOf(web).getLastLoadedUrl());
        // The lat and lon parameters become the navigation query lat,lon, so 48.866098 and
        // 2.312450 give q=48.866098,2.312450.
        tap(web, "gp://letsGo?lat=48.866098&lon=2.312450");
        assertEquals("google.navigation:q=48.866098,2.312450", nextStarted().getDataString());
    }

    private static int markers() {
        int markers = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            // Every log entry other than clear adds one marker, and clear starts again from 0; the
            // entries clear, a, b, clear, c count 1.
            markers = item.msg.equals("clear") ? 0 : markers + 1;
        }
        return markers;
    }

    private ListView openFilters() {
        bar.findViewById(R.id.action_bar_button_3).performClick();
        // Idling commits the dialog's fragment transaction, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        FiltersFragment filters = (FiltersFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        return (ListView) filters.getView().findViewById(android.R.id.list);
    }

    private static void toggle(ListView list, int row, int button) {
        // The checkbox is clicked on a fresh row view; the choice reaches the dialog through that
        // click.
        list.getAdapter().getView(row, null, list).findViewById(android.R.id.checkbox).performClick();
        ((View) list.getParent()).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accessMapDrawsTheFilteredCategories() {
        View infos = MyApp.homeTabsFragment.selectTab(1);
        ((TabHost) infos.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals(View.VISIBLE, bar.findViewById(R.id.action_bar_button_3).getVisibility());
        // 2 gates from the web service and 7 points from the asset
        waitFor(() -> markers() == 9);

        ListView list = openFilters();
        // Five filter categories for the nine markers.
        assertEquals(5, list.getAdapter().getCount());
        // Unchecking row 0 and confirming removes the two gates, 9 - 2 = 7.
        toggle(list, 0, R.id.positive);
        assertEquals(7, markers());
        // Negative cancels the change to row 1, so the count stays 7.
        toggle(openFilters(), 1, R.id.negative);
        assertEquals(7, markers());

        // The open dialog outlives a rotation with its unconfirmed choice.
        list = openFilters();
        list.getAdapter().getView(2, null, list).findViewById(android.R.id.checkbox).performClick();
        // recreate destroys the activity and builds a new one, so home, the fragment and the list
        // are all looked up again.
        home = controller.recreate().get();
        FiltersFragment filters = (FiltersFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        list = filters.getView().findViewById(android.R.id.list);
        // The unchecked row 2 survives the rotation while the dialog was still open.
        assertFalse(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(android.R.id.checkbox)).isChecked());
        filters.getView().findViewById(R.id.positive).performClick();
        // no gate and no bus: 2 metro, 1 RER, 1 Velib, 1 parking, 1 disabled
        waitFor(() -> markers() == 6);

        MyApp.homeTabsFragment.selectTab(0);
        // Back on tab 0, the map is hidden and so is the filters button.
        assertEquals(View.GONE, home.findViewById(R.id.action_bar_button_3).getVisibility());
    }

    @Test
    public void boxOfficeListsExhibitionsAndOpensTheirTickets() {
        ListView list = MyApp.homeTabsFragment.selectTab(2).findViewById(R.id.listView);
        // Two exhibitions, one with a date range and one on a single day.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View range = list.getAdapter().getView(0, null, list);
        assertEquals("Paysages de lumière", text(range, R.id.titleTextView));
        assertEquals("Galeries nationales, Porte A", text(range, R.id.descriptionTextView));
        assertEquals("01.10.26 - 31.01.30", text(range, R.id.datesTextView));
        View oneDay = list.getAdapter().getView(1, null, list);
        assertEquals("Nef", text(oneDay, R.id.descriptionTextView));
        assertEquals("20.06.30", text(oneDay, R.id.datesTextView));
        // Passes once the thumbnail is a bitmap not created from a resource, which
        // getCreatedFromResId reports as -1, so a placeholder does not count.
        waitFor(() -> ((ImageView) range.findViewById(R.id.thumbnailImageView)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(((ImageView) range.findViewById(R.id.thumbnailImageView)).getDrawable()).getCreatedFromResId() == -1);

        // Clicking a row opens the exhibition's ticket URL.
        shadowOf(list).performItemClick(0);
        assertEquals("http://tickets.museum.example/expo12", nextStarted().getDataString());
    }
}
