/*
 * Builds two nested TabHosts from one layout: an outer host with three tabs, the second of which
 * holds an inner host with two tabs. One listener watches both hosts and shows the action bar's
 * third button only while the outer tab 1 and the inner tab 1 are both selected. Once its view
 * exists the fragment stores itself in MyApp.homeTabsFragment, so other screens can call selectTab
 * to switch the outer tab and get its content view.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;

/**
 * Bottom tabs of the home screen: Programme, Infos (with its own list and map tabs) and
 * Billetterie. The filters button of the action bar shows only with the map.
 */
public class HomeTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    private TabHost mInfosTabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.home_tabs_fragment, container, false);
        mTabHost = (TabHost) view.findViewById(R.id.home_tabhost);
        // setup must come before addTab on a TabHost found by id, or adding a tab fails because
        // the host has not yet located its widget and content frame.
        mTabHost.setup();
        mTabHost.addTab(newTab(inflater, mTabHost, "Programme-Tab", R.string.tab_programme, R.id.programme_fragment));
        // The Infos tab's content is the inner TabHost itself, so selecting tab 1 shows the second
        // host with its own tab bar.
        mTabHost.addTab(newTab(inflater, mTabHost, "Infos-Tab", R.string.tab_infos, android.R.id.tabhost));
        mTabHost.addTab(newTab(inflater, mTabHost, "Billetterie-Tab", R.string.tab_billetterie, R.id.billetterie_fragment));
        mTabHost.setOnTabChangedListener(this);

        mInfosTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        mInfosTabHost.setup();
        mInfosTabHost.addTab(newTab(inflater, mInfosTabHost, "Info-Tab", R.string.tab_access_list, R.id.info_fragment));
        mInfosTabHost.addTab(newTab(inflater, mInfosTabHost, "Access-Tab", R.string.tab_access_map, R.id.access_fragment));
        mInfosTabHost.setOnTabChangedListener(this);

        // Set only after both hosts are ready, so a caller of selectTab never sees half-built
        // tabs.
        MyApp.homeTabsFragment = this;
        return view;
    }

    private TabHost.TabSpec newTab(LayoutInflater inflater, TabHost tabHost, String tabSpec,
            int nameId, int tabContentId) {
        // Inflated against the tab widget for layout parameters but not attached; the TabHost adds
        // the indicator itself.
        View indicator = inflater.inflate(R.layout.tab_bottom, tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.text)).setText(nameId);
        return tabHost.newTabSpec(tabSpec).setIndicator(indicator).setContent(tabContentId);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Index 1 is Infos in the outer host and the map in the inner one; with Infos showing the
        // list, or the map tab chosen while Programme shows, the button stays hidden.
        boolean mapShows = mTabHost.getCurrentTab() == 1 && mInfosTabHost.getCurrentTab() == 1;
        // Button number 3 is the filters button of MyApp's 1-based action bar numbering.
        MyApp.showActionBarButton(getActivity().findViewById(R.id.action_bar), 3, mapShows);
    }

    public View selectTab(int tabId) {
        // Indices are 0 Programme, 1 Infos and 2 Billetterie; an index outside 0 to 2 is ignored
        // by TabHost and the current view is returned unchanged.
        mTabHost.setCurrentTab(tabId);
        return mTabHost.getCurrentView();
    }
}
