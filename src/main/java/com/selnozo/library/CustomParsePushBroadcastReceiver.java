/*
 * Handles a tapped Parse push by recording an app open with Parse analytics and then starting
 * HomeActivity; the push payload is used only for that analytics call.
 */
package com.selnozo.library;

import android.content.Context;
import android.content.Intent;

import com.selnozo.rmn_grandpalais.activity.HomeActivity;
import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

public class CustomParsePushBroadcastReceiver
extends ParsePushBroadcastReceiver {

  @Override
  protected void onPushOpen(Context context, Intent intent) {
    Intent homeIntent = new Intent(context, HomeActivity.class);
    // The receiver's context is not an Activity, so startActivity needs the new-task flag here.
    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ParseAnalytics.trackAppOpenedInBackground(intent);
    context.startActivity(homeIntent);
  }
}
