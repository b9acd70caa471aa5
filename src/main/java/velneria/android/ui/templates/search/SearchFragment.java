/*
 * Runs the search screen: it joins a per-page search connection from SearchConnectivityManager to
 * a results view controller and an action-bar controller. Each controller receives an anonymous
 * callback object. Through it, the controller sends text queries, node picks and period changes,
 * and every one of these shows the wait shadow, clears the request, sets the new criteria and
 * starts loading. The controllers pass back keyboard and save-state listeners, which are kept in
 * nullable fields. onCreate registers the page and must run before onCreateView, which reads the
 * page's request. State is kept in three bundles and restored from them in those two methods.
 */
package velneria.android.ui.templates.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.context.IKomContextManager;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.types.SearchNodeType;
import velneria.android.ui.types.SearchPeriodType;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

public class  SearchFragment extends KomFragment {
	@Nonnull
	public static final String LOG_TAG = "SearchFragment.LOG_TAG";
	/**
	 * Keys for the nested bundles in the saved state: one for the connection manager and one for
	 * each controller.
	 */
	private static final String BF_FRAGMENT_MANAGER_BUNDLE = "SearchFragment.BF_FRAGMENT_MANAGER_BUNDLE";
	private static final String BF_CONTROLLER_ACTOINBAR_BUNDLE = "SearchFragment.BF_CONTROLLER_ACTOINBAR_BUNDLE";
	private static final String BF_CONTROLLER_ACCURACY_BUNDLE = "SearchFragment.BF_CONTROLLER_ACCURACY_BUNDLE";

	@Inject IPageManager mPageManager;
	@Inject MainThreadImageLoader mImageLoader;
	@Inject Config mConfig;
	@Inject IRollBannerControllerProvider mRollProvider;
	@Inject KomFragment.ISettingsHolder mSettingsHolder;
	@Inject IErrorManager mErrorManager;
	@Inject SearchConnectivityManager mFragmentConnectivityManager;
	@Inject IKomContextProvider mKomContextProvider;

	/**
	 * Assigned in onCreateView, so any callback that shows or hides the shadow before the view
	 * exists would find it unset.
	 */
	@Nonnull private ISearchWaitShadowController mSearchWaitShadowController;
	/**
	 * Assigned in onCreate from registerPage; most callbacks and lifecycle methods use it.
	 */
	@Nonnull private SearchConnectivityManager.SearchPageConnectivityManager mSearchPageConnectivityManager;

	/**
	 * The four listeners below are supplied by the controllers through the callback objects and
	 * stay null until a controller registers them, so their uses check for null first.
	 */
	@Nullable private IListener<Boolean> mOnStateKeyboardListener;
	@Nullable private SearchActionbarController.IHideKeyboardListener mHideKeyboardListener;

	@Nullable private ISearchFragmentSavedInstanceStateListener mSavedInstanceStateActionbarListener;
	@Nullable private ISearchFragmentSavedInstanceStateListener mSavedInstanceStateAccuracyViewControllerListener;

