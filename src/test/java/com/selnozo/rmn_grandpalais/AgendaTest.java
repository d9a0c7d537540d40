/*
 * Drives the agenda screen against data from the shared WebStandIn: grouping of events under day
 * headers, refetching from a date picked in the dialog, filtering by exhibition, the event page
 * with its share intent, and the error alert when the server has no answer. Rows are compared as
 * strings built by rows, so one assertion checks headers, order and times together. Day headers
 * are computed relative to the current date, so expected text shifts with the clock like the
 * app's.
 */
package com.selnozo.rmn_grandpalais;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.activity.AgendaActivity;
import com.selnozo.rmn_grandpalais.activity.EventActivity;
import com.selnozo.rmn_grandpalais.fragment.DatePickerDialogFragment;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.stubs.WebStandIn;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgendaTest extends AppHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AgendaActivity open(Intent intent) {
        // setup drives create, start, resume and the first layout, so the list exists when
        // findViewById runs.
        return Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
    }

    private static ListView loadedList(AgendaActivity agenda, int rows) {
        ListView list = agenda.findViewById(R.id.listView);
        // Waits for an exact count: a list still holding an earlier, longer result does not pass
        // for a shorter expected one.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** The text of each row, headers and event titles, then the time when it shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null asks the adapter for a fresh row view, so the text reflects the data
            // rather than a recycled row.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.sectionTitleTextView);
            if (header != null) {
                rows.add(header.getText().toString());
            } else {
                TextView time = row.findViewById(R.id.timeTextView);
                rows.add(((TextView) row.findViewById(R.id.titleTextView)).getText() + " "
                        + ((TextView) row.findViewById(R.id.typeTextView)).getText()
                        + (time.getVisibility() == View.VISIBLE ? " " + time.getText() : ""));
            }
        }
        return rows;
    }

    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        // Formatted and uppercased in the default locale, the same locale the app's headers are
        // compared against.
        return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(day.getTime()).toUpperCase(Locale.getDefault());
    }

    @Test
    public void agendaGroupsEventsByDayAndRefetchesFromAChosenDate() {
        AgendaActivity agenda = open(new Intent(app(), AgendaActivity.class));
        // Eight rows are four day headers, each followed by one event.
        ListView list = loadedList(agenda, 8);
        assertEquals(List.of(app().getString(R.string.today), "Visite de Paysages de lumière Visite guidée 23:59",
                day(1), "Atelier de dessin Atelier",
                day(2), "Concert sous la verrière Concert 20:30",
                day(9), "Conférence inaugurale Conférence 18:00"), rows(list));
        // Position 1 is the first event, just below the Today header.
        ImageView thumbnail = list.getAdapter().getView(1, null, list).findViewById(R.id.thumbnailImageView);
        // Passes once the row's image no longer comes from the placeholder resource, meaning the
        // downloaded thumbnail was set.
        waitFor(() -> shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.agenda_row_image_placeholder);

        agenda.findViewById(R.id.action_bar_button_1).performClick();
        // Idling runs the pending fragment transaction, so the picker is findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialogFragment picker = (DatePickerDialogFragment)
                agenda.getSupportFragmentManager().findFragmentByTag("frag_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        // Calendar months are 0-based, the same numbering DatePickerDialog takes, so no conversion
        // is needed.
        dialog.updateDate(inTwoDays.get(Calendar.YEAR), inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Choosing two days ahead keeps only the events from that day on: two headers and two
        // events, four rows.
        assertEquals(List.of(day(2), "Concert sous la verrière Concert 20:30",
                day(9), "Conférence inaugurale Conférence 18:00"), rows(loadedList(agenda, 4)));

        // The list view is the same one loadedList returned before the refetch; row 1 is now the
        // first event of the new result.
        shadowOf(list).performItemClick(1);
        Intent event = nextStarted();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
    }

    @Test
    public void agendaOfAnExhibitionListsOnlyItsEvents() {
        Intent intent = new Intent(app(), AgendaActivity.class).putExtra("exhibitionId", "12");
        // Exhibition 12 leaves two day groups; rows 1 and 3 are the events under headers 0 and 2.
        List<String> rows = rows(loadedList(open(intent), 4));
        assertTrue(rows.get(1).startsWith("Visite de Paysages de lumière"));
        assertTrue(rows.get(3).startsWith("Conférence inaugurale"));
    }

    private static Intent firstEvent() {
        // The event intent is taken from a real click, so it carries exactly the extras the agenda
        // puts in it.
        ListView list = loadedList(open(new Intent(app(), AgendaActivity.class)), 8);
        shadowOf(list).performItemClick(1);
        return nextStarted();
    }

    @Test
    public void eventPageRendersTheDetailAndShares() {
        EventActivity page = Robolectric.buildActivity(EventActivity.class, firstEvent()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        waitFor(() -> html(web).contains("Rendez-vous porte A"));
        assertTrue(html(web).contains("Avec une conférencière"));
        assertTrue(html(web).contains("1h30min"));
        // Passes once the background no longer holds the app_background resource, meaning the
        // event's own image was set.
        waitFor(() -> shadowOf(((ImageView) page.findViewById(R.id.background)).getDrawable()).getCreatedFromResId() != R.drawable.app_background);

        page.findViewById(R.id.action_bar_button_1).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Avec une conférencière : Visite de Paysages de lumière, le "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.museum.example/agenda/e1"));
    }

    private static void assertFailureAlert(Class<? extends Activity> screen, Intent intent) {
        // Clearing the latest dialog stops an alert from an earlier screen from passing the check
        // for this one.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(screen, intent).setup();
        assertAlert(R.string.pas_de_suite_message);
    }

    @Test
    public void serverFailuresShowTheErrorAlert() throws Exception {
        // The event intent is made first, while the normal server still answers the agenda.
        Intent event = firstEvent();
        // Rooted at an empty folder, so this server has no data for any path the screens request.
        WebStandIn empty = WebStandIn.start(0, folder.getRoot());
        useProxyPort(empty.getPort());
        assertFailureAlert(AgendaActivity.class, new Intent(app(), AgendaActivity.class));
        assertFailureAlert(EventActivity.class, event);
        // Stopped only after both screens have shown their alert; the next test's Before restores
        // the shared server's port.
        empty.stop();
    }
}
