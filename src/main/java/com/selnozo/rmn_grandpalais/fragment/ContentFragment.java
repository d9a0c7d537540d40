/*
 * A fragment with no view or state of its own; its only override just calls the superclass.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ContentFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
