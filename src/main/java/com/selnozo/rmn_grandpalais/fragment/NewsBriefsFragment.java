/*
 * Fetches the full news list each time the screen resumes, sorts it by date and renders it as HTML
 * in a WebView through a Mustache template. The response handler stores the list in news, sorts
 * it, then calls loadWebView, which turns each brief into one template entry. The WebView client
 * reads the same news list when a page link asks to share a brief, so a link can only match briefs
 * from the latest answer.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.model.News;
import com.selnozo.rmngrandpalais.R;
import com.fasterxml.jackson.core.type.TypeReference;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class NewsBriefsFragment extends Fragment {

    private WebView mWebView;
    /**
     * Starts as an empty list so the link handler can loop over it before any answer arrives; a
     * successful answer replaces it with the decoded list.
     */
    private List<News> news = Collections.emptyList();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.web_view, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view exists here because onCreateView has run. The client is set before any page
        // loads so that gp links are caught.
        mWebView = ((WebView)getView().findViewById(R.id.webview));
        mWebView.setWebViewClient(new NewsWebViewClient());
        MyApp.showProgressDialog(getActivity());
        RMNRestClient.get(getActivity(), "http://www.museum.example/webservice_iphone/all_news.json", getNewsBriefResponseHandler());
    }

    @NonNull
    private NewsBriefsResponseHandler getNewsBriefResponseHandler() {
        // The anonymous subclass keeps the full generic type, so the JSON decodes as a map of keys
        // to lists of News.
        TypeReference<Map<String, List<News>>> typeReference = new TypeReference<Map<String, List<News>>>( ) {};
        return new NewsBriefsResponseHandler(typeReference);
    }

    private void loadWebView() {
        DateFormat format = getDateFormat();
        Map<String, List<Map<String, Object>>> mustacheMap = new HashMap<>();
        // Each entry under "days" holds one brief and its own "day" heading. Three briefs give
        // three entries, even when their dates repeat.
        List<Map<String, Object>> days = new ArrayList<>(news.size());
        for (News brief : news) {
            addDay(format, days, brief);
        }
        mustacheMap.put("days", days);
        String templateString = MyApp.getRaw(getActivity(), R.raw.news_briefs);
        // Points the template's asset placeholder at the app's bundled assets folder before
        // compiling.
        templateString = templateString.replaceAll("<<GPFilePathPrefix>>", "file:///android_asset/");
        // HTML escaping is off, so values go into the page as written. Partials named inside the
        // template are read from raw resources by the loader below.
        Template template = Mustache.compiler().withLoader(getTemplateLoader()).escapeHTML(false).compile(templateString);
        String htmlString = template.execute(mustacheMap);
        mWebView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", null);
        MyApp.enableWebViewBackgroundTransparency(mWebView);
    }

    private void addDay(DateFormat format, List<Map<String, Object>> days, News brief) {
        Map<String, Object> day = new HashMap<>();
        // A brief with no date gets an empty heading.
        day.put("day", brief.getDate() == null ? "" : format.format(brief.getDate()));
        day.put("briefs", brief);
        days.add(day);
    }

    @NonNull
    private Mustache.TemplateLoader getTemplateLoader() {
        return new Mustache.TemplateLoader() {
            @Override
            public Reader getTemplate(String name) throws Exception {
                // The partial's name is looked up as a raw resource in the app's package, and its
                // text is served through a StringReader.
                return new StringReader(MyApp.getRaw(getActivity(), getResources().getIdentifier(name, "raw", getActivity().getPackageName())));
            }
        };
    }

    private DateFormat getDateFormat() {
        String dateFormat = getActivity().getString(R.string.date_dayname_day_month_year_format);
        return new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    private class NewsWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("gp://")) {
                Uri uri = Uri.parse(url);
                if(uri.getHost().equals("share")) {
                    int hash = Integer.parseInt(uri.getQueryParameter("hash"));
                    for (News brief : news) {
                        if ((brief.hash() == hash) && brief.getUrl() != null && brief.getUrl().length() > 0 && !brief.getUrl().equals("null")) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(brief.getUrl()));
                            startActivity(browserIntent);
                        }
                    }
                }
            }
            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    private class NewsBriefsResponseHandler extends JacksonHttpResponseHandler<Map<String, List<News>>> {
        public NewsBriefsResponseHandler(TypeReference<Map<String, List<News>>> typeReference) {
            super(typeReference);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, Map<String, List<News>> content) {
            news = content.get("all_news");
            sortNews();
            // The screen may have been left before the answer came.
            if (isAdded()) {
                loadWebView();
            }
            MyApp.hideProgressDialog();
        }

        private void sortNews() {
            Collections.sort(news, getNewsComparator());
        }

        private Comparator<? super News> getNewsComparator() {
            return new Comparator<News>() {
                @Override
                public int compare(News lhs, News rhs) {
                    return compareNews(lhs, rhs);
                }
            };
        }

        /**
         * Dated briefs sort by date ascending and undated briefs go before dated ones. Two undated
         * briefs compare by their current index in news. For example, an undated lhs and a dated
         * rhs give -1, so lhs comes first.
         */
        private int compareNews(News lhs, News rhs) {
            int compareTo;
            if (lhs.getDate() == null && rhs.getDate() == null) {
                Integer index1 = news.indexOf(lhs);
                Integer index2 = news.indexOf(rhs);
                compareTo = index1.compareTo(index2);
            } else {
                compareTo = lhs.getDate() == null ? -1 : rhs.getDate() == null ? 1 : lhs.getDate().compareTo(rhs.getDate());
            }
            return compareTo;
        }

        /**
         * Always hides the progress dialog, but alerts only while the fragment is visible.
         */
        @Override
        public void onFailure(Throwable e, String string) {
            MyApp.hideProgressDialog();
            if (isVisible()) {
                MyApp.showAlert(getActivity(), R.string.erreur, R.string.pas_de_suite_message);
            }
        }
    }
}