	/** Слушатель событий экрана результатов поиска */
	@Nonnull private SearchViewController.ISearchViewController mISearchViewController = new SearchViewController.ISearchViewController()
	{
		// Logs an analytics event that carries the link id and depends on the template type. NEWS
		// and DOCUMENT first set a SEARCH context whose selected item is the link, then open the
		// link with the extra flag true and return early. VIDEO, AUDIO and GALLERY only log, then
		// fall through to the plain call below.
		public void handleLinkClick(@Nonnull PageManager.INodeLink link)
		{
			Map<String, String> flurryArgument = new HashMap<String, String>();
			flurryArgument.put(getResources().getString(R.string.flurry_argument_id), link.getId());

			switch (link.getTemplateType()) {
				case VIDEO:
				{
					FlurryAgent.logEvent(getResources().getString(R.string.event_video_search_results), flurryArgument);
					break;
				}
				case AUDIO:
				{
					FlurryAgent.logEvent(getResources().getString(R.string.event_audio_search_results), flurryArgument);
					break;
				}
				case GALLERY:
				{
					FlurryAgent.logEvent(getResources().getString(R.string.event_photogallery_search_results), flurryArgument);
					break;
				}
				case NEWS:
				{
					// настраиваем контекст
					IKomContextManager.KomContextOptions options = new IKomContextManager.KomContextOptions(0, 0);
					options.setSelectedItemId(link.getId());
					// Ties the context to this screen's page id, so the opened item is placed in
					// the context of this search.
					mKomContextProvider.getKomContextManager().setContextType(
							IKomContextManager.KomContextType.SEARCH,
							getStartPageData().pageId,
							options
					);

					FlurryAgent.logEvent(getResources().getString(R.string.event_news_search_results), flurryArgument);
					getPageManager().handleLinkClick(link, true);
					return;
				}
				case DOCUMENT:
				{
					// настраиваем контекст
					IKomContextManager.KomContextOptions options = new IKomContextManager.KomContextOptions(0, 0);
					options.setSelectedItemId(link.getId());
					mKomContextProvider.getKomContextManager().setContextType(
							IKomContextManager.KomContextType.SEARCH,
							getStartPageData().pageId,
							options

					);

					FlurryAgent.logEvent(getResources().getString(R.string.event_document_search_results), flurryArgument);
					getPageManager().handleLinkClick(link, true);
					return;
				}
			}

			// Reached for VIDEO, AUDIO, GALLERY and for any type the switch does not name; those
			// other types log no event.
			getPageManager().handleLinkClick(link);
		}

		public void triggerReloadingByPullUp() {
			// Restarts loading with the request as it is now stored, without changing any
			// criteria.
			mSearchPageConnectivityManager.start();
		}

		public void setOnLoadedNodesHandler(@Nonnull final SearchConnectivityManager.ISearchResponseNodesLoadedHandler handler) {
			mSearchPageConnectivityManager.setOnLoaderNodesHandler(handler);
		}

		public void setOnLoadedDocumentsHandler(@Nonnull final SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler handler) {
			// Wraps the handler so that each documents response hides the wait shadow and asks for
			// a roll banner before the caller sees it; nodes responses are passed through without
			// this step.
			mSearchPageConnectivityManager.setOnLoaderDocumentsHandler(new SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler()
			{
				public void handleResponse(@Nonnull SearchListViewItem response, @Nonnull SearchRequestItem requestItem)
				{
					mSearchWaitShadowController.hide();
					requestRollBanner();
					handler.handleResponse(response, requestItem);
				}
			});
		}

		public void sendSearchNode(@Nonnull SearchNodeType node) {
			mSearchWaitShadowController.show();
			// Resets the request before setting the node, so the new search starts from the node
			// alone.
			mSearchPageConnectivityManager.clearQuery();
			mSearchPageConnectivityManager.setSearchNode(node.id, node.name);
			mSearchPageConnectivityManager.start();
		}

		public void hideKeyboard() {
			if (mHideKeyboardListener != null)
				mHideKeyboardListener.hide();
		}

		public void sendChangedPeriod(@Nonnull SearchPeriodType searchPeriod) {
			mSearchWaitShadowController.show();
			// Reads the node id and name from a copy before clearQuery, then sets them back. A
			// period change therefore keeps the current node while the other criteria are reset,
			// for example a search inside one section that switches to another period.
			SearchRequestItem searchRequestItem = mSearchPageConnectivityManager.getCopyOfSearchRequest();
			String nodeId = searchRequestItem.nodeID;
			String nodeName = searchRequestItem.nodeName;
			mSearchPageConnectivityManager.clearQuery();
			mSearchPageConnectivityManager.setSearchNode(nodeId, nodeName);
			mSearchPageConnectivityManager.setSearchPeriod(searchPeriod);
			mSearchPageConnectivityManager.start();
		}

		public void setOnSaveInstanceStateAccuracyViewControllerListener(@Nonnull ISearchFragmentSavedInstanceStateListener listener) {
			mSavedInstanceStateAccuracyViewControllerListener = listener;
		}

		// Forwards keyboard visibility from the results view to the listener the action bar
		// registered, if any.
		public void setKeyboardState(boolean isShowedKeyboard) {
			if (mOnStateKeyboardListener != null)
				mOnStateKeyboardListener.handle(isShowedKeyboard);
		}
	};

