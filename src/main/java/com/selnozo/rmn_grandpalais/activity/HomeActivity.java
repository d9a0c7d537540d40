/*
 * Home screen: loads the home layout and sets up the shared action bar. Slot 1 opens the agenda,
 * slot 2 opens the about screen, and slot 3 gets the filters image but is hidden.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;

public class HomeActivity extends FragmentActivity {

    private View mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // MyApp takes slot numbers 1 to 3, the same three slots the other activities hide.
        mActionBar = findViewById(R.id.action_bar);

        MyApp.setActionBarButtonImage(mActionBar, 1, R.drawable.action_bar_agenda);
        MyApp.setActionBarButtonListener(mActionBar, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AgendaActivity.class);
                startActivity(intent);
            }
        });
        MyApp.setActionBarButtonImage(mActionBar, 2, R.drawable.action_bar_info);
        MyApp.setActionBarButtonListener(mActionBar, 2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
        MyApp.setActionBarButtonImage(mActionBar, 3, R.drawable.action_bar_filters);
        // The image is set even though the button is hidden, so showing slot 3 later needs only a
        // visibility change.
        MyApp.showActionBarButton(mActionBar, 3, false);
    }

}
