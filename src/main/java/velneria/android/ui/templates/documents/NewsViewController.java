/*
 * Sets up the news list screen. initNewsViewController finds the list, loader and pull-to-refresh
 * views inside a root view and bundles them with a new NewsAdapter into a NewsViewHolder. The
 * holder does nothing until updateConnector links it to an INewsConnector. After that, pull
 * gestures call requestNewsUp, and each news update from the connector feeds the adapter, ends the
 * refresh indicator and replaces the progress bar with the list. The holder also saves and
 * restores the list's scroll position and selection through KomContextOptions.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.IInnerBannerUpdateHandler;
import velneria.android.ui.templates.context.IKomContextManager;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class NewsViewController {

    @Nullable
    public static NewsViewHolder initNewsViewController(@Nonnull View root) {
        // A root without a context skips every view lookup and yields null, so callers must handle
        // a null holder.
        final Context context = root.getContext();
        NewsViewHolder result = null;
        if (context != null) {
            final PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.news_container);
            final ProgressBar mProgressBar = (ProgressBar) root.findViewById(R.id.news_progress_loader);
            // The list container stays hidden until the first news update in updateConnector shows
            // it and hides the progress bar.
            mPullToRefreshLayout.setVisibility(View.GONE);

            final ListView listview = (ListView) root.findViewById(R.id.news_list);

            final TextView listHeaderText = (TextView) root.findViewById(R.id.header_text);
            listHeaderText.setText(context.getString(R.string.kom_newslist_header_title));
            final ImageView listImageView = (ImageView) root.findViewById(R.id.news_list_imageview);
            final View shadowView = root.findViewById(R.id.news_list_shadow);
            final NewsAdapter mNewsAdapter = new NewsAdapter(context, listview, listImageView, shadowView);

            result = new NewsViewHolder(root, mNewsAdapter, listview, mProgressBar, mPullToRefreshLayout);
        }
        return result;
    }

    public static final class NewsViewHolder implements IKomContextManager.IKomContextOptionsHolder {

        public final NewsAdapter mNewsAdapter;
        public final ListView mListView;
        public final ProgressBar mProgressBar;
        public final PullToRefreshLayout mPullToRefreshLayout;
        public final View container;


        /**
         * Null until updateConnector runs.
         */
        private INewsConnector mNewsConnector;

        public NewsViewHolder(final View container, final NewsAdapter newsAdapter, final ListView listView, final ProgressBar progressBar,
                               final PullToRefreshLayout pullToRefreshLayout) {
            this.container = container;
            mNewsAdapter = newsAdapter;
            mListView = listView;
            mProgressBar = progressBar;
            mPullToRefreshLayout = pullToRefreshLayout;
        }

        /**
         * Can be called more than once. The refresh listener reads the field when a refresh
         * starts, so pulls go to the connector set last. Each call also subscribes new handlers on
         * the connector it is given.
         */
        public void updateConnector(@Nonnull final INewsConnector connector, @Nonnull final PullToRefreshAttacher pullToRefreshAttacher) {
            mNewsConnector = connector;
            mNewsAdapter.setConnector(mNewsConnector);
            mPullToRefreshLayout.setPullToRefreshAttacher(pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
                @Override
                public void onRefreshStarted(final View view) {
                    mNewsConnector.requestNewsUp();
                }
            });

            mNewsConnector.subscribeNewsChanging(new NewsConnectivityManager.INewsUpdatedHandler() {
                @Override
                public void onNewsUpdated(final List<NewsItem> news, final boolean downside, final boolean cleanup) {
                    // Ends the refresh spinner on every update, whether or not a pull started it.
                    if (pullToRefreshAttacher != null) {
                        pullToRefreshAttacher.setRefreshComplete();
                    }
                    // With cleanup, the adapter is emptied before the new items go in, which
                    // replaces the list. Without it, items are added to the existing ones, and
                    // downside is passed through to add.
                    if (cleanup) {
                        mNewsAdapter.clear();
                    }
                    mNewsAdapter.add(news, downside);
                    mPullToRefreshLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            mNewsConnector.subscribeBannerChanging(new IInnerBannerUpdateHandler() {
                @Override
                public void handle(@Nullable final BannerInfo info, final int index) {
                    // Forwards the banner and its index unchanged; info may be null.
                    mNewsAdapter.addBanner(info, index);
                }
            });
        }

        @Nonnull
        @Override
        public IKomContextManager.KomContextOptions createOptions() {
            // Takes the first visible adapter position and the pixel top of the first child. For
            // example, item 5 scrolled 40 px out of view gives position 5 and top -40. An empty
            // list has no child, so top falls back to 0.
            final int scrollPosition = mListView.getFirstVisiblePosition();
            final View v = mListView.getChildAt(0);
            final int top = v != null ? v.getTop() : 0;
            return new IKomContextManager.KomContextOptions(top, scrollPosition);
        }

        @Override
        public void applyOptions(@Nonnull final IKomContextManager.KomContextOptions options) {
            // Restores the scroll saved by createOptions.
            mListView.setSelectionFromTop(options.firstVisibleItemPosition, options.topViewPosition);
            final String selectedId = options.getSelectedItemId();
            // A selected id of "-1" leaves the adapter's selection as it is, while the off-screen
            // flag below is applied in every case.
            if (!"-1".equals(selectedId)) {
                mNewsAdapter.setSelectedId(selectedId);
            }
            mNewsAdapter.setSelectedOffScreen(options.isOffSelectedDocument());
        }
    }


    /**
     * Of these methods, the holder calls requestNewsUp and the two subscribe methods.
     */
    public static interface INewsConnector {

        void requestNewsUp();

        void requestNewsDown();

        void startRegularUpdating();

        void stopRegularUpdating();

        void subscribeNewsChanging(@Nonnull NewsConnectivityManager.INewsUpdatedHandler handler);

        void subscribeBannerChanging(@Nonnull IInnerBannerUpdateHandler handler);

        void handleLinkClick(@Nonnull PageManager.INodeLink link);

        void handleUrlClick(@Nonnull String link);

        void sendBannerShownEvent();

        boolean isTablet();
    }


}