	/** Слушатель состояний поиска */
	@Nonnull private SearchActionbarController.ISearchActionbarController mISearchActionbarController = new SearchActionbarController.ISearchActionbarController()
	{
		// Follows the same order as a node search: shadow, reset, set the text, start.
		public void sendSearchQuery(@Nonnull String searchQuery) {
			mSearchWaitShadowController.show();
			mSearchPageConnectivityManager.clearQuery();
			mSearchPageConnectivityManager.setSearchQuery(searchQuery);
			mSearchPageConnectivityManager.start();
		}

		public void setHideKeyboardListener(@Nonnull SearchActionbarController.IHideKeyboardListener handler) {
			mHideKeyboardListener = handler;
		}

		@Override public void setOnSaveInstanceStateListener(ISearchFragmentSavedInstanceStateListener listener) {
			mSavedInstanceStateActionbarListener = listener;
		}

		public void setOnStateKeyboardListener(@Nonnull IListener<Boolean> listener) {
			mOnStateKeyboardListener = listener;
		}

		@Nonnull
		public String getSearchQuery() {
			// The action bar reads the query back from the connection manager, so the manager
			// holds the current text.
			return mSearchPageConnectivityManager.getSearchQuery();
		}
	};

	public SearchFragment() { }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when there is no saved state or the key is absent, as after a first launch;
		// otherwise the manager's earlier state is handed to registerPage.
		final Bundle bundleFragmentManager = savedInstanceState == null || !savedInstanceState.containsKey(BF_FRAGMENT_MANAGER_BUNDLE) ? null : savedInstanceState.getBundle(BF_FRAGMENT_MANAGER_BUNDLE);
		// Registers with both the unique page id and the page id, but
		// unregisterConnectivityManager later passes only the page id.
		mSearchPageConnectivityManager = mFragmentConnectivityManager.registerPage(getStartPageData().uniquePageId, getStartPageData().pageId, bundleFragmentManager);
		mSearchPageConnectivityManager.setErrorListener(new INistener<String>()
		{
			@Override public void handle(@Nonnull final String message)
			{
				// When the user chooses retry, loading restarts with the same request; otherwise
				// the keyboard is shown again and the wait shadow is removed.
				mErrorManager.showErrorDialog(message, new IListenerBoolean() {
					@Override public void handle(boolean tryAgain)
					{
						if (tryAgain)
							mSearchPageConnectivityManager.start();
						else
						{
							mHideKeyboardListener.show();
							mSearchWaitShadowController.hide();
						}
					}

				});
			}
		});
	}

	public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		setDefaultActionBar();

		View view = inflater.inflate(R.layout.kom_search_fragment, container, false);

		// Each controller bundle may be absent, because onSaveInstanceState writes it only when
		// that controller registered a save listener.
		final Bundle saveInstanceStateActionbarController = savedInstanceState == null || !savedInstanceState.containsKey(BF_CONTROLLER_ACTOINBAR_BUNDLE) ? null : savedInstanceState.getBundle(BF_CONTROLLER_ACTOINBAR_BUNDLE);
		final Bundle saveInstanceStateAccuracyViewController = savedInstanceState == null || !savedInstanceState.containsKey(BF_CONTROLLER_ACCURACY_BUNDLE) ? null : savedInstanceState.getBundle(BF_CONTROLLER_ACCURACY_BUNDLE);

		// Created before the controllers are set up, since their callbacks may show the shadow as
		// soon as a query is sent.
		mSearchWaitShadowController = new SearchWaitShadowController(view);
	    // Passes whether the query is empty so the action bar can set its starting state.
	    SearchActionbarController.initSearchViewController(getActivity(), saveInstanceStateActionbarController, mISearchActionbarController, mSearchPageConnectivityManager.isQueryEmpty());
	    // Gives the view a copy of the current request so it can show the restored criteria
	    // without changing the manager's request.
	    SearchViewController.initSearchViewController(getActivity(), view, saveInstanceStateAccuracyViewController, mISearchViewController, mSearchPageConnectivityManager.getCopyOfSearchRequest(), mSettingsHolder);

	    getPageManager().checkHomeAsUp();

		return view;
	}

	public void onStart() {
		super.onStart();
		// The roll banner is shown only in tablet layout and only when the bottom banner is
		// enabled; requestRollBanner uses the same test.
		if (mConfig.isTabletView() && isShowBottomBanner()) {
			final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
			rollBannerController.show();
		}
	}

	public void onPause() {
		super.onPause();
		// Loading is stopped while paused, and onResume does not restart it; it starts again only
		// after a new query, a pull-up or a retry.
		mSearchPageConnectivityManager.stop();
	}

	public void onResume()
	{
		super.onResume();

        /* Flurry - открытие экрана поиска */
		Map<String, String> flurryArgument = new HashMap<String, String>();
		// Logs a search-screen event with the page id on every resume, not only on the first one.
		flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_search), flurryArgument);

        // Updates the page id and incremental id on each resume so that later requests use the
        // current values.
        mSearchPageConnectivityManager.setPageId(getStartPageData().pageId);
        mSearchPageConnectivityManager.setIncrementalId(getIncrementalId());

		// Shows the keyboard only when no results are loaded yet, so coming back to a results page
		// leaves it closed.
		if (mHideKeyboardListener != null && !mSearchPageConnectivityManager.hasData())
			mHideKeyboardListener.show();
	}

	@Override public void onStop()
	{
		// Hides the keyboard before the superclass stops the fragment.
		if (mHideKeyboardListener != null)
			mHideKeyboardListener.hide();
		super.onStop();
	}

	@Override public boolean onBackPressed() {
		// Unregisters the page before leaving by back or up, so the manager's state for this page
		// is released; an ordinary stop keeps it.
		unregisterConnectivityManager();
		return super.onBackPressed();
	}

	@Override public boolean onUpPressed() {
		unregisterConnectivityManager();
		return super.onUpPressed();
	}

	/** {@inheritDoc} */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The manager's state is always saved, while each controller bundle is written only when
		// its listener exists.
		outState.putBundle(BF_FRAGMENT_MANAGER_BUNDLE, mSearchPageConnectivityManager.createStateBundle());
		if (mSavedInstanceStateActionbarListener != null)
			outState.putBundle(BF_CONTROLLER_ACTOINBAR_BUNDLE, mSavedInstanceStateActionbarListener.getStateBundle());
		if (mSavedInstanceStateAccuracyViewControllerListener != null)
			outState.putBundle(BF_CONTROLLER_ACCURACY_BUNDLE, mSavedInstanceStateAccuracyViewControllerListener.getStateBundle());
	}

    private void unregisterConnectivityManager()
    {
        mFragmentConnectivityManager.unregisterPage(getStartPageData().pageId);
    }

    /**
     * Called from the documents response wrapper after each result. It passes the unique page id,
     * the incremental id, whether the page was opened from the start node, and the manager's stat
     * page to the banner controller.
     */
    private void requestRollBanner() {
		if (mConfig.isTabletView() && isShowBottomBanner()) {
			final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();

			final int uniqueId = getStartPageData().uniquePageId;
			rollBannerController.requestBannerForView(uniqueId, getIncrementalId(), getPageManager().isOpenedFromStartNode(uniqueId), mSearchPageConnectivityManager.getStatPage());
		}
	}

	/**
	 * Implemented by the controllers so the fragment can gather their state into its own
	 * saved-instance bundle.
	 */
	public static abstract interface ISearchFragmentSavedInstanceStateListener {
		@Nonnull Bundle getStateBundle();
	}
}
