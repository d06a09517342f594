package app.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.adapter.NewsAdapter;
import com.synetix.onibus.campinas.model.news.NewsContent;
import com.synetix.onibus.campinas.model.news.NewsItem;
import com.synetix.onibus.campinas.util.Utils;

import java.io.UnsupportedEncodingException;

import news.NewsContentParser;
import news.NewsDownloader;

/**
 * Shows the news list
 *
 */
public class NewsFragment extends BaseFragment implements NewsDownloader.NewsDownloadListener, NewsAdapter.NewsActionListener {
    /**
     * Decoded in the constructor and handed to the downloader
     */
    private String newsSource = "";
    /**
     * The recycler view it self
     */
    private RecyclerView recyclerView;
    /**
     * The adapter that shows the news items
     */
    private NewsAdapter newsAdapter;
    /**
     * The view to display when the content is empty
     */
    private View emptyView;
    /**
     * The running download, null when there is none
     */
    private NewsDownloader newsDownloader;
    /**
     * Posts the updates from the loading thread to the UI thread
     */
    private Handler handler;
    /**
     * The object that is on the xml
     */
    private SwipeRefreshLayout refreshLayout;

    public NewsFragment() {
        super();
        // The decoded text becomes newsSource, which is passed to every NewsDownloader this
        // fragment creates.
        final byte[] bytes = Base64.decode("aHR0cHM6Ly83aW52cXl5YjRsLmV4ZWN1dGUtYXBpLnVzLWVhc3QtMS5hbWF6b25hd3MuY29tL2Nwcy9uZXdz", Base64.NO_WRAP);
        try {
            this.newsSource = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            this.newsSource = "";
        }
    }

    /**
     * Creates the view and then load the news
     *
     * @param inflater           used to inflate the layout
     * @param container          the parent of the inflated layout
     * @param savedInstanceState ignored
     * @return the created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before refreshNews, whose worker thread posts to it; it binds to the looper of
        // the thread running onCreateView.
        this.handler = new Handler();
        View rootView = inflater.inflate(R.layout.news_main, container, false);
        this.recyclerView = rootView.findViewById(R.id.news_fragment);
        this.refreshLayout = rootView.findViewById(R.id.newsRefreshLayout);
        this.refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        this.emptyView = rootView.findViewById(R.id.loading_layout);
        // Stays visible until showNews finds at least one item in the adapter.
        this.emptyView.setVisibility(View.VISIBLE);
        setupRecyclerView();
        refreshNews();
        return rootView;
    }

    /**
     * Prepares the internal layout, to load data later
     */
    private void setupRecyclerView() {

        // Prepara o refresh layout para chamar a rotina de atualização
        // quando ele receber o comando refresh ou swipe
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNews();
            }
        });
        // newsAdapter stays null until this point, so any refreshNews call made earlier, such as
        // one from setMenuVisibility, returns at once.
        this.newsAdapter = new NewsAdapter(null, this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.newsAdapter);
    }

    /**
     * Loads the stored content if nothing is shown yet, and downloads new content when the
     * shown one is older than 600 seconds and no download is running
     */
    private void refreshNews() {
        // setMenuVisibility can call this before onCreateView. Without an adapter there is nothing to update.
        if (this.newsAdapter == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                long newsTimeStamp = newsAdapter.getContentTimeStamp();
                // A timestamp of 0 is taken to mean nothing is shown yet. Stored content is
                // restored first, and its timestamp is used for the age check.
                if (newsTimeStamp == 0) {
                    final NewsContent newsContent = Utils.getInstance().getNews(getContext());
                    long endTime = System.currentTimeMillis();
                    Log.d("HoraDoOnibus", "getNews took " + (endTime - startTime) + " ms");
                    if (newsContent != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNews(newsContent);
                            }
                        });
                        newsTimeStamp = newsContent.getTimeStamp();
                    }
                } else {
                    newsTimeStamp = newsAdapter.getContentTimeStamp();
                }
                // Age in milliseconds. Content stamped 700,000 ms before startTime gives 700 s,
                // which is over the 600,000 ms limit, so a download starts. If nothing was
                // restored, newsTimeStamp stays 0, the age equals startTime, and a download always
                // starts.
                long diffInMillis = startTime - newsTimeStamp;
                Log.d("HoraDoOnibus", "News has been stored for " + (diffInMillis / 1000) + " seconds");
                // The null check keeps a second download from starting while one is in progress.
                // The field is set on the handler thread and cleared in showNews.
                if (diffInMillis > 600000 && newsDownloader == null) {
                    Log.d("HoraDoOnibus", "That's more than 600 seconds, so download it");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(true);
                            }
                            // showNews clears newsDownloader when any result arrives, which allows
                            // the next download.
                            newsDownloader = new NewsDownloader(newsSource, NewsFragment.this, new NewsContentParser(getContext()));
                            newsDownloader.start();
                        }
                    });
                } else {
                    Log.d("HoraDoOnibus", "That's less than 600 seconds, so skip the download");
                    // Keeps the swipe spinner visible for one second even when no download is
                    // needed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    }, 1000);
                }
            }
        });
        thread.start();
    }

    /**
     * When the fragment is visible, we refresh the news and register this to the analytics
     *
     * @param menuVisible the state of the fragment
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            refreshNews();
        }
        if (menuVisible && getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), "NewsFragment", "NewsFragment");
        }
    }

    /**
     * Displays the content
     *
     * @param newsContent the content, can be null
     */
    public void showNews(NewsContent newsContent) {
        // Cleared before the null checks, so a null result or a missing layout still allows later
        // downloads.
        this.newsDownloader = null;
        if (this.refreshLayout != null && this.newsAdapter != null) {
            if (newsContent != null) {
                this.newsAdapter.setContent(newsContent);
                Log.d("HoraDoOnibus", "Adapter has been populated with count => " + newsContent.getItems().size());
            } else {
                Log.d("HoraDoOnibus", "Adapter has been populated with count => 0");
            }
            this.refreshLayout.setRefreshing(false);
            // Emptiness is read from the adapter. A null result leaves earlier items in place and
            // keeps them visible.
            boolean isEmpty = this.newsAdapter.getItemCount() <= 0;
            this.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            this.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Called when the data is downloaded
     *
     * @param newsContent the downloaded and parsed object
     */
    @Override
    public void onNewsDownloaded(Object newsContent) {
        // The downloader delivers an Object, and this cast expects the NewsContent built by
        // NewsContentParser.
        showNews((NewsContent) newsContent);
    }

    /**
     * What happens when the user presses share or opens
     *
     * @param action 0 share, 1 open
     * @param item   the selected item
     */
    @Override
    public void onActionClick(int action, NewsItem item) {
        // Action 1 opens the link and 0 shares it; any other value does nothing.
        if (action == 1) {
            try {
                String url = item.getLink();
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                // A Custom Tab is used only if some activity handles its intent; otherwise a plain
                // VIEW intent is sent. Any exception is swallowed, but the open is still logged.
                if (getActivity().getPackageManager().queryIntentActivities(customTabsIntent.intent, 0).size() > 0) {
                    customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception ignored) {
                // Ignore
            }
            Utils.getInstance().logItemEventWithId(getContext(), "news_open", item.getSource());
        } else if (action == 0) {
            try {
                // Send failures are ignored, and the share event is logged either way.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, item.getLink());
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_news)));
            } catch (Exception ignored) {
                // Ignore
            }
            Utils.getInstance().logItemEventWithId(getContext(), "news_share", item.getSource());
        }
    }
}
