/*
 * Shows tablet documents in a MosaicView, with an optional header on top. init creates a
 * DocumentsTabletAdapter and makes it both the adapter and the click listener. It also subscribes
 * to document updates, which end the pull-to-refresh indicator and pass the data to the adapter.
 * setHeaderFiller builds the header, and updateHeaderFiller refreshes it in place.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.templates.documents.mosaic.MosaicView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class DocumentsTabletView extends MosaicView implements IDocumentsView, DocumentsHeaderController.IHeaderKeeper {

    @Nullable
    private View mHeaderView;

    @Nullable
    private DocumentsHeaderController.IHeaderFiller mHeaderFiller;

    public DocumentsTabletView(Context context) {
        super(context);
    }

    public DocumentsTabletView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentsTabletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new header view through the filler; passing null removes the header.
     */
    public void setHeaderFiller(@Nullable DocumentsHeaderController.IHeaderFiller headerFiller) {
        mHeaderFiller = headerFiller;
        mHeaderView = headerFiller != null ? headerFiller.fillHeaderView(null) : null;
        setTopHeaderView(mHeaderView);
    }

    /**
     * Refills the existing header view and does nothing when no filler is set.
     */
    public void updateHeaderFiller() {
        if (mHeaderFiller != null) {
            mHeaderFiller.fillHeaderView(mHeaderView);
        }
    }

    @Override
    public void init(@Nonnull final PullToRefreshAttacher pullToRefreshAttacher, @Nonnull DocumentsViewController.IDocumentsConnector connector, boolean isPortrait, int columnsNumber, boolean isPeriodical, boolean hideUnderHeaderView) {
        final DocumentsTabletAdapter adapter = new DocumentsTabletAdapter(getContext(), connector, isPortrait, columnsNumber, isPeriodical);
        // The view and the adapter get the same column count.
        setColumnsNumber(columnsNumber);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        connector.subscribeDocumentsChanging(new DocumentsConnectivityManager.IDocumentsLoadedHandler() {
            @Override
            public void handleDocumentsUpdated(@Nonnull DocumentsConnectivityManager.Documents documents, boolean isAbleToLoadMore, boolean isChanged) {
                // Runs on every update, so the refresh indicator stops even when nothing changed.
                pullToRefreshAttacher.setRefreshComplete();
                adapter.handleDocumentsUpdated(documents, isAbleToLoadMore, isChanged);
            }
        });
    }

}
