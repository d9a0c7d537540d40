/*
 * Dialog that lets the user choose which access kinds AccessFragment shows. It works on a copy of
 * the filters list taken in create, and the row checkboxes toggle keys in that copy. The positive
 * button hands the copy to AccessFragment, and the negative button drops it. On detach it asks
 * AccessFragment to redraw its pins either way. The copy is kept in the saved state so that it
 * survives recreation.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.rmngrandpalais.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FiltersFragment extends DialogFragment {

    /**
     * The five rows offered, in display order; the switch in getView maps the same positions to
     * labels, so the two must change together. "disabled" is not offered, so whatever state that
     * key has in the copy passes through unchanged.
     */
    private static final List<String> allFilters = Arrays.asList("gate", "train", "bus", "velib", "parking");
    private FiltersAdapter mFiltersAdapter = new FiltersAdapter();
    private AccessFragment mAccessFragment;
    private List<String> mFilters;
    
    /**
     * The filters are copied so that cancelling leaves AccessFragment's list untouched. The
     * AccessFragment is the target fragment, so that a dialog made again by the system finds it.
     */
    public static FiltersFragment create(AccessFragment accessFragment) {
        FiltersFragment f = new FiltersFragment();
        f.setTargetFragment(accessFragment, 0);
        f.mFilters = new ArrayList<String>(accessFragment.filters);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the AccessFragment back from the target fragment, so a dialog recreated through
        // the default constructor also has it.
        mAccessFragment = (AccessFragment) getTargetFragment();
        if (savedInstanceState != null) {
            // After recreation, the saved copy takes the place of mFilters, which create never set
            // on the new instance.
            mFilters = savedInstanceState.getStringArrayList("filters");
        }
        
        // No title bar; the layout supplies the whole dialog content.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filters_fragment, container, false);
        
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mFiltersAdapter);
        listView.setOnItemClickListener(mFiltersAdapter);
        
        
        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Hands over this list itself, not a copy; the pins are redrawn in onDetach after
                // the dismiss.
                mAccessFragment.filters = mFilters;
                getDialog().dismiss();
            }
        });
        
        view.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cancel dismisses without writing anything back, so AccessFragment keeps its own
                // list; onDetach still redraws with that list.
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a fresh ArrayList, because putStringArrayList takes that type.
        outState.putStringArrayList("filters", new ArrayList<String>(mFilters));
    }

    @Override
    public void onDetach() {
        // Runs after either button and after any other dismissal, so the map always matches
        // AccessFragment's filters once the dialog is gone.
        mAccessFragment.reloadPins();
        super.onDetach();
    }

    private class FiltersAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return allFilters.size();
        }

        @Override
        public String getItem(int position) {
            return allFilters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.filter_row, null);
            }
            // Maps each position to a label in the order of allFilters; for example, position 2 is
            // bus.
            int stringId = -1;
            switch (position) {
                case 0:
                    stringId = R.string.gate;
                    break;
                case 1:
                    stringId = R.string.train;
                    break;
                case 2:
                    stringId = R.string.bus;
                    break;
                case 3:
                    stringId = R.string.velib;
                    break;
                case 4:
                    stringId = R.string.parking;
                    break;
            }
            String text = getString(stringId);
            
            ((TextView) convertView.findViewById(R.id.text)).setText(text.toUpperCase(Locale.getDefault()));
            
            CheckBox checkBox = ((CheckBox) convertView.findViewById(android.R.id.checkbox));
            // Detach the listener so that restoring the checked state does not toggle the filter
            checkBox.setOnCheckedChangeListener(null);
            // The box is checked when the copy holds this row's key.
            checkBox.setChecked(mFilters.contains(getItem(position)));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String filter = getItem(position);
                    if (mFilters.contains(filter)) {
                        mFilters.remove(filter);
                    } else {
                        mFilters.add(filter);
                    }
                }
            });
            
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((CheckBox) view.findViewById(android.R.id.checkbox)).performClick();
        }
        
    }

}
