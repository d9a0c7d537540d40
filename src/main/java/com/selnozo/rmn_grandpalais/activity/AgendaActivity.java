/*
 * Lists agenda events from the web service, grouped by day under header rows, and opens
 * EventActivity for a tapped event. fetchAgenda sends a request built from mCurrentCalendar, plus
 * an optional exhibition filter taken from the intent. AgendaResponseHandler groups and sorts the
 * response and swaps the adapter's mixed list of day strings and events. The search button opens a
 * date picker; onDateSet moves mCurrentCalendar to midnight of the chosen day and fetches again.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.fragment.DatePickerDialogFragment;
import com.selnozo.rmn_grandpalais.model.AgendaEvent;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class AgendaActivity extends FragmentActivity
    implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {

  private ListView                mListView;
  /**
   * Starts at the current instant, so the first request begins at "now", not at midnight;
   * onDateSet later replaces it with a midnight value.
   */
  private Calendar                mCurrentCalendar = Calendar.getInstance();
  private AgendaAdapter           mAdapter         = new AgendaAdapter();
  /**
   * One list per day, in day order, each sorted by time; it is rebuilt on every successful
   * response.
   */
  private List<List<AgendaEvent>> mEvents          = new LinkedList<List<AgendaEvent>>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.agenda_activity);

    View actionBar = findViewById(R.id.action_bar);
    MyApp.setActionBarButtonImage(actionBar, 1, R.drawable.action_bar_agenda_search);
    MyApp.showActionBarButton(actionBar, 1, true);
    View.OnClickListener searchOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any picker already shown under the same tag is removed first, so only one is ever shown,
        // and the back-stack entry lets back dismiss it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("frag_date_picker");
        if (prev != null) {
          ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        int year = mCurrentCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention that onDateSet receives and passes
        // back to Calendar.set.
        int month = mCurrentCalendar.get(Calendar.MONTH);
        int day = mCurrentCalendar.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        args.putInt("Year", year);
        args.putInt("Month", month);
        args.putInt("Day", day);
        DialogFragment newFragment = new DatePickerDialogFragment();
        newFragment.setArguments(args);
        newFragment.show(ft, "frag_date_picker");
      }
    };
    MyApp.setActionBarButtonListener(actionBar, 1, searchOnClickListener);
    MyApp.showActionBarButton(actionBar, 2, false);
    MyApp.showActionBarButton(actionBar, 3, false);
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    };
    actionBar.findViewById(R.id.action_bar_back_button).setVisibility(View.VISIBLE);
    actionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(backOnClickListener);
    actionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(backOnClickListener);

    mListView = (ListView) findViewById(R.id.listView);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    mListView.setEmptyView(findViewById(android.R.id.empty));

    fetchAgenda();
  }

  private void fetchAgenda() {
    // Hiding any open dialog first keeps a second fetch, such as one after a new date is picked,
    // from stacking progress dialogs.
    MyApp.hideProgressDialog();
    mEvents.clear();
    mAdapter.notifyDataSetChanged();
    MyApp.showProgressDialog(this);

    String url = "http://www.gallery-portal.example/webservice_iphone/diary.json?start_date="
        + mCurrentCalendar.getTime().getTime() / 1000L;
    // When launched for one exhibition, the extra narrows the agenda to that event id.
    if (getIntent().hasExtra("exhibitionId")) {
      url += "&event_id=" + getIntent().getStringExtra("exhibitionId");
    }
    RMNRestClient.get(this,
        url, new AgendaResponseHandler(new TypeReference<List<AgendaEvent>>() {
        }));
  }

  private class AgendaAdapter extends BaseAdapter {
    /**
     * Mixed rows: a String is a day header holding the day key, and an AgendaEvent is an event
     * row. AgendaResponseHandler replaces the whole list, never appending to it.
     */
    private List<Object> mAdapterEvents = new LinkedList<Object>();

    public AgendaAdapter() {

    }

    @Override
    public int getCount() {
      return mAdapterEvents.size();
    }

    public boolean isEmpty() {
      return getCount() == 0;
    }

    @Override
    public Object getItem(int position) {
      return mAdapterEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Positions double as ids; they stay stable only until the list is swapped.
      return position;
    }

    @Override
    public int getItemViewType(int position) {
      return getItem(position) instanceof String ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
      // Two view types make ListView recycle a header row only into a header and an event row only
      // into an event, so the convertView reuse in getView is sound.
      return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (getItemViewType(position) == 0) {
        String day = (String) getItem(position);
        if (convertView == null) {
          convertView = getLayoutInflater().inflate(R.layout.agenda_section_header_row, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.sectionTitleTextView);

        // The day key is read as yyyy-MM-dd: when it equals today's formatted date the header
        // shows the "today" string; otherwise it is reformatted as day, full month name and year
        // in upper case.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (day.equals(dayFormat.format(new Date()))) {
          titleView.setText(getString(R.string.today));
        } else {
          SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
          try {
            titleView.setText(format.format(dayFormat.parse(day))
                .toUpperCase(Locale.getDefault()));
          } catch (ParseException e) {
            // A key that does not parse is shown exactly as it came.
            titleView.setText(day);
            e.printStackTrace();
          }
        }
      } else {
        AgendaEvent event = (AgendaEvent) getItem(position);
        if (convertView == null) {
          convertView = getLayoutInflater().inflate(R.layout.agenda_event_row, null);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.titleTextView);
        titleView.setText(event.getTitle());

        TextView typeView = (TextView) convertView.findViewById(R.id.typeTextView);
        typeView.setText(event.getType());

        TextView timeView = (TextView) convertView.findViewById(R.id.timeTextView);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeView.setText(format.format(event.getDate()));
        // The time view is set to GONE when its text equals "00:00".
        timeView.setVisibility(timeView.getText().equals("00:00") ? View.GONE :
            View.VISIBLE);

        FetchableImageView imageView =
            (FetchableImageView) convertView.findViewById(R.id.thumbnailImageView);
        // The placeholder drawable is what the row shows until the thumbnail URL has been fetched.
        imageView.setImage(event.getThumbnailURL(), R.drawable.agenda_row_image_placeholder);
      }

      return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position){
      // Only event rows are enabled, so header rows never reach onItemClick and its cast to
      // AgendaEvent holds.
      return getItemViewType(position) == 1;
    }
  }

  private class AgendaResponseHandler extends JacksonHttpResponseHandler<List<AgendaEvent>> {
    public AgendaResponseHandler(TypeReference<List<AgendaEvent>> type) {
      super(type);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, List<AgendaEvent> events) {
      // Runs before any parsing, so the dialog closes even if the grouping below fails.
      MyApp.hideProgressDialog();

      Map<String, List<AgendaEvent>> groupedEvents = new HashMap<String, List<AgendaEvent>>();
      for (AgendaEvent event : events) {
        // Null entries in the response are skipped; events whose day is null are grouped under a
        // null key, which HashMap allows, and the remove after the loop drops that group.
        if (event != null) {
          String day = event.getDay();
          if (groupedEvents.get(day) == null) {
            groupedEvents.put(day, new LinkedList<AgendaEvent>());
          }
          groupedEvents.get(day).add(event);
        }
      }
      groupedEvents.remove(null);

      List<String> sortedDays = new ArrayList<String>(groupedEvents.keySet());
      // Day keys are sorted as strings; with yyyy-MM-dd keys, as the header code expects, string
      // order is date order.
      Collections.sort(sortedDays);

      mEvents = new LinkedList<List<AgendaEvent>>();
      List<Object> adapterEvents = new ArrayList<Object>();
      for (String day : sortedDays) {
        List<AgendaEvent> evts = groupedEvents.get(day);
        // Within a day, events are ordered by their full date. For example, B on d1 and events A
        // at 10:00 and C at 09:00 on d2 give the rows d1, B, d2, C, A.
        Collections.sort(evts, new Comparator<AgendaEvent>() {
          @Override
          public int compare(AgendaEvent lhs, AgendaEvent rhs) {
            return lhs.getDate().compareTo(rhs.getDate());
          }
        });
        // Every group holds at least one event, so get(0) always exists and supplies the header's
        // day key.
        adapterEvents.add(evts.get(0).getDay());
        adapterEvents.addAll(evts);
        mEvents.add(evts);
      }

      // The new list is swapped in whole, and notifyDataSetChanged makes the ListView redraw from
      // it.
      mAdapter.mAdapterEvents = adapterEvents;
      mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Throwable error, String content) {
      MyApp.hideProgressDialog();
      MyApp.showAlert(AgendaActivity.this, R.string.erreur, R.string.pas_de_suite_message);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    AgendaEvent event = (AgendaEvent) mAdapter.getItem(position);
    Intent intent = new Intent(this, EventActivity.class);
    // EventActivity reads the event back under the "event" key and uses its id to fetch the full
    // details.
    intent.putExtra("event", event);
    startActivity(intent);
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // Starts from now and overwrites year, month and day, so the time fields must be zeroed below.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);

    // We want the date to start at midnight
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    mCurrentCalendar = calendar;
    fetchAgenda();
  }
}
