/*
 * Shows a map of access points, with one marker icon per kind, and shows a kind only while its key
 * is in filters. Gate entries come from a web request started in onCreateView. Bus, RER, metro,
 * velib, parking and disabled points are parsed from a bundled JSON asset on each resume. Both
 * paths end in reloadPins, which clears the map and redraws every marker from the current lists.
 * FiltersFragment edits a copy of filters, writes it back here and calls reloadPins when it
 * detaches.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.AccessPoint;
import com.selnozo.rmngrandpalais.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AccessFragment extends Fragment {

	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;

	/**
	 * These start as empty lists so that reloadPins can iterate them before any data has arrived;
	 * each is later replaced by a whole new list, never modified in place.
	 */
	private List<AccessPoint> mGates = Collections.emptyList();
	private List<AccessPoint> mBusPoints = Collections.emptyList();
	private List<AccessPoint> mDisabledPoints = Collections.emptyList();
	private List<AccessPoint> mMetroPoints = Collections.emptyList();
	private List<AccessPoint> mParkingPoints = Collections.emptyList();
	private List<AccessPoint> mRERPoints = Collections.emptyList();
	private List<AccessPoint> mVelibPoints = Collections.emptyList();
	/**
	 * Keys of the kinds to display; addPoints only tests membership with contains, so order does
	 * not matter. FiltersFragment can replace this list outright, so other code should not hold a
	 * reference to it.
	 */
	protected List<String> filters = new ArrayList<String>(5);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.acces_fragment, null);

		// All kinds start enabled; the "train" key covers both the metro and the RER points in
		// reloadPins.
		filters.add("gate");
		filters.add("bus");
		filters.add("disabled");
		filters.add("train");
		filters.add("velib");
		filters.add("parking");

        // The GoogleMap of this new map fragment is not read here; onResume fetches it, so no pins
        // can be drawn before the first resume.
        mMapFragment = SupportMapFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.mapview, mMapFragment).commit();

		// The progress dialog stays up until AccessResponseHandler hides it, in either its success
		// or its failure callback.
		MyApp.showProgressDialog(getActivity());
		RMNRestClient.get(getActivity(), "http://www.exhibition-hall.example/webservice_iphone/accesses.json", new AccessResponseHandler(new TypeReference<List<AccessPoint>>(){}));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Action bar button 3 opens the filter dialog; the listener is set again on every resume.
		MyApp.setActionBarButtonListener(getActivity().findViewById(R.id.action_bar), 3, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();
			}
		});

		// The map is only set up when Play services are available and the map fragment has its map.
		// Otherwise mMap stays null until a later resume, and reloadPins draws nothing.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

		if (resultCode == ConnectionResult.SUCCESS) {
			MapsInitializer.initialize(getActivity());
			mMap = mMapFragment.getMap();
			if (mMap != null) {
				// Two separate camera moves: the first centres on a fixed coordinate, and the
				// second sets zoom level 17 without changing that centre.
				mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.866098, 2.312450)));
				mMap.moveCamera(CameraUpdateFactory.zoomTo(17));
			}
		} else {
			// When Play services are missing, the platform's error dialog is shown with request
			// code 0, if it can provide one.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0);
			if (dialog != null) {
				dialog.show();
			}
		}

		// The asset is parsed again on every resume into a map keyed by kind. Gates are not read
		// from it. On an IOException the previous lists are kept and only the stack trace is
		// printed.
		try {
			InputStream is = getActivity().getAssets().open("GPAccesses.json");
			ObjectMapper mapper = new ObjectMapper();
			Map<String, List<AccessPoint>> points = mapper.readValue(is, new TypeReference<Map<String,List<AccessPoint>>>() { });
			mBusPoints = points.get("bus");
			mRERPoints = points.get("rer");
			mVelibPoints = points.get("velib");
			mParkingPoints = points.get("parking");
			mMetroPoints= points.get("metro");
			mDisabledPoints = points.get("disabled");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs whether or not parsing succeeded, so the map shows whatever lists are current.
		reloadPins();
	}

	/**
	 * Opens FiltersFragment with a copy of filters and with this fragment as its target, so that
	 * it can write the choice back and trigger a redraw.
	 */
	public void showDialog() {
	    // DialogFragment.show() will take care of adding the fragment
	    // in a transaction.
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
        FiltersFragment newFragment = FiltersFragment.create(this);
        newFragment.show(ft, "dialog");
	}

	/**
	 * Receives the gate list that Jackson decodes from the accesses web service.
	 */
	private class AccessResponseHandler extends JacksonHttpResponseHandler<List<AccessPoint>> {
		public AccessResponseHandler(TypeReference<List<AccessPoint>> typeReference) {
            super(typeReference);
        }
        @Override
		public void onSuccess(int statusCode, Header[] headers, List<AccessPoint> response) {
			MyApp.hideProgressDialog();
				// The gate list is replaced and every kind is redrawn, so local points loaded on
				// resume stay on the map alongside the gates.
				mGates = response;
				reloadPins();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			MyApp.hideProgressDialog();
			// The alert only appears while the fragment is visible; after leaving the screen, a
			// failure only hides the dialog.
			if (isVisible()) {
				MyApp.showAlert(getActivity(), R.string.erreur, R.string.pas_de_suite_message);
			}
		}
	}

	/**
	 * When filterKey is enabled, adds one marker per point, all sharing one icon built from
	 * drawableId. Title and snippet are only set when the text is non-empty and not the literal
	 * string "null". Needs a non-null mMap, which reloadPins checks before calling it.
	 */
	private void addPoints(String filterKey, List<AccessPoint> accessPoints, int drawableId) {
		if (filters.contains(filterKey)) {
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(drawableId);
	        for (AccessPoint point : accessPoints) {
	            MarkerOptions options = new MarkerOptions();
                options.position(point.getCoords());
                if (point.getName() != null && point.getName().length() > 0 && !point.getName().equals("null")) {
                    options.title(point.getName());
                }
                if (point.getExhibition() != null && point.getExhibition().length() > 0 && !point.getExhibition().equals("null")) {
                    options.snippet(point.getExhibition());
                }
                options.icon(icon);
                // Anchors the icon at a quarter of its width from the left and at its bottom edge,
                // so that point of the image sits on the coordinate.
                options.anchor(0.25f, 1.0f);
                mMap.addMarker(options);
	        }

		}
	}

	/**
	 * Does nothing until onResume has obtained the map. Because it clears first, calling it again
	 * after a filter change removes the markers of kinds that were switched off.
	 */
	public void reloadPins() {
		if (mMap != null) {
			mMap.clear();
			addPoints("gate", mGates, R.drawable.access_map_annotation_entry);
			addPoints("train", mMetroPoints, R.drawable.access_map_annotation_metro);
			addPoints("train", mRERPoints, R.drawable.access_map_annotation_rer);
			addPoints("bus", mBusPoints, R.drawable.access_map_annotation_bus);
			addPoints("velib", mVelibPoints, R.drawable.access_map_annotation_velib);
			addPoints("parking", mParkingPoints, R.drawable.access_map_annotation_parking);
			addPoints("disabled", mDisabledPoints, R.drawable.access_map_annotation_disabled);
		}
	}
}
