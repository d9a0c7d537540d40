/*
 * A dialog fragment that builds a DatePickerDialog from its arguments and reports the chosen date
 * straight to the hosting activity. The activity must implement
 * DatePickerDialog.OnDateSetListener, or the cast throws ClassCastException when the dialog is
 * built. Arguments are required; a missing key reads as 0.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a date picker at the "Year", "Month" and "Day" arguments. The chosen date goes to the
 * activity, which must be a DatePickerDialog.OnDateSetListener.
 */
public class DatePickerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The month argument follows Calendar numbering, 0 for January to 11 for December, as
        // DatePickerDialog expects.
        return new DatePickerDialog(getActivity(),
                (DatePickerDialog.OnDateSetListener) getActivity(),
                args.getInt("Year"), args.getInt("Month"), args.getInt("Day"));
    }
}
