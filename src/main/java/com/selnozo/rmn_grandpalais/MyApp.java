/*
 * Holds app-wide setup and static helpers shared by the screens. On start it configures Parse from
 * string resources and registers lifecycle callbacks that route layout fragment tags to
 * FragmentActivity before any activity is created. The action bar helpers find one of three
 * buttons inside a given action bar view by a 1-based number. The dialog helpers keep a single
 * progress dialog in a static field, so a show and a later hide can happen from different places.
 * getRaw reads a whole raw resource into a UTF-8 string.
 */
package com.selnozo.rmn_grandpalais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.selnozo.rmn_grandpalais.fragment.HomeTabsFragment;
import com.selnozo.rmngrandpalais.R;
import com.parse.Parse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyApp extends Application {

    /**
     * The home tabs showing now, so that other screens can switch the home tab.
     */
    public static HomeTabsFragment homeTabsFragment;

    /**
     * Button numbers map to this array by position: 1 is the first id, 2 the second and 3 the
     * third.
     */
    private static final int[] ACTION_BAR_BUTTONS = {R.id.action_bar_button_1,
            R.id.action_bar_button_2, R.id.action_bar_button_3};
    /**
     * At most one progress dialog is tracked; it keeps its context's window alive until
     * hideProgressDialog clears the field.
     */
    private static ProgressDialog sProgressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity, so every later Parse call finds the SDK
        // configured with the id, key and server URL from resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Registered here so that every activity the app creates, including the first, gets the
        // factory before its layout is inflated.
        registerActivityLifecycleCallbacks(new FragmentTagCallbacks());
    }

    /* Action bar */

    private static ImageButton getActionBarButton(View actionBar, int button) {
        // Valid numbers are 1 to 3; 0 or 4 index outside the array and throw
        // ArrayIndexOutOfBoundsException, and a view without that button id gives null.
        return (ImageButton) actionBar.findViewById(ACTION_BAR_BUTTONS[button - 1]);
    }

    public static void setActionBarButtonImage(View actionBar, int button, int drawableId) {
        getActionBarButton(actionBar, button).setImageResource(drawableId);
    }

    public static void setActionBarButtonListener(View actionBar, int button,
            View.OnClickListener listener) {
        getActionBarButton(actionBar, button).setOnClickListener(listener);
    }

    public static void showActionBarButton(View actionBar, int button, boolean show) {
        getActionBarButton(actionBar, button).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /* Dialogs */

    public static void showProgressDialog(Context context) {
        // A dialog left from an earlier call is dismissed first, so only the newest is tracked and
        // none is orphaned on screen.
        hideProgressDialog();
        // No title or message, indeterminate: only the spinner shows.
        sProgressDialog = ProgressDialog.show(context, null, null, true);
    }

    public static void hideProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so repeated calls do nothing further.
        sProgressDialog = null;
    }

    public static void showAlert(Context context, int titleId, int messageId) {
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /* Resources */

    public static String getRaw(Context context, int rawId) {
        InputStream is = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1; a 10000-byte file is copied as
            // 4096, 4096 and 1808 bytes.
            for (int count; (count = is.read(buffer)) != -1; ) {
                content.write(buffer, 0, count);
            }
            is.close();
            // The bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte
            // character split across two chunks stays intact.
            return content.toString("UTF-8");
        } catch (IOException e) {
            // Wrapped unchecked so callers need no try block; the read then fails at the call site
            // instead of returning a partial string.
            throw new RuntimeException(e);
        }
    }

    public static void enableWebViewBackgroundTransparency(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Since Android 4.2 an activity hands the layout tag fragment to the platform fragments,
     * which can't hold the support fragments of the layouts; this hands it to FragmentActivity.
     */
    private static class FragmentTagCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(final Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                activity.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
                    @Override
                    public View onCreateView(View parent, String name, Context context,
                            AttributeSet attrs) {
                        // The parent is ignored; both inflater entry points share one decision.
                        return onCreateView(name, context, attrs);
                    }

                    @Override
                    public View onCreateView(String name, Context context, AttributeSet attrs) {
                        // Returning null for every other tag name lets the inflater build ordinary
                        // views itself, while a fragment tag goes to the activity's own
                        // onCreateView.
                        return "fragment".equals(name)
                                ? activity.onCreateView(name, context, attrs) : null;
                    }
                });
            }
        }

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        public void onActivityDestroyed(Activity activity) {}
    }
}
