/*
 * Sets up the activity's action bar for a document page from a publishing item. Without an action
 * bar, an item or a positive publishing id, it hands control to the default handler. Otherwise it
 * colours the bar, hides the title and shows a logo from a local file, a downloaded image or the
 * item title. Through the connector, each loaded document of a periodical puts its issue number in
 * the title, and updateControllerItem swaps the item and runs the whole setup again.
 */
package velneria.android.ui.templates.document;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.images.ImageRequest;
import velneria.android.ui.templates.documents.DocumentsActionbarControllerItem;
import velneria.android.ui.utils.TextAnimateMarque;
import velneria.android.ui.utils.view.HomeIconResizer;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerVoid;

public final class DocumentActionBarController implements IDocumentActionBarController {
	@Nonnull
	private Activity mActivity;
	@Nullable
	private DocumentsActionbarControllerItem mControllerItem;
	@Nullable
	private IListenerVoid mDefaultActionBarHandler;
	@Nonnull
	private IPageConnectivity mPageConnectivity;
	@Nonnull
	private IDocumentActionBarConnector mConnector;
	@Nonnull
	private static final String TITLE_FORMAT = "\u2116 %s"; // \u2116 - знак номера

	public DocumentActionBarController(@Nonnull Activity activity,
	                                   @Nullable DocumentsActionbarControllerItem controllerItem,
	                                   @Nonnull IPageConnectivity pageConnectivity,
	                                   @Nonnull IDocumentActionBarConnector connector,
	                                   @Nullable IListenerVoid defaultActionBarHandler) {
		this.mActivity = activity;
		this.mControllerItem = controllerItem;
		this.mPageConnectivity = pageConnectivity;
		this.mDefaultActionBarHandler = defaultActionBarHandler;
		this.mConnector = connector;

		init();
	}

	private void init() {
		final ActionBar actionBar = mActivity.getActionBar();

		// A publishing id of zero or below counts as no item, so the default handler styles the
		// bar instead.
		if (actionBar == null || mControllerItem == null || mControllerItem.publishingId <= 0) {
			if (mDefaultActionBarHandler != null) {
				mDefaultActionBarHandler.handle();
			}

			return;
		}

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(mControllerItem.color));

		// дёргаем, чтобы скрыть
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// Each run of init registers one more handler with the connector.
		mConnector.subscribeDocumentsChanging(new DocumentFragment.IDocumentLoadedHandler() {
			@Override
			public void handle(@Nonnull DocumentItem documentItem) {
				// The handler reads mControllerItem when a document loads, not when it subscribed,
				// so it sees the item set by updateControllerItem. Example: issue number "12"
				// gives the title "№ 12".
				if (!documentItem.getIssueNumber().isEmpty() &&
						mControllerItem.isPeriodical) {
					// дёргаем, чтобы снова показать заголовок
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);

					// в периодике надо рисовать текст
					actionBar.setTitle(String.format(TITLE_FORMAT, documentItem.getIssueNumber()));
				}
			}
		});

		// The logo source is picked in this order: a cached local path, then the plain title when
		// the URL is null or empty, then a download.
		if (mControllerItem.imageLocalPath != null) {
			setLogoOnActionbar();
		} else if (mControllerItem.imageUrlPath == null || mControllerItem.imageUrlPath.isEmpty()) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setIcon(R.drawable.ab_logo);
			TextAnimateMarque.setMarqueActionBarTitle(mActivity);
			actionBar.setTitle(mControllerItem.title);
		} else {
			final ImageRequest request = new ImageRequest(mControllerItem.imageUrlPath, -1,
					mControllerItem.incrementalId, mPageConnectivity);
			request.execute(new IListener<String>() {
				@Override
				public void handle(@Nullable String object) {
					// Caching the path on the item means a later init takes the first branch and
					// skips a new request.
					mControllerItem.imageLocalPath = object;
					setLogoOnActionbar();
				}
			});
		}
	}

	@Override
	public boolean canUpdateConnector() {
		// Only a null item or an id of exactly 0 returns true, even though init also falls back
		// for negative ids.
		return mControllerItem == null || mControllerItem.publishingId == 0;
	}

	@Override
	public void updateControllerItem(@Nonnull DocumentsActionbarControllerItem item) {
		mControllerItem = item;
		// Re-running init applies the new colour and logo to the same action bar.
		init();
	}

	/***
	 * Метод прорисовки логотипа в актионбаре
	 */
	private void setLogoOnActionbar() {
		HomeIconResizer.calcHomeButtonDrawableIcon(mActivity, mControllerItem.imageLocalPath);
	}

	public interface IDocumentActionBarConnector {
		void subscribeDocumentsChanging(@Nonnull DocumentFragment.IDocumentLoadedHandler handler);
	}
}
