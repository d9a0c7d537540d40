/*
 * News screen with two bottom tabs, the daily artwork and the news briefs, each showing a fragment
 * that already sits in the layout. onCreate sets the layout, hides every action bar slot but back,
 * builds the tabs and selects the one named by the intent's tab extra. selectTab is public so
 * other code can switch tabs and get the view now shown.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;

public class NewsActivity extends FragmentActivity {
    private View mActionBar;
    private TabHost mTabHost;

    /**
     * Tab tags: TabHost identifies tabs by these, while the visible labels come from string
     * resources.
     */
    private static final String TAB_ARTWORKS = "Artworks-Tab";
    private static final String TAB_BRIEFS = "Briefs-Tab";

    /* Lifecycle */

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
        setupView();
    }

    private void setupView() {
        setupActionBar();
        setupTabs();
        // A missing extra means tab 0, the artworks tab; 1 selects the briefs tab, following the
        // order of addTab in setupTabs.
        selectTab(getIntent().getIntExtra("tab", 0));
    }

    /* Action bar */

    private void setupActionBar() {
        mActionBar = findViewById(R.id.action_bar);
        setupActionBarBackButton();
        MyApp.showActionBarButton(mActionBar, 1, false);
        MyApp.showActionBarButton(mActionBar, 2, false);
        MyApp.showActionBarButton(mActionBar, 3, false);

    }

    private void setupActionBarBackButton() {
        final View.OnClickListener backOnClickListener = new View.OnClickListener() {

            public void onClick(final View v) {
                onBackPressed();
            }
        };
        mActionBar.findViewById(R.id.action_bar_back_button).setVisibility(View.VISIBLE);
        mActionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(backOnClickListener);
        mActionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(backOnClickListener);
    }

    /* TabViews */

    private void setupTabs() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before addTab, since the TabHost is found by id rather than provided by
        // a TabActivity.
        mTabHost.setup();
        mTabHost.addTab(newTab(TAB_ARTWORKS, getString(R.string.daily_work), R.id.artworks_fragment));
        mTabHost.addTab(newTab(TAB_BRIEFS, getString(R.string.news_briefs_tab), R.id.news_fragment));
    }

    private TabHost.TabSpec newTab(final String tabSpec, final String name, final int tabContentId) {
        final ViewGroup tabs = (ViewGroup) findViewById(android.R.id.tabs);
        // The tabs container is passed only for layout parameters; false keeps the inflater from
        // attaching the view, because the TabHost adds the indicator itself.
        final View indicator = getLayoutInflater().inflate(R.layout.tab_bottom, tabs, false);
        ((TextView) indicator.findViewById(R.id.text)).setText(name);
        final TabHost.TabSpec tab = mTabHost.newTabSpec(tabSpec);
        tab.setIndicator(indicator);
        // The content is an existing view id, so switching tabs only shows or hides views already
        // in the layout.
        tab.setContent(tabContentId);
        return tab;
    }

    /* Select tab */

    public View selectTab(final int tabId) {
        mTabHost.setCurrentTab(tabId);
        // Returns the content view of the tab now shown, for example the news fragment container
        // for index 1.
        return mTabHost.getCurrentView();
    }

}
