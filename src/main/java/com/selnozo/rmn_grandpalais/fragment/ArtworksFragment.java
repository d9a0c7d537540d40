/*
 * Lists artworks fetched from a JSON feed, one cell each with a date header, the image and its
 * credits. Every resume attaches the adapter, rebuilds the date format, sets the divider height,
 * shows a progress dialog and requests the feed again. The response handler swaps in the new list
 * and notifies the adapter, which reads the shared artworks field for each row.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.Artwork;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class ArtworksFragment extends ListFragment {

	/**
	 * The field is static and rebuilt from a localized pattern on every resume; getView needs it
	 * set before any cell is drawn, and onResume does that before the request goes out.
	 */
	private static DateFormat headerFormat;
	private ArtworksAdapter artworksAdapter;
	/**
	 * The list is empty until the feed responds, so the list view shows no rows at first.
	 */
	private List<Artwork> artworks = Collections.emptyList();

	public ArtworksFragment() {
		super();
		// The adapter is created once, in the constructor, so every resume attaches the same
		// instance.
		artworksAdapter = new ArtworksAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_view, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		setListAdapter(artworksAdapter);
		setHeaderFormat();
		setListDividerHeight();
		MyApp.showProgressDialog(getActivity());
		getArtworks();
	}

	private void getArtworks() {
		TypeReference<List<Artwork>> typeReference = new TypeReference<List<Artwork>>(){};
		ArtworksResponseHandler responseHandler = new ArtworksResponseHandler(typeReference);
		RMNRestClient.get(getActivity(), "http://feed.artwork-source.example/json/all", responseHandler);
	}

	private void setHeaderFormat() {
		String format = getActivity().getString(R.string.date_dayname_day_month_year_format);
		// Uses the default locale, so day and month names follow the device language.
		headerFormat = new SimpleDateFormat(format, Locale.getDefault());
	}

	private void setListDividerHeight() {
		// Converts 10 dp to pixels for this screen's density; for example, a density of 2.0 gives
		// 20 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		getListView().setDividerHeight(px);
	}

	private class ArtworksAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return artworks.size();
		}

		@Override
		public Artwork getItem(int position) {
			return artworks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are; every field below is rewritten, so nothing
			// from the previous row remains visible.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.artworks_cell, null);
			}

			Artwork artwork = getItem(position);
			String dateString;
			// Artworks dated today get the localized "today" label; all others are formatted with
			// headerFormat and then uppercased in the default locale.
			if (DateUtils.isToday(artwork.getDate().getTime())) {
				dateString = getString(R.string.today);
			} else {
				dateString = headerFormat.format(artwork.getDate()).toUpperCase(Locale.getDefault());
			}

			TextView headerTextView = (TextView) convertView.findViewById(R.id.headerTextView);
			headerTextView.setText(dateString);

			FetchableImageView artworkImageView = (FetchableImageView) convertView.findViewById(R.id.artworkImageView);
			artworkImageView.setImage(artwork.getUrl());

			TextView creditsTextView = (TextView) convertView.findViewById(R.id.creditsTextView);
			creditsTextView.setText(artwork.getCredits());

			return convertView;
		}

	}

	private class ArtworksResponseHandler extends JacksonHttpResponseHandler<List<Artwork>> {
		public ArtworksResponseHandler(TypeReference<List<Artwork>> typeReference) {
            super(typeReference);
        }

		@Override
		public void onSuccess(int statusCode, Header[] headers, List<Artwork> response) {
			// Replaces the list as a whole, then notifies the adapter so the ListView asks again
			// for getCount and getView.
			artworks = response;
			artworksAdapter.notifyDataSetChanged();
			MyApp.hideProgressDialog();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			MyApp.hideProgressDialog();
			// The alert only appears while the fragment is visible.
			if (isVisible()) {
				MyApp.showAlert(getActivity(), R.string.erreur, R.string.pas_de_suite_message);
			}
		}
	}

}
