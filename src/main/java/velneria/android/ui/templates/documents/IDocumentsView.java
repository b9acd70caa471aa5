/*
 * Contract for the documents list that DocumentsViewController drives. init receives the connector
 * and layout settings, then the scroll listener is set, then the saved position is restored.
 */
package velneria.android.ui.templates.documents;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.omich.velo.handlers.IListenerInt;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public interface IDocumentsView {
    void init(@Nonnull PullToRefreshAttacher pullToRefreshAttacher,
              @Nonnull DocumentsViewController.IDocumentsConnector connector,
              boolean isPortrait, int columns, boolean isPeriodicalItems, boolean isOnTop);
    void setScrollListener(@Nullable IListenerInt positionHandler);
    void setSelection(int top);
}
