/*
 * Builds a dashboard pager whose first page shows the latest artwork and news item and whose other
 * pages show one exhibition each. Three requests feed it: exhibitions once the activity exists,
 * and artwork and the latest news on every resume. Each success handler stores its result in a
 * field and calls loadExhibitions only when exhibitions, artwork and news are all non-null. The
 * last answer to arrive therefore fills the news page, rebuilds the page indicators and selects a
 * page. The adapter and the indicators both read the exhibitions list, so both counts equal its
 * size plus one.
 */
package com.selnozo.rmn_grandpalais.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnozo.library.FontTextView;
import com.selnozo.library.JacksonHttpResponseHandler;
import com.selnozo.library.RMNRestClient;
import com.selnozo.rmn_grandpalais.MyApp;
import com.selnozo.rmn_grandpalais.activity.ExhibitionActivity;
import com.selnozo.rmn_grandpalais.activity.NewsActivity;
import com.selnozo.rmn_grandpalais.model.Artwork;
import com.selnozo.rmn_grandpalais.model.Exhibition;
import com.selnozo.rmn_grandpalais.model.News;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.shutterbug.FetchableImageView;
import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class ProgrammeFragment extends ContentFragment {
    /**
     * Starts empty, not null, so getCount gives 1 and the pager shows only the news page before
     * any answer.
     */
    private List<Exhibition> exhibitions = new ArrayList<>(0);
    private DashboardPagerAdapter pagerAdapter;
    /**
     * A single view reused as pager page 0; loadExhibitions fills it with artwork and news
     * content.
     */
    private View newsView;
    private ViewPager dashboardPager;
    /**
     * One ImageView per pager page, in page order; index 0 marks the news page.
     */
    private List<ImageView> pagerIndicators = new ArrayList<>(0);
    private News news;
    private Artwork artwork;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.programme_fragment, null);
        newsView = inflater.inflate(R.layout.news_view, null);
        pagerAdapter = new DashboardPagerAdapter();
        dashboardPager = (ViewPager) root.findViewById(R.id.dashboard_pager);
        dashboardPager.setAdapter(pagerAdapter);
        dashboardPager.setOnPageChangeListener(new DashboardPageChangeListener());
        LinearLayout pagingIndicator = (LinearLayout) root.findViewById(R.id.dashboard_paging_indicator);
        // Until data arrives there is one page, so one indicator is made. reloadPageIndicators
        // shows it as the selected news marker because page 0 is current.
        ImageView indicator = new ImageView(getActivity());
        pagerIndicators.add(indicator);
        pagingIndicator.addView(indicator);
        reloadPageIndicators();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ExhibitionResponseHandler hides this dialog on success or failure; the artwork and news
        // handlers never touch it.
        MyApp.showProgressDialog(getActivity());
        TypeReference<Map<String, List<Exhibition>>> typeReference = new TypeReference<Map<String, List<Exhibition>>>(){};
        ExhibitionResponseHandler responseHandler = new ExhibitionResponseHandler(typeReference);
        RMNRestClient.get(getActivity(), "http://www.museum.example/webservice_iphone/exhibitions.json", responseHandler);
        // Called straight away, while exhibitions is still the empty list, so the pager and
        // indicators show one page and one indicator.
        loadExhibitions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both fields are cleared before asking again, so the all-non-null check waits for this
        // resume's answers instead of reusing earlier ones.
        artwork = null;
        RMNRestClient.get(getActivity(), "http://artwork-feed.example/json", getArtworkResponseHandler());
        news = null;
        RMNRestClient.get(getActivity(), "http://www.museum.example/webservice_iphone/news.json", getNewsResponseHandler());
    }

    @NonNull
    private ProgrammeResponseHandler<Map<String, List<News>>> getNewsResponseHandler() {
        TypeReference<Map<String, List<News>>> typeReference = new TypeReference<Map<String, List<News>>>(){};
        return new ProgrammeResponseHandler<Map<String, List<News>>>(typeReference) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Map<String, List<News>> content) {
                List<News> lastNews = content.get("last_news");
                // Only the first entry of "last_news" is kept. An empty list leaves news null, and
                // then no handler calls loadExhibitions.
                news = lastNews.isEmpty() ? null : lastNews.get(0);
                if (exhibitions != null && artwork != null && news != null) {
                    loadExhibitions();
                }
            }
        };
    }

    @NonNull
    private ProgrammeResponseHandler<Artwork> getArtworkResponseHandler() {
        TypeReference<Artwork> typeReference = new TypeReference<Artwork>(){};
        return new ProgrammeResponseHandler<Artwork>(typeReference) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Artwork content) {
                artwork = content;
                if (exhibitions != null && artwork != null && news != null) {
                    loadExhibitions();
                }
            }
        };
    }

    public void loadExhibitions() {
        // The last answer may come after the view is gone; a new view loads them again.
        if (getView() == null) {
            return;
        }
        // Tells the pager that the page count may have changed before the indicators are rebuilt
        // to the same count.
        pagerAdapter.notifyDataSetChanged();
        if (artwork != null) {
            FetchableImageView artworkImageView = (FetchableImageView) newsView.findViewById(R.id.newsImage);
            artworkImageView.setImage(artwork.getUrl());
            ((TextView) newsView.findViewById(R.id.illustrationDetailsTextView)).setText(artwork.getCredits());
            newsView.findViewById(R.id.artwork_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    // NewsActivity gets tab 0 from a tap on the artwork and tab 1 from a tap on
                    // the news text.
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }
            });
        }
        if (news != null) {
            // Uses the medium date style of the default locale; a missing date shows as empty
            // text.
            DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
            ((TextView) newsView.findViewById(R.id.newsDateTextView)).setText(news.getDate() == null ? "" : format.format(news.getDate()));
            ((TextView) newsView.findViewById(R.id.newsContentTextView)).setText(news.getDescription());
            newsView.findViewById(R.id.newsContentTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsActivity.class);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                }
            });
        }
        LinearLayout pagingIndicator = (LinearLayout) getView().findViewById(R.id.dashboard_paging_indicator);
        // Indicators are rebuilt from scratch, one per page. With 3 exhibitions that gives 4
        // indicators: the news marker at index 0 and dots at 1 to 3.
        pagingIndicator.removeAllViews();
        pagerIndicators = new ArrayList<>(exhibitions.size() + 1);
        for(int i = 0; i < exhibitions.size() + 1; i++) {
            ImageView indicator = new ImageView(getActivity());
            pagerIndicators.add(indicator);
            pagingIndicator.addView(indicator);
            // addView has already given the indicator LinearLayout params, which is why they can
            // be read here and given 10-pixel side margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.setMargins(10, 0, 10, 0);
        }
        reloadPageIndicators();

        // With at least one exhibition, the first exhibition page is selected; otherwise the news
        // page stays current.
        dashboardPager.setCurrentItem(exhibitions.size() > 0 ? 1 : 0);
    }

    /**
     * The indicator whose index equals the current page gets the "on" image and the others get
     * "off". Index 0 uses the news images and the rest use dots, so after each page change the
     * mark moves to the right indicator.
     */
    private void reloadPageIndicators() {
        for (int i = 0; i < pagerIndicators.size(); i++) {
            ImageView indicator = pagerIndicators.get(i);
            if (i == dashboardPager.getCurrentItem()) {
                indicator.setImageResource(i == 0 ? R.drawable.dashboard_news_on : R.drawable.dashboard_dot_on);
            } else {
                indicator.setImageResource(i == 0 ? R.drawable.dashboard_news_off : R.drawable.dashboard_dot_off);
            }
        }
    }

    private class ExhibitionResponseHandler extends JacksonHttpResponseHandler<Map<String, List<Exhibition>>> {
        public ExhibitionResponseHandler(TypeReference<Map<String, List<Exhibition>>> typeReference) {
            super(typeReference);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, Map<String, List<Exhibition>> content) {
            MyApp.hideProgressDialog();
            exhibitions = content.get("exhibitions");
            // The pager is notified even before all three answers are in, so exhibition pages can
            // appear first. Indicators are rebuilt only in loadExhibitions.
            pagerAdapter.notifyDataSetChanged();
            if (exhibitions != null && artwork != null && news != null) {
                loadExhibitions();
            }
        }

        @Override
        public void onFailure(Throwable e, String string) {
            MyApp.hideProgressDialog();
        }
    }

    /**
     * Shared by the artwork and news handlers. Each subclass supplies onSuccess; a failure only
     * shows an alert, and only while the fragment is visible.
     */
    private abstract class ProgrammeResponseHandler<T> extends JacksonHttpResponseHandler<T> {
        public ProgrammeResponseHandler(TypeReference<T> typeReference) {
            super(typeReference);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            if (isVisible()) {
                MyApp.showAlert(getActivity(), R.string.erreur, R.string.pas_de_suite_message);
            }
        }
    }

    private class DashboardPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            reloadPageIndicators();
        }
    }

    private class DashboardPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Page 0 is the news page, and page p from 1 upward shows exhibitions.get(p - 1). With
            // 2 exhibitions there are 3 pages.
            return exhibitions.size() + 1;
        }

        @Override
        public View instantiateItem(View collection, int position) {
            View exhibitionView;
            // The same newsView instance is added each time page 0 is created, and destroyItem
            // removes it when the pager drops that page.
            if (position == 0) {
                ((ViewPager) collection).addView(newsView, 0);
                exhibitionView = newsView;
            } else {
                final Exhibition exhibition = exhibitions.get(position - 1);
                exhibitionView = LayoutInflater.from(getActivity()).inflate(R.layout.exhibition_view, null);
                // A non-empty color code is parsed with Color.parseColor; a missing or empty one
                // falls back to a fixed color.
                if (exhibition.getColor_code() != null && exhibition.getColor_code().length() > 0) {
                    exhibitionView.findViewById(R.id.exhibitionViewContainer).setBackgroundColor(Color.parseColor(exhibition.getColor_code()));
                } else {
                    exhibitionView.findViewById(R.id.exhibitionViewContainer).setBackgroundColor(0xff7d7b7c);
                }
                ((FontTextView) exhibitionView.findViewById(R.id.exhibitionTitle)).setCustomFont(getActivity(), "AvenirBook.ttf");
                TextView titleView = (TextView) exhibitionView.findViewById(R.id.exhibitionTitle);
                titleView.setText(exhibition.getTitle().toUpperCase(Locale.getDefault()));
                TextView subtitleView = (TextView) exhibitionView.findViewById(R.id.exhibitionSubtitle);
                SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                // One-day exhibitions show only the start date in the one-day format. Others fill
                // the multiple-days format with start, then end. Both dates are written as day,
                // full month name and year in the default locale.
                if (exhibition.isSingle_day()) {
                    subtitleView.setText(String.format(getString(R.string.one_day_format), format.format(exhibition.getStart_date())));
                } else {
                    String start = format.format(exhibition.getStart_date());
                    String end = format.format(exhibition.getEnd_date());
                    String formatter = getString(R.string.multiple_days_format);
                    String formatted = String.format(formatter, start, end);
                    subtitleView.setText(formatted);
                }
                FetchableImageView imageView = (FetchableImageView) exhibitionView.findViewById(R.id.exhibitionImage);
                imageView.setImage(exhibition.getVisuel());
                exhibitionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ExhibitionActivity.class);
                        // ExhibitionActivity receives the exhibition's id and promotion number as
                        // extras.
                        intent.putExtra("exhibitionId", exhibition.getId());
                        intent.putExtra("promotionNb", exhibition.getPromotionNumber());
                        startActivity(intent);
                    }
                });
                ((ViewPager) collection).addView(exhibitionView, 0);
            }
            return exhibitionView;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a page matches its
            // object by identity.
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so restoreState has nothing to read.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
