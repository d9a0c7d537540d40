package com.selnozo.rmn_grandpalais.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.Exhibition;
import com.selnozo.rmn_grandpalais.model.ExhibitionAudioGuide;
import com.selnozo.rmn_grandpalais.model.ExhibitionInstagramPost;
import com.selnozo.rmn_grandpalais.model.ExhibitionInstagramPosts;
import com.selnozo.rmn_grandpalais.model.ExhibitionPromotion;
import com.selnozo.rmn_grandpalais.model.ExhibitionPromotions;
import com.selnozo.rmn_grandpalais.model.ExhibitionTweets;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;

import org.apache.http.Header;

public class ExhibitionActivity extends Activity {

    /**
     * Intent extra keys read from the launching intent. The promotion value is both the flag that
     * promotions are expected and the path segment of the promotion feed URL.
     */
    private final String EXHIBITION_ID_EXTRA = "exhibitionId";
    private final String PROMOTION_COUNT_EXTRA = "promotionNb";

    /**
     * Stays null until the promotions response arrives; onFetchSuccess treats null as not yet
     * fetched unless no promotions were requested.
     */
    private List<ExhibitionPromotion> mPromotionsResult;
    /**
     * Null until the exhibition response is parsed, and set back to null when parsing fails, which
     * keeps onFetchSuccess from rendering.
     */
    private Exhibition mExhibition;
    private WebView mWebView;

