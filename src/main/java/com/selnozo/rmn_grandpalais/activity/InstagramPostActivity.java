/*
 * Shows one Instagram post (author, caption text and image) from extras on the launching intent,
 * under an action bar reduced to a back button.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;

public class InstagramPostActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.instagram_post_activity);
		
		final View actionBar = findViewById(R.id.action_bar);
		// All three action bar slots are hidden; back and home both just close this screen.
		MyApp.showActionBarButton(actionBar, 1, false);
		MyApp.showActionBarButton(actionBar, 2, false);
		MyApp.showActionBarButton(actionBar, 3, false);
		final View.OnClickListener backOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		};
		actionBar.findViewById(R.id.action_bar_back_button).setVisibility(View.VISIBLE);
		actionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(
				backOnClickListener);
		actionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(
				backOnClickListener);
		
		 // The extras keys author, description and image match those set by
		 // ExhibitionActivity.instagram. getExtras() must be non-null, so the screen cannot be
		 // opened without them.
		 final Intent intent = getIntent();
		
		final TextView authorTextView = (TextView) findViewById(R.id.authorTextView);
		authorTextView.setText(intent.getExtras().getString("author"));
		
		final TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
		descriptionTextView.setText(intent.getExtras().getString("description"));
		
		final FetchableImageView imageView = (FetchableImageView) findViewById(R.id.instagramImageView);
		// setImage takes the image URL string exactly as it was passed in the extra.
		imageView.setImage(intent.getExtras().getString("image"));
	}
	
}
