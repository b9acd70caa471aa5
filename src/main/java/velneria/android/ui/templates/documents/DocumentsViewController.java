/*
 * Wires a documents screen to its connector in one static call. Pulling to refresh asks the
 * connector to reload. The documents view found in the container is set up with orientation and
 * column count from resources, and for periodical publications a header controller is attached to
 * that same view. IDocumentsConnector is what the view is handed to request documents, images,
 * navigation and purchases, and through it loaded documents and banners come back by subscription.
 * The view is initialised first, then given the scroll listener, then moved to the saved position.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.ads.IInnerBannerUpdateHandler;
import velneria.android.ui.templates.purchase.PurchaseRequestData;

import org.omich.velo.handlers.IListenerInt;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public final class DocumentsViewController {
	public static interface IDocumentsConnector{
		public void subscribeDocumentsChanging(@Nonnull DocumentsConnectivityManager.IDocumentsLoadedHandler handler);
		public void reloadDocuments();
		public void loadMoreDocuments();
		public void handleLinkClick(@Nonnull PageManager.INodeLink link);
		public void loadImage(@Nonnull String url, @Nonnull MainThreadImageLoader.IMtImageLoadingListener listener);
		public void stopLoadingImages();
		public boolean isTablet();
		public void subscribeBannerChanging(@Nonnull IInnerBannerUpdateHandler handler);
		@Nonnull
		public PageManager.StartPageData getStartPageData();
		public void handleUrlClick(@Nonnull String urlString);
		public void purchaseIssue(@Nonnull PurchaseRequestData purchaseRequestData);
		public void handleScreenLoaded();
		public void sendBannerShownEvent();
	}

	/**
	 * The container must hold a view with id documents_nodesList that implements IDocumentsView.
	 * When the publication is periodical, that view must also implement IHeaderKeeper, since both
	 * casts are unchecked. A null komPublishing is treated as non-periodical, with no header.
	 */
	public static void initDocumentsViewController(@Nonnull final Context context, @Nonnull PullToRefreshLayout container,
	            @Nonnull PullToRefreshAttacher pullToRefreshAttacher,
	            @Nonnull final IDocumentsConnector connector, boolean withNode, int currentScrollPosition,
	            @Nullable Settings.KomPublishing komPublishing,
	            @Nonnull IListenerInt positionHandler, @Nonnull DocumentsHeaderController.IDocumentsHeaderController docControllerHandler){
		final boolean isPeriodicalItems = komPublishing != null && komPublishing.isPeriodical;
		container.setPullToRefreshAttacher(pullToRefreshAttacher, new PullToRefreshAttacher.OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				connector.reloadDocuments();
			}
		});
		final IDocumentsView documentsView = (IDocumentsView) container.findViewById(R.id.documents_nodesList);
		if(isPeriodicalItems){
			DocumentsHeaderController.initClass(context, (DocumentsHeaderController.IHeaderKeeper)documentsView,
						new DocumentsHeaderController.DocumentsHeaderControllerData(komPublishing.color,
									komPublishing.name, komPublishing.isPeriodical), docControllerHandler);
		}
		final boolean isPortrait = container.getResources().getBoolean(R.bool.kom_documents_orientation_isPortrait);
		// withNode selects the documentswithnews column resource instead of the plain one. Both
		// are resource integers, so they can differ by screen configuration.
		final int columnsResId = withNode ? R.integer.kom_documentswithnews_columns_number
				: R.integer.kom_documents_columns_number;

		int columns = container.getResources().getInteger(columnsResId);
		// isOnTop is true only for a saved position of 0 or less. A fresh screen at 0 counts as
		// the top, while 5 does not.
		documentsView.init(pullToRefreshAttacher, connector, isPortrait, columns, isPeriodicalItems, currentScrollPosition <= 0);
		documentsView.setScrollListener(positionHandler);
		documentsView.setSelection(currentScrollPosition);
	}
}
