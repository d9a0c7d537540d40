/*
 * Lists the exhibitions returned by the box office web service and opens the buying URL of a
 * tapped row through an ACTION_VIEW intent. The list view and adapter are built once per view in
 * onCreateView, and every resume fetches the list again. The response handler replaces
 * mExhibitions and notifies the adapter, which reads that field to draw each row.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.Exhibition;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class BilletterieFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Starts empty, with zero capacity, so the adapter reports no rows until the first response
     * arrives.
     */
    private List<Exhibition> mExhibitions = new ArrayList<Exhibition>(0);
    private BaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billetterie_fragment, null);

        mListView = (ListView) view.findViewById(R.id.listView);
        mAdapter = new BilletterieAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // One of the handler's two callbacks hides this dialog, whether the request succeeds or
        // fails.
        MyApp.showProgressDialog(getActivity());
        RMNRestClient.get(getActivity(), "http://www.exhibition-hall.example/webservice_iphone/box_office_exhibition.json", new BilletterieResponseHandler(new TypeReference<List<Exhibition>>(){}));
    }

    private class BilletterieResponseHandler extends JacksonHttpResponseHandler<List<Exhibition>> {
        public BilletterieResponseHandler(TypeReference<List<Exhibition>> typeReference) {
            super(typeReference);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, List<Exhibition> response) {
            MyApp.hideProgressDialog();

            // The whole list is replaced; after notifyDataSetChanged, the rows already on screen
            // are redrawn from the new list.
            mExhibitions = response;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            MyApp.hideProgressDialog();
            // The alert only appears while the fragment is still visible.
            if (isVisible()) {
                MyApp.showAlert(getActivity(), R.string.erreur, R.string.pas_de_suite_message);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's list directly, because no header views are added to
        // this list. The buying URL string is parsed into the intent's data.
        Exhibition exhibition = (Exhibition) mAdapter.getItem(position);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(exhibition.getBuying_url()));
        startActivity(browserIntent);
    }

    private class BilletterieAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mExhibitions.size();
        }

        @Override
        public Exhibition getItem(int position) {
            return mExhibitions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Exhibition exhibition = getItem(position);
            // A recycled row is reused, and all its fields are overwritten below.
            if (convertView == null) { 
                convertView = getActivity().getLayoutInflater().inflate(R.layout.billetterie_row, null);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            titleTextView.setText(exhibition.getTitle());

            TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
            descriptionTextView.setText(exhibition.gateDisplay());

            TextView datesTextView = (TextView) convertView.findViewById(R.id.datesTextView);

            // The dd.MM.yy pattern pads the day and the month to two digits and keeps only the
            // last two digits of the year. A new formatter is created for each row.
            DateFormat format = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());

            // A single-day exhibition shows only its start date; any other shows the start and end
            // dates joined by " - ".
            if (exhibition.isSingle_day()) {
                datesTextView.setText(format.format(exhibition.getStart_date()));
            } else {
                datesTextView.setText(format.format(exhibition.getStart_date()) + " - " + format.format(exhibition.getEnd_date()));
            }

            FetchableImageView thumbnailImageView = (FetchableImageView) convertView.findViewById(R.id.thumbnailImageView);
            // The agenda row placeholder drawable is passed along with the thumbnail URL.
            thumbnailImageView.setImage(exhibition.getThumbnail_url(), R.drawable.agenda_row_image_placeholder);

            return convertView;
        }
    }

}