    /* Lifecycle */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
        // The dialog stays up until the page is rendered or a failure hides it; every
        // hideProgressDialog call sits in one of those paths.
        MyApp.showProgressDialog(ExhibitionActivity.this);
        // Both requests start here without waiting for each other, and the view is built first so
        // mWebView exists when a response arrives.
        fetchExhibition();
        fetchPromotions();
    }

    /* Setup view */

    private void setupView() {
        setContentView(R.layout.exhibition_activity);
        setupActionBar();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new ExhibitionWebViewClient());
        mWebView.getSettings().setAllowFileAccess(true);
    }

    private void setupActionBar() {
        View actionBar = findViewById(R.id.action_bar);
        resetActionBarButton(actionBar);
        // Back and home share one listener, so both act like the system back key, including
        // stepping back inside the WebView.
        final View.OnClickListener backOnClickListener = getOnBackClickListener();
        actionBar.findViewById(R.id.action_bar_back_button).setVisibility(View.VISIBLE);
        actionBar.findViewById(R.id.action_bar_back_button).setOnClickListener(backOnClickListener);
        actionBar.findViewById(R.id.action_bar_home_button).setOnClickListener(backOnClickListener);
    }

    private void resetActionBarButton(View actionBar) {
        MyApp.showActionBarButton(actionBar, 1, false);
        MyApp.showActionBarButton(actionBar, 2, false);
        MyApp.showActionBarButton(actionBar, 3, false);
    }

    @NonNull
    private View.OnClickListener getOnBackClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        };
    }

    /* Call service */

    private void fetchExhibition() {
        // getExtras() must be non-null, so the activity has to be started with the exhibitionId
        // extra.
        String exhibitionId = getIntent().getExtras().getString(EXHIBITION_ID_EXTRA);
        String exhibitionUrl = String
                .format("http://www.grandpalais.fr/webservice_iphone/exhibition.json/%s",
                        exhibitionId);
        RMNRestClient.get(ExhibitionActivity.this, exhibitionUrl, getExhibitionResponseHandler());
    }

    @NonNull
    private AsyncHttpResponseHandler getExhibitionResponseHandler() {
        return new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String content) {
                handleExhibitionSuccess(content);
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                handleFailure();
            }
        };
    }

    /* Fetch part 1, exhibitions and instagrams, tweets */

    private void handleExhibitionSuccess(final String content) {
        // onFetchSuccess runs even when parsing failed; it then finds mExhibition null and renders
        // nothing, leaving the error alert shown.
        tryBuildExhibitionModel(content);
        onFetchSuccess();
    }

    private void tryBuildExhibitionModel(final String content) {
        try {
            buildExhibitionModel(content);
        } catch (IOException e) {
            MyApp.hideProgressDialog();
            MyApp.showAlert(ExhibitionActivity.this, R.string.erreur,
                    R.string.unknow_error_message);
            mExhibition = null;
            e.printStackTrace();
        }
    }

    private void buildExhibitionModel(final String content) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode rootNode = mapper.readTree(content);
        // The response is an array: exhibition, then tweets, then Instagram posts.
        mExhibition = mapper.treeToValue(rootNode.path(0).path("exhibition"), Exhibition.class);

        // Tweets and Instagram posts are unwrapped from their holder types and attached to the
        // exhibition, so the template reaches them as its properties.
        mExhibition.setTweets(mapper.treeToValue(rootNode.path(1), ExhibitionTweets.class).tweets);
        mExhibition.setInstagramPosts(mapper.treeToValue(rootNode.path(2), ExhibitionInstagramPosts.class).instagram);
    }

    /* Fetch part 2, promotions */

    private void onFetchSuccess() {
        // Both success handlers call this, and only the call that completes the pair gets past the
        // check. Example: with promotion value 5, an exhibition response that arrives first finds
        // mPromotionsResult null and waits; the promotions response then finds both results and
        // renders.
        if (areExhibitionAndPromotionsFetched()) {
            MyApp.hideProgressDialog();
            // Null here means no promotions were requested, so the exhibition keeps whatever
            // promotions it was parsed with.
            if (mPromotionsResult != null) {
                mExhibition.setPromotions(mPromotionsResult);
            }
            setupBackgroundPicture();

            loadWebView();
        }
    }

    private boolean areExhibitionAndPromotionsFetched() {
        // With value 0 no promotion request is sent, so promotions count as ready and the
        // exhibition alone triggers rendering.
        boolean promotionsOk = (mPromotionsResult != null)
                || (getIntent().getIntExtra(PROMOTION_COUNT_EXTRA, 0) == 0);
        boolean exhibitionOk = (mExhibition != null);
        return exhibitionOk && promotionsOk;
    }

    private void setupBackgroundPicture() {
        FetchableImageView background = (FetchableImageView) findViewById(R.id.background);
        background.setImage(mExhibition.getHeaderImageURL());
    }

    /* Call service error */

    private void handleFailure() {
        // Both requests share this handler. After either failure the page never renders, because
        // onFetchSuccess needs both results and the failed one stays null.
        MyApp.hideProgressDialog();
        MyApp.showAlert(ExhibitionActivity.this, R.string.erreur, R.string.pas_de_suite_message);
    }

    /* Fetching promotions */

    private void fetchPromotions() {
        int promotionNb = getIntent().getIntExtra(PROMOTION_COUNT_EXTRA, 0);
        if (promotionNb != 0) {
            final String promotionUrl = String.format(
                    "http://www.boutiquesdemusees.fr/%s/feed/exhibition/%s.json?par=113",
                    getString(R.string.lang), promotionNb);
            RMNRestClient.get(ExhibitionActivity.this, promotionUrl, getPromotionResponseHandler());
        }
    }

    @NonNull
    private JacksonHttpResponseHandler<ExhibitionPromotions> getPromotionResponseHandler() {
        TypeReference<ExhibitionPromotions> typeReference = new TypeReference<ExhibitionPromotions>() {};
        return new JacksonHttpResponseHandler<ExhibitionPromotions>(typeReference) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, ExhibitionPromotions content) {
                // Stored before onFetchSuccess runs, so its readiness check sees the promotions.
                mPromotionsResult = content.promotions;
                onFetchSuccess();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                handleFailure();
            }
        };
    }

    /* Load WebView */

    private void loadWebView() {
        Template template = getTemplate();
        // The Exhibition object is the template context, so template tags resolve against its
        // properties.
        String htmlString = template.execute(mExhibition);
        // The base URL is empty; local files are reached through the absolute asset paths the
        // template was rewritten to use.
        mWebView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", null);
        MyApp.enableWebViewBackgroundTransparency(mWebView);
    }

    private Template getTemplate() {
        String templateString = MyApp.getRaw(ExhibitionActivity.this, R.raw.exhibition);
        // replaceAll takes a regular expression, but neither pattern here contains special
        // characters, so both match literally.
        templateString = templateString.replaceAll("<<GPFilePathPrefix>>", "file:///android_asset/");
        // Turns deferred image attributes into plain src attributes, so images load along with the
        // page.
        templateString = templateString.replaceAll("delayed_src=", "src=");
        Mustache.Compiler compiler = Mustache.compiler()
                .withLoader(getTemplateLoader())
                .escapeHTML(false);
        return compiler.compile(templateString);
    }

    @NonNull
    private Mustache.TemplateLoader getTemplateLoader() {
        return new Mustache.TemplateLoader() {

            @Override
            public Reader getTemplate(String name)
                    throws Exception {
                // A partial is looked up as the raw resource of the same name, so {{>name}} reads
                // res/raw/name.
                return new StringReader(MyApp.getRaw(ExhibitionActivity.this,
                        ExhibitionActivity.this.getResources().getIdentifier(name, "raw",
                                ExhibitionActivity.this.getPackageName())));
            }
        };
    }

    /* Webview events */

    private class ExhibitionWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url.startsWith("gp://")) {
                final Uri uri = Uri.parse(url);
                final String host = uri.getHost();
                if (host.equals("share")) {
                    share();
                } else if (host.equals("book")) {
                    book();
                } else if (host.equals("letsGo")) {
                    letsGo();
                } else if (host.equals("access")) {
                    access();
                } else if (host.equals("suscribe")) {
                    suscribe();
                } else if (host.equals("instagram")) {
                    final String id = uri.getQueryParameter("id");
                    instagram(id);
                } else if (host.equals("promotion")) {
                    final String id = uri.getQueryParameter("id");
                    promotion(id);
                } else if (host.equals("audioguide")) {
                    // Audio guide ids are ints, so the parameter is parsed; a missing or
                    // non-numeric value throws NumberFormatException.
                    final int id = Integer.valueOf(uri.getQueryParameter("id"));
                    audioguide(id);
                } else if (host.equals("application")) {
                    final String link = uri.getQueryParameter("link");
                    application(link);
                } else if (host.equals("agenda")) {
                    Intent intent = new Intent(ExhibitionActivity.this, AgendaActivity.class);
                    // Opens the agenda for this exhibition only, using the same extra key that
                    // this activity reads.
                    intent.putExtra("exhibitionId", mExhibition.getId());
                    startActivity(intent);
                } else if (host.equals("detailMedias")) {
                    final String pictureUrl = uri.getQueryParameter("url");
                    showPicture(pictureUrl);
                }
            } else {
                // Any other link opens in an external viewer rather than in this WebView.
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browserIntent);
            }
            // Always true, so the WebView itself never navigates away from the rendered page.
            return true;
        }
    }

    /* Exhibition tabs links */

    private void share() {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        final String subject = getString(R.string.exhibition_share_subject, mExhibition.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        final String text = getString(R.string.exhibition_share_text, mExhibition.getTitle(),
                mExhibition.getStartDateAsString(), mExhibition.getEndDateAsString(),
                mExhibition.getWebsiteUrl());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(sharingIntent);
    }

    private void book() {
        // A missing, empty or literal "null" buying URL shows an unavailability dialog instead of
        // opening a link.
        if ((mExhibition.getBuying_url() == null) || (mExhibition.getBuying_url().length() <= 0)
                || mExhibition.getBuying_url().equals("null")) {
            // Type "Exposition" names the item an exhibition in the message; any other type names
            // it an event.
            final String type = getString((mExhibition.getType().equals("Exposition")) ? R.string.exhibition_expo : R.string.exhibition_event);
            final String message = getString(R.string.reservation_indisp_format, type);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ExhibitionActivity.this);
            builder.setMessage(message);
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(mExhibition.getBuying_url()));
            startActivity(intent);
        }
    }

    private void letsGo() {
        // Intentionally empty
    }

    private void access() {
        // Leaves this activity first, then switches the home tabs: tab 1 of the home fragment,
        // then the second tab (indices start at 0) of the TabHost inside the view it returns.
        onBackPressed();
        final View currentView = MyApp.homeTabsFragment.selectTab(1);
        TabHost tabHost = (TabHost) currentView.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(1);
    }

    private void suscribe() {
        // Intentionally empty
    }

    private void instagram(final String id) {

        // Linear search by id. The first match opens its post and ends the loop; no match does
        // nothing.
        for (final ExhibitionInstagramPost post : mExhibition.getInstagramPosts()) {
            if (post.getId().equals(id)) {
                final Intent instagramIntent = new Intent(ExhibitionActivity.this,
                        InstagramPostActivity.class);
                // These extra keys must match the ones InstagramPostActivity reads.
                instagramIntent.putExtra("author", post.getAuthor());
                instagramIntent.putExtra("description", post.getText());
                instagramIntent.putExtra("image", post.getImageURL());

                startActivity(instagramIntent);
                break;
            }
        }
    }

    private void promotion(final String id) {
        // Same first-match search as instagram, comparing the string form of each promotion id.
        for (final ExhibitionPromotion promotion : mExhibition.getPromotions()) {
            if (promotion.getIdString().equals(id)) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(promotion.getRedirectionURL()));
                startActivity(browserIntent);
                break;
            }
        }
    }

    private void audioguide(final int id) {
        for (final ExhibitionAudioGuide audioguide : mExhibition.getAudioguides()) {
            // Ids are compared as ints here, unlike the string ids of posts and promotions.
            if (audioguide.getId() == id) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(audioguide.getRedirectionUrl()));
                startActivity(browserIntent);
                break;
            }
        }
    }

    private void application(final String link) {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    private void showPicture(final String pictureUrl) {
        FetchableImageView imageView = (FetchableImageView) LayoutInflater.from(this)
                .inflate(R.layout.view_exhibition_picture_dialog, null);
        imageView.setImage(pictureUrl);
        // The theme wrapper applies the ExhibitionDialog style to the dialog built from it.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this,
                R.style.ExhibitionDialog);
        new AlertDialog.Builder(contextThemeWrapper).setView(imageView)
                .create()
                .show();
    }

    /* Support back button */

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and then re-renders the template; the
        // activity closes only when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            loadWebView();
        } else {
            super.onBackPressed();
        }
    }

}
