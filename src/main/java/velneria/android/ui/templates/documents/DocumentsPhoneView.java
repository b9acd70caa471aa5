/*
 * Phone list of documents with pinned section rows. init creates a DocumentsPhoneAdapter, sets it
 * as the adapter and item-click listener, and forwards document and banner updates from the
 * connector to it. A header filler may be set before or after init and is handed to the adapter
 * once it exists. If a filler was present at init and hideUnderHeaderView is set, the first
 * document update scrolls the list so the header is partly hidden under the action bar. Scroll
 * events go to the adapter first, then to an optional listener.
 */
package velneria.android.ui.templates.documents;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AbsListView;

import com.hb.views.PinnedSectionListView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.IInnerBannerUpdateHandler;

import org.omich.velo.handlers.IListenerInt;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class DocumentsPhoneView extends PinnedSectionListView implements IDocumentsView, DocumentsHeaderController.IHeaderKeeper {
    /**
     * Null until init runs; setHeaderFiller and updateHeaderFiller check for this, and the scroll
     * callback relies on init having run first.
     */
    private DocumentsPhoneAdapter mAdapter;
    /**
     * Set only when a header filler exists at init and cleared on the first document update that
     * scrolls, so the scroll under the header happens once.
     */
    private boolean mScrollUnderHeaderView;

    @Nullable
    private DocumentsHeaderController.IHeaderFiller mHeaderFiller;

    public DocumentsPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentsPhoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setHeaderFiller(@Nullable DocumentsHeaderController.IHeaderFiller headerFiller) {
        // Kept so that init can pass it to the adapter when it is set before init.
        mHeaderFiller = headerFiller;

        if (mAdapter != null)
            mAdapter.setHeaderFiller(headerFiller);
    }

    @Override
    public void updateHeaderFiller() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void init(@Nonnull final PullToRefreshAttacher pullToRefreshAttacher,
                     @Nonnull DocumentsViewController.IDocumentsConnector connector,
                     boolean documentsAreInPortrait,
                     int ignored_columnsNumber,
                     boolean isPeriodical,
                     final boolean hideUnderHeaderView) {
        setShadowVisible(true);
        setShadowParams(getContext().getResources().getColor(R.color.kom_documentsWithNews_bg_color), 2);
        setFastScrollEnabled(false);

        mAdapter = new DocumentsPhoneAdapter(getContext(), connector, documentsAreInPortrait, isPeriodical);
        if (mHeaderFiller != null) {
            mAdapter.setHeaderFiller(mHeaderFiller);
            mScrollUnderHeaderView = true;
        }

        setAdapter(mAdapter);
        setOnItemClickListener(mAdapter);

        connector.subscribeDocumentsChanging(new DocumentsConnectivityManager.IDocumentsLoadedHandler() {
            @Override
            public void handleDocumentsUpdated(@Nonnull DocumentsConnectivityManager.Documents documents, boolean isAbleToLoadMore, boolean isChanged) {
                // The pull-to-refresh indicator stops on every update, including one where nothing
                // changed.
                pullToRefreshAttacher.setRefreshComplete();

                mAdapter.handleDocumentsUpdated(documents, isAbleToLoadMore, isChanged);
                if (mScrollUnderHeaderView && hideUnderHeaderView) {
                    mScrollUnderHeaderView = false;
                    // A zero delay runs the scroll after the current message, once the list has
                    // taken in the new documents.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Row 1 is the first row after the header at position 0.
                            setSelection(1);
                            ActionBar actionBar = ((Activity)getContext()).getActionBar();
                            // Example: a header 300 px tall under a 56 px action bar gives 244, so
                            // row 1's top sits 244 px down and 56 px of the header is scrolled out
                            // of sight. The cast requires the context to be an Activity that has
                            // an action bar.
                            int scrollY = mHeaderFiller.getHeight() - actionBar.getHeight();
                            setSelectionFromTop(1, scrollY);
                        }
                    }, 0);
                }
            }
        });

        connector.subscribeBannerChanging(new IInnerBannerUpdateHandler() {
            @Override
            public void handle(@Nullable BannerInfo bannerInfo, int listPosition) {
                mAdapter.handleBanner(bannerInfo, listPosition);
            }
        });


    }

    @Override
    public void setScrollListener(@Nullable final IListenerInt scrollListener) {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The adapter sees every scroll event; the optional listener receives only the
                // first visible position.
                mAdapter.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                if (scrollListener != null)
                    scrollListener.handle(firstVisibleItem);
            }
        });
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll offset is logged at debug level before the normal scroll.
        Log.d("velneria.cosic", String.format("scrollX=%d, scrollY=%d", x, y));

        super.scrollTo(x, y);
    }
}
