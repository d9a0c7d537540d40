/*
 * Shows one agenda event. The event passed in the intent supplies the id for a detail request and
 * the share text. When the detail response arrives it replaces mEvent, renders a Mustache template
 * from raw resources into the WebView, and loads the event's background image. Back first walks
 * the WebView history and re-renders the event; EventWebViewClient then clears the history so the
 * next back leaves the screen.
 */
package com.selnozo.rmn_grandpalais.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.AgendaEvent;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.apache.http.Header;

public class EventActivity extends Activity {
  /**
   * First the event from the intent, later the first element of the detail response; the share
   * button reads whichever is current.
   */
  private AgendaEvent mEvent;
  private WebView     mWebView;
  private boolean     mReloadedOnBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.exhibition_activity);
    mEvent = (AgendaEvent) getIntent().getSerializableExtra("event");

    View actionBar = findViewById(R.id.action_bar);
    MyApp.setActionBarButtonImage(actionBar, 1, R.drawable.action_bar_sharing);
    MyApp.showActionBarButton(actionBar, 1, true);
    MyApp.setActionBarButtonListener(actionBar, 1, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
            getString(R.string.event_share_subject,
            mEvent.getTitle()));
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.event_share_text,
                mEvent.getSubtitle(),
                mEvent.getTitle(),
                mEvent.getStartDateString(),
                mEvent.getWebsiteUrl()));
        startActivity(sharingIntent);
      }
    });
    MyApp.showActionBarButton(actionBar, 2, false);
    MyApp.showActionBarButton(actionBar, 3, false);
    View.OnClickListener backOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    };
    actionBar.findViewById(R.id.action_bar_back_button).setVisibility(View.VISIBLE);
    actionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(backOnClickListener);
    actionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(backOnClickListener);

    mWebView = (WebView) findViewById(R.id.webview);
    mWebView.setWebViewClient(new EventWebViewClient());

    // The id is placed in the path, and the service answers with a list even for a single event.
    RMNRestClient.get(this,
        String.format("http://www.gallery-portal.example/webservice_iphone/event_detail.json/%s",
            mEvent.getIdString()), new EventResponseHandler(
            new TypeReference<List<AgendaEvent>>() {
            }));
  }

  private void loadWebView() {
    String content = MyApp.getRaw(this, R.raw.agenda_event);
    // Points the template's asset references at the app's bundled assets; the placeholder holds no
    // regex metacharacters, so replaceAll matches it literally.
    content = content.replaceAll("<<GPFilePathPrefix>>", "file:///android_asset/");
    Template tmpl = Mustache.compiler().withLoader(new Mustache.TemplateLoader() {
      public Reader getTemplate(String name) throws Exception {
        // Partials named in the template are loaded as raw resources of the same name from this
        // package.
        return new StringReader(MyApp.getRaw(EventActivity.this, getResources().getIdentifier(
            name,
            "raw", getPackageName())));
      }
    }).escapeHTML(false).compile(content);
    // The event object is the template context, so the template's tags are looked up on it.
    content = tmpl.execute(mEvent);
    mWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
    MyApp.enableWebViewBackgroundTransparency(mWebView);
  }

  @Override
  public void onBackPressed() {
    if (mWebView.canGoBack()) {
      // goBack starts the previous page, and loadWebView then renders the event page again, which
      // replaces it; the flag tells onPageFinished to clear the history.
      mWebView.goBack();
      loadWebView();
      mReloadedOnBack = true;
    } else {
      super.onBackPressed();
    }
  }

  public class EventResponseHandler extends JacksonHttpResponseHandler<List<AgendaEvent>> {
    public EventResponseHandler(TypeReference<List<AgendaEvent>> type) {
      super(type);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, List<AgendaEvent> content) {
      // Only the first element of the response is used, and it replaces the event that came in the
      // intent.
      mEvent = content.get(0);
      loadWebView();
      FetchableImageView background = (FetchableImageView) findViewById(R.id.background);
      background.setImage(mEvent.getBackgroundURL(), R.drawable.app_background);
    }

    public void onFailure(Throwable error, String content) {
      MyApp.showAlert(EventActivity.this, R.string.erreur, R.string.pas_de_suite_message);
    }
  }

  private class EventWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (url.startsWith("gp://")) {
      }

      return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The event drawn again on back is a new history entry. Once it is shown, the history under it
     * goes, so that the next back leaves the screen.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      if (mReloadedOnBack) {
        // The flag is reset before the history is cleared, so only the first page that finishes
        // after a back clears the history.
        mReloadedOnBack = false;
        view.clearHistory();
      }
    }
  }
}
