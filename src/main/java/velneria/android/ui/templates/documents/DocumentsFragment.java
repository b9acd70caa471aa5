/*
 * Shows a list of documents for the page described by StartPageData, optionally paired with a news
 * list that sits in a horizontal pager on phones and next to the documents on tablets. onCreate
 * registers per-page news, documents and issues connectivity managers and builds one banner
 * controller for each list. onCreateView inflates a layout chosen by the tablet flag and the
 * template type, then binds DocumentsViewController through DocumentsConnector and
 * NewsViewController through NewsConnector. onResume starts loading through resumeDocuments, and
 * onPause stops every manager. For DOCUMENTS_OF_ISSUE, the issues request runs first, and its
 * first issue replaces the template type and page id before documents load.
 */
package velneria.android.ui.templates.documents;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IFragmentPushAnimationProvider;
import velneria.android.ui.modelmanagers.PageManager.INodeLink;
import velneria.android.ui.modelmanagers.PageManager.NodeLink;
import velneria.android.ui.modelmanagers.PageManager.StartPageData;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader.IMtImageLoadingListener;
import velneria.android.ui.modelmanagers.images.MainThreadImageManager;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.IKomFragment;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.IInnerBannerUpdateHandler;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.ads.InnerBannerController;
import velneria.android.ui.templates.ads.InnerBannerController.BannerPosition;
import velneria.android.ui.templates.ads.InnerBannerController.IInnerBannerConnector;
import velneria.android.ui.templates.ads.ListBannerController;
import velneria.android.ui.templates.ads.PopupBannerConnector;
import velneria.android.ui.templates.ads.SendAdStatEventReceiver;
import velneria.android.ui.templates.ads.SendAdStatEventReceiver.StatEventData;
import velneria.android.ui.templates.context.IKomContextManager.KomContextOptions;
import velneria.android.ui.templates.context.IKomContextManager.KomContextType;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.Documents;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.IDocumentsFinishHandler;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.IDocumentsLoadedHandler;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.IHeaderDataLoadedHandler;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.IParentNodeLoadedHandler;
import velneria.android.ui.templates.documents.DocumentsHeaderController.IDocumentsHeaderController;
import velneria.android.ui.templates.documents.DocumentsViewController.IDocumentsConnector;
import velneria.android.ui.templates.documents.NewsConnectivityManager.INewsUpdatedHandler;
import velneria.android.ui.templates.issues.IssueItem;
import velneria.android.ui.templates.issues.IssueProgressItem;
import velneria.android.ui.templates.issues.IssueProgressManager;
import velneria.android.ui.templates.issues.IssuesConnectivityManager;
import velneria.android.ui.templates.issues.IssuesResponceItem;
import velneria.android.ui.templates.purchase.IPurchaseWaitCallback;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.types.NodeType;
import velneria.android.ui.utils.view.PagingHorizontalScrollView;
import velneria.android.ui.viewcontrollers.settings.RestorePurchasesBusEvent;

import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.IListenerInt;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Acts as the fragment for the documents templates and also supplies the slide-out animation used
 * when the next fragment is pushed.
 */
public class DocumentsFragment extends KomFragment implements
		IKomFragment, IFragmentPushAnimationProvider {
	
	/**
	 * Key looked up inside the nested "PageManager.BF_BUNDLE_FRAGMENT" bundle of the arguments. If
	 * it names the DOCUMENT template, a phone opens this screen on its news page.
	 */
	@Nonnull public static final String BF_BEFORE_TEMPLATE_FRAMENT = "DocumentsFragment.beforeTemplateFragment";
	
	private static final String LOG_TAG = "velneria.android.ui";
	/**
	 * Saved-state keys for the template type and page id, which can differ from StartPageData
	 * after an issue redirect.
	 */
	private static final String BF_CURRENT_TEMPLATETYPE = "DocumentsFragment.BF_CURRENT_TEMPLATETYPE";
	private static final String BF_CURRENT_PAGEID = "DocumentsFragment.BF_CURRENT_PAGEID";
	/**
	 * Saved-state keys: each page manager's own bundle, the list scroll position, the news-screen
	 * flag and the parcelled action bar item.
	 */
	@Nonnull private static final String BF_NEWS_MANAGER_STATE = "DocumentsFragment.newsState";
	@Nonnull private static final String BF_DOCUMENTS_SCROLL_POSITION = "DocumentsFragment.documentsScrollPosition";
	@Nonnull private static final String BF_DOCUMENTS_MANAGER_STATE = "DocumentsFragment.documentsManagerState";
	@Nonnull private static final String BF_NEED_OPEN_NEWS_SCREEN = "DocumentsFragment.BF_NEED_OPEN_NEWS_SCREEN";
	@Nonnull private static final String BF_DOCUMENTS_ACTIONBAR_ITEM = "DocumentsFragment.BF_DOCUMENTS_ACTIONBAR_ITEM";
	
	/**
	 * Length of the push TranslateAnimation in milliseconds.
	 */
	private static final int		TRANSLATE_ANIMATION_DURATION = 200;
	
	@Inject	MainThreadImageLoader								mImageLoader;
	@Inject Config      								 		mConfig;
	@Inject	IPullToRefreshAttacherHolder						mPullToRefreshAttacherHolder;
	@Inject IErrorManager 										mErrorManager;
	@Inject	NewsConnectivityManager								mNewsConnectivityManager;
	@Inject DocumentsConnectivityManager						mDocumentsConnectivityManager;
	@Inject IKomContextProvider 								mKomContextProvider;
	@Inject Bus													mBus;
	@Inject ISettingsHolder										mSettingsHolder;
	@Inject ILinksManager										mLinksManager;
	@Inject	IRollBannerControllerProvider						mRollProvider;
	
	/**
	 * Begins as StartPageData.templateType and pageId. restoreSaveInstanceState overrides both
	 * from saved state, and the issues handler replaces them with the first issue's node.
	 */
	private ETemplateType 										mCurrentTemplateType;
	private String												mCurrentPageId;
	private View												mContentView;
	/**
	 * Kept current by the scroll listener passed to DocumentsViewController and saved, so a
	 * recreated list starts at the same position.
	 */
	private int													mDocumentsScrollPosition;
	private NewsConnectivityManager.NewsPageConnectivityManager	mNewsPageConnectivityManager;
	@Nonnull private DocumentsConnectivityManager.DocumentsPageConnectivityManager	mDocumentsPageConnectivityManager;
	@Nullable private NewsViewController.NewsViewHolder 		mNewsViewHolder;
	// TODO Лишняя переменная - можно определять по mNewsViewHolder?
	private boolean												mConnectorInitialized;
	private MainThreadImageManager			 					mImageManager;
	private NewsConnector										mNewsConnector;
	@Nullable
	private IInnerBannerUpdateHandler 							mNewsBannerUpdateHandler;
	@Nullable
	private IInnerBannerUpdateHandler 							mDocumentsBannerUpdateHandler;
	@Nullable
	private SendAdStatEventReceiver								mSendAdStatEventReceiver;
	@Nonnull private InnerBannerController						mNewsListBannerController;
	@Nonnull private InnerBannerController 						mDocumentsListBannerController;
	@Nonnull private DocumentsActionbarController				mDocumentsActionbarController;
	/**
	 * Set by RestorePurchasesBusEvent. While it is true, resumeDocuments asks the documents
	 * manager to reload instead of calling start.
	 */
	private boolean												mIsRestorePurchases;
	private View mNewsLayout;
	/**
	 * When true, and the layout has a pager, the first draw switches to the news page. The flag is
	 * cleared as soon as that switch happens.
	 */
	private boolean mNeedOpenNewsScreen;
	private IssueProgressManager 								mIssueProgressManager;
	@Nullable
	private IssueProgressItem.IIssuesProgressItemListener mInquiryDownloadIssueProgressListener;
	
	@Nonnull private IssuesConnectivityManager mIssuesConnectivityManager;
	/**
	 * Publishing data shown in the action bar. It is built in onCreate from saved state or
	 * settings, rebuilt when documents load, and replaced through the action bar controller
	 * callback.
	 */
	@Nullable private DocumentsActionbarControllerItem mDocumentsActionbarControllerItem;

	// TODO Всё-таки лучше избавиться от этого и разработать |fragment -> tabletController, phoneController| механизм
	private final class NewsConnector implements NewsViewController.INewsConnector{
		/**
		 * Whether the last news banner load actually started, and the dataChanged flag it used, so
		 * repeatLastBannerRequest can retry with the same flag.
		 */
		private 		boolean mLastBannerRequestSucceed, mLastDataChanged;
		
		/**
		 * Retries only a failed attempt. For example, news may arrive while the stat page is still
		 * 0, so loadNewsBanner returns false; the next documents update, with a nonzero stat page,
		 * calls this and the banner loads.
		 */
		public void repeatLastBannerRequest(){
			if (!mLastBannerRequestSucceed)
				mLastBannerRequestSucceed = loadNewsBanner(mLastDataChanged);
		}
		
		@Override
		public void handleLinkClick(@Nonnull INodeLink link) { 
			Map<String, String> articleChoiceFlurryArguments = new HashMap<String, String>();
			articleChoiceFlurryArguments.put(getResources().getString(R.string.flurry_argument_id), link.getId());
			FlurryAgent.logEvent(getResources().getString(R.string.event_news_list_documents_with_news), articleChoiceFlurryArguments);
			
			getPageManager().handleLinkClick(link, true);

			final KomContextOptions komContextOptions;
			if (mNewsViewHolder != null) {
				komContextOptions =	mNewsViewHolder.createOptions();
				komContextOptions.setSelectedItemId(link.getId());
			} else {
				komContextOptions = null;
			}
			
			mKomContextProvider.getKomContextManager().setContextType(KomContextType.NEWS, 
					getStartPageData().pageId, komContextOptions);
		}
		@Override
		public void handleUrlClick(@Nonnull String url) {
			// A URL inside the news list is reported to the news banner controller as a banner
			// click before the links manager opens it.
			mNewsListBannerController.onBannerClick();
			mLinksManager.handleLink(url);
		}
		@Override
		public void subscribeNewsChanging(@Nonnull final INewsUpdatedHandler handler) {
			// Wraps the view's handler so each news update also triggers a news banner load. When
			// no news page manager is registered, nothing is subscribed.
			if (mNewsPageConnectivityManager != null) {
				mNewsPageConnectivityManager.setOnNewsLoadedHandler(new INewsUpdatedHandler() {
					@Override
					public void onNewsUpdated(@Nonnull List<NewsItem> newsItems, boolean toEnd, boolean clear) {
						if (handler != null)
							handler.onNewsUpdated(newsItems, toEnd, clear);
						// Data counts as changed only for a nonempty update that is not appended
						// to the end. For example, 3 items refreshed at the top give true, and a
						// page of older items loaded at the end gives false.
						mLastDataChanged = !toEnd && !newsItems.isEmpty();
						mLastBannerRequestSucceed = loadNewsBanner(mLastDataChanged);
					}
				});
			}
		}

		@Override
		public void subscribeBannerChanging(
				@Nonnull IInnerBannerUpdateHandler handler) {
			// NewsListBannerConnector hands banners, or null for no banner, to this handler,
			// together with the list position.
			mNewsBannerUpdateHandler = handler;
		}

		@Override
		public void sendBannerShownEvent() {
			// Marks the news banner as actually seen in the list, as opposed to setVisibleOnPage,
			// which tracks the pager side.
			mNewsListBannerController.setVisibleOnToUser(true);
		}
		@Override
		public void requestNewsUp() {
			mNewsPageConnectivityManager.requestNewsUp();
		}
		@Override
		public void requestNewsDown() {
			mNewsPageConnectivityManager.requestNewsDown();
		}
		@Override
		public void startRegularUpdating() {
			mNewsPageConnectivityManager.startRegularUpdating();
		}
		@Override
		public void stopRegularUpdating() {
			mNewsPageConnectivityManager.stopRegularUpdating();
		}
		@Override
		public boolean isTablet() {
			return mConfig.isTabletView();
		}
		
	}
	
	/**
	 * Bridges DocumentsViewController to the documents page manager, image loading, the documents
	 * banner, purchases and page navigation.
	 */
	private final class DocumentsConnector implements IDocumentsConnector{

		@Override
		public void subscribeDocumentsChanging(@Nonnull final IDocumentsLoadedHandler handler) {
			if (mDocumentsPageConnectivityManager != null) {
				mDocumentsPageConnectivityManager.setOnDocumentsLoaded(new IDocumentsLoadedHandler() {
					@Override
					public void handleDocumentsUpdated(@Nonnull Documents documents,
							boolean isAbleToLoadMore, boolean isChanged) {
						
						mErrorManager.hideProgressView(false);
						
						handler.handleDocumentsUpdated(documents, isAbleToLoadMore, isChanged);
						requestRollBanner();
						loadDocumentsBanner(isChanged);
						
						int permanentPublishingId = documents.getPublishingId();
				    	Settings.KomPublishing komPublishig = getKomPublishing(permanentPublishingId);
						
				    	if (komPublishig != null) {
							mDocumentsActionbarControllerItem = new DocumentsActionbarControllerItem(
									permanentPublishingId, getIncrementalId(), komPublishig.name, 
									komPublishig.color, komPublishig.isPeriodical, komPublishig.imageUrlPath, 
									null, null);
				    	}

						mDocumentsActionbarController.updateControllerItem(mDocumentsActionbarControllerItem);
					}
				});
			}
		}

		@Override
		public void subscribeBannerChanging(
				@Nonnull IInnerBannerUpdateHandler handler) {
			// DocumentsListBannerConnector delivers banners or empty results to this handler.
			mDocumentsBannerUpdateHandler = handler;
		}

		@Override
		public void sendBannerShownEvent() {
			mDocumentsListBannerController.setVisibleOnToUser(true);
		}
		
		@Override @Nonnull public StartPageData getStartPageData() {
			return DocumentsFragment.this.getStartPageData();
		}
		
		@Override public void handleLinkClick(@Nonnull INodeLink link) {
			// Navigates first, then sets the DOCUMENTS context with fresh options (0, 0) that mark
			// the clicked document, and only then logs the Flurry event.
			getPageManager().handleLinkClick(link, true);

			Map<String, String> flurryArguments = new HashMap<String, String>();
			flurryArguments.put(getResources().getString(R.string.flurry_argument_id), link.getId());
			
			final KomContextOptions komContextOptions = new KomContextOptions(0, 0);
			komContextOptions.setSelectedItemId(link.getId());
			mKomContextProvider.getKomContextManager()
				.setContextType(KomContextType.DOCUMENTS, getStartPageData().pageId, komContextOptions);
			
			FlurryAgent.logEvent(getResources().getString(R.string.event_document_title_documents), flurryArguments);
		}
		
		@Override public void handleUrlClick(@Nonnull String url) {
			// URL clicks inside the documents list are reported to the documents banner controller
			// before the links manager opens them.
			mDocumentsListBannerController.onBannerClick();
			mLinksManager.handleLink(url);
		}
		
		@Override public void loadImage(@Nonnull String path, @Nonnull IMtImageLoadingListener listener) { mImageManager.loadImage(path, listener); }
		@Override public void stopLoadingImages() { mImageManager.stopLoadingImages(); }

		@Override public void reloadDocuments() {
			// Reloading before a documents page manager is registered only writes a debug log.
			if (mDocumentsPageConnectivityManager == null) {
				Log.d(LOG_TAG, "mDocumentsPageConnectivityManager == null");
			} else {
				mDocumentsPageConnectivityManager.reloadDocuments(true);
			}
		}
		
		@Override
		public void loadMoreDocuments() {
			mDocumentsPageConnectivityManager.loadMoreDocuments();
		}
		
		/**
		 * Once the screen has loaded, the progress view is hidden and the documents banner is made
		 * visible by calling the promo-close handler directly, as if that event had arrived.
		 */
		@Override public void handleScreenLoaded() {
			mErrorManager.hideProgressView(true);
			onClosePromoBannerEvent(new AppDataManager.PromoBannerCloseEvent());
		}
		
		@Override
		public void purchaseIssue(@Nonnull PurchaseRequestData item) {
			Log.d("DocumentsFragment 1018", "item.purchaseID: " + item.purchaseID);
			
			// Opens the purchase wait dialog for this page's incremental id. Its callback reloads
			// the documents on success.
			PurchaseWaitDialog.initClass(getIncrementalId(), getActivity().getFragmentManager(), item, 
					mIPurchaseWaitCallback);
		}

		@Override
		public boolean isTablet() {
			return mConfig.isTabletView();
		}
	}
	
	/**
	 * Only the NEWS template may follow this fragment.
	 */
	@Nonnull @Override	public ETemplateType[] getNextTemplateTypes() { return new ETemplateType[]{ ETemplateType.NEWS }; }
	
	/**
	 * Shared by both purchase entry points. On success the documents reload with the argument
	 * false, and failure does nothing.
	 */
	@Nonnull private IPurchaseWaitCallback mIPurchaseWaitCallback = new IPurchaseWaitCallback() {
		@Override
		public void sucess() {
			mDocumentsPageConnectivityManager.reloadDocuments(false);
		}
		
		@Override
		public void failure() {
		}
	};
	
	/**
	 * Starts data loading for the current template. DOCUMENTS_OF_ISSUE only starts the issues
	 * request, and that request's handler changes the template and calls back in here. Other
	 * templates log one Flurry event and start image loading and the documents manager. For
	 * DOCUMENTS_WITH_NEWS, the method also reconnects and starts the news manager.
	 */
	private void resumeDocuments() {
		if (mCurrentTemplateType == ETemplateType.DOCUMENTS_OF_ISSUE) {
			reloadIssues();
		} else {
			final Map<String, String> startNodeDocumentsOpenArguments = new HashMap<String, String>();
	    	startNodeDocumentsOpenArguments.put(getResources().getString(R.string.flurry_argument_id), mCurrentPageId);
	    	Settings.KomPublishing komPublishig = getKomPublishing();
			// The Flurry event name depends on the screen: documents with news, a periodical
			// publishing, or anything else.
			if (mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS) {
				FlurryAgent.logEvent(getResources().getString(R.string.event_documents_with_news), startNodeDocumentsOpenArguments);
			} else if (komPublishig != null && komPublishig.isPeriodical) {
				FlurryAgent.logEvent(getResources().getString(R.string.event_documents_full_screen), startNodeDocumentsOpenArguments);
			} else {
				FlurryAgent.logEvent(getResources().getString(R.string.event_documents_issue), startNodeDocumentsOpenArguments);
			}
			
			int incrementalId = getIncrementalId();
			Log.d(LOG_TAG, "DocumentsFragment.onResume() " + incrementalId);
			mImageManager.start();
			Log.d(LOG_TAG, String.format("onResume(): pageId=%s, incrementalId=%d", mCurrentPageId, incrementalId));
			if (mDocumentsPageConnectivityManager != null) {
				// TODO Не потерять запрос на перезагрузку
				mDocumentsPageConnectivityManager.setPageId(mCurrentPageId);
				mDocumentsPageConnectivityManager.setIncrementalId(incrementalId);
				if (!mIsRestorePurchases) {
					mDocumentsPageConnectivityManager.start();
				} else {
					mDocumentsPageConnectivityManager.reloadDocuments(true);
				}
				// TODO Проверить: если не добавляем хендлеры во фрагменте, но добавляет ли их контроллер?
				mDocumentsPageConnectivityManager.setOnDocumentsFinishHandler(new IDocumentsFinishHandler() {
					@Override
					public void handleFinishFragment() {
						onForceBackPressed();
					}
				});
			}
			if (mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS) {
				if (mNewsPageConnectivityManager!= null)
					mNewsPageConnectivityManager.setUniquePageId(incrementalId);
				// After onPause has cleared mConnectorInitialized, the news view gets a new
				// connector. This re-subscribes the news and banner handlers before the news
				// manager starts.
				if (!mConnectorInitialized && mNewsViewHolder != null) {
					mNewsConnector = new NewsConnector();
					mNewsViewHolder.updateConnector(mNewsConnector, mPullToRefreshAttacherHolder.getPullToRefreshAttacher());
				}
				if (mNewsPageConnectivityManager!= null)
					mNewsPageConnectivityManager.start();
			}
		}
	}
	
	/**
	 * Does anything only while the template is still DOCUMENTS_OF_ISSUE. The error dialog's retry
	 * also comes through here.
	 */
	private void reloadIssues() {
		if (mCurrentTemplateType == ETemplateType.DOCUMENTS_OF_ISSUE) {
				mIssuesConnectivityManager.start();
		}
	}
	
	//////////////////////////////////////////////////////////
	//                      Events          				//
	//////////////////////////////////////////////////////////
	
	public static final class SetContextTypeEvent {
		public final KomContextType type;
		public final String selectedId;
		public SetContextTypeEvent(final KomContextType type, final String selectedId){
			this.type = type;
			this.selectedId = selectedId;
		}
	}
	
	///////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.tag(LOG_TAG);
	        
		setHasOptionsMenu(true);
		
		final StartPageData startPageData = getStartPageData();

		// On a new fragment instance no news page is registered yet, so the injected news manager
		// is replaced by the instance bound to this activity and page manager.
		if (mNewsPageConnectivityManager == null) {
			mNewsConnectivityManager = NewsConnectivityManager.instance(getActivity(), getPageManager());
			Log.d(LOG_TAG, "Panic - mNewsPageConnectivityManager is null");
		}
		if (mDocumentsPageConnectivityManager == null) {
			Log.d(LOG_TAG, "Panic - mDocumentsPageConnectivityManager is null");
		}
		
		mBus.register(this);
		
		mCurrentTemplateType = getStartPageData().templateType;
		mCurrentPageId = getStartPageData().pageId;
		
		restoreSaveInstanceState(savedInstanceState);
		
		mIssuesConnectivityManager = new IssuesConnectivityManager(getPageManager(), 
				getStartPageData().uniquePageId, getPageConnectivity(), getStartPageData().pageId, null);

		// An issues error stops the refresh indicator and shows a dialog. Confirming reloads the
		// issues, and declining closes the screen.
		mIssuesConnectivityManager.setErrorListener(new INistener<String>() {
			@Override
			public void handle(@Nonnull String errorText) {
				mPullToRefreshAttacherHolder.getPullToRefreshAttacher().setRefreshComplete();
				mErrorManager.showErrorDialog(errorText, new IListenerBoolean() {
					@Override
					public void handle(boolean result) {
						if (result) {
							reloadIssues();
						} else {
							onForceBackPressed();
						}
					}
				});
			}
		});

		// A saved item wins. Otherwise the item is built from the publishing settings, and it
		// stays null when settings have no entry for this publishing.
		if (savedInstanceState != null && savedInstanceState.containsKey(BF_DOCUMENTS_ACTIONBAR_ITEM)) {
			mDocumentsActionbarControllerItem = savedInstanceState.getParcelable(BF_DOCUMENTS_ACTIONBAR_ITEM);
		} else {
			Settings.KomPublishing komPublishig = getKomPublishing();
			if (komPublishig != null) {
				mDocumentsActionbarControllerItem = new DocumentsActionbarControllerItem(
						getPublishingId(), getIncrementalId(), komPublishig.name, komPublishig.color, 
						komPublishig.isPeriodical, komPublishig.imageUrlPath,
						null,
						null);
			}
		}
		
		if (mCurrentTemplateType == ETemplateType.DOCUMENTS_OF_ISSUE) {
			// Installed only for DOCUMENTS_OF_ISSUE. The first issue supplies the real template
			// type and node id. Responses served from cache only update those fields, while a
			// fresh response logs an event and starts loading documents.
			mIssuesConnectivityManager.setOnLoadedDataHandler(new INistener<IssuesResponceItem>() {
				@Override
				public void handle(@Nonnull IssuesResponceItem issuesResponceItem) {
					if (issuesResponceItem.issueItems.size() > 0) {
						IssueItem item = issuesResponceItem.issueItems.get(0);
						mCurrentTemplateType = item.getTemplateType();
						mCurrentPageId = item.getNodeId();
					}

					if (!issuesResponceItem.fromCache) {
						FlurryAgent.logEvent(getResources().getString(R.string.event_template_entry_on_first_node));
						resumeDocuments();
					}
				}
			});
		}
		
		// Without saved state, the list starts at position 0.
		mDocumentsScrollPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(BF_DOCUMENTS_SCROLL_POSITION);
		
		if (mNewsConnectivityManager != null) {
			// Each page manager is registered under this fragment's incremental id and is given
			// back its own saved sub-bundle, so in-progress state survives recreation. The news
			// page also receives the update period from settings.
			mNewsPageConnectivityManager = mNewsConnectivityManager.registerPage(getIncrementalId(), 
					getStartPageData().pageId, 
            		savedInstanceState != null ? savedInstanceState.getBundle(BF_NEWS_MANAGER_STATE) : null,
            		mSettingsHolder.getSettings().getNewsUpdatePeriod());
		}
		
		if (mDocumentsConnectivityManager != null) {
			mDocumentsPageConnectivityManager = mDocumentsConnectivityManager.registerPage(
					getIncrementalId(), getStartPageData().pageId, 
					savedInstanceState != null ? savedInstanceState.getBundle(BF_DOCUMENTS_MANAGER_STATE) : null);
		}
		
		mImageManager = new MainThreadImageManager(startPageData.uniquePageId, getPageManager(), mImageLoader);
		
		// The news banner goes to the SECOND position and the documents banner to the FIRST. Each
		// controller reports through its own connector.
		mNewsListBannerController = new ListBannerController(getPageConnectivity(),
				BannerPosition.SECOND, new NewsListBannerConnector());
		mDocumentsListBannerController = new ListBannerController(getPageConnectivity(), 
				BannerPosition.FIRST, new DocumentsListBannerConnector());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The progress view stays up until documents arrive or the view controller reports that
		// the screen has loaded.
		mErrorManager.showProgressView();

		if (mNewsListBannerController != null) {
			mNewsListBannerController.setIncrementalId(getCurrentPageId());
		}
		if (mDocumentsListBannerController != null) {
			mDocumentsListBannerController.setIncrementalId(getCurrentPageId());
		}
		// Rebuilt with each view, using the current action bar item. The two listeners let the
		// controller restore the default action bar and home icon.
		mDocumentsActionbarController = new DocumentsActionbarController(getActivity(), 
				mDocumentsActionbarControllerItem, getPageConnectivity(), 
				mIDocumentsActionbarViewContoller,
				new IListenerVoid() { @Override public void handle() { setDefaultActionBar(); } },
				new IListenerVoid() { @Override public void handle() { setDefaultActionBarHomeIcon(); } });

		mContentView = inflater.inflate(getLayoutResource(mConfig, 
				mCurrentTemplateType), container, false);
		if (getPageManager() != null) {
			getPageManager().checkHomeAsUp();
		}
		
		// Binds the documents list inside the pull-to-refresh container. It gets the connector,
		// the news flag, the restored scroll position, and a listener that keeps
		// mDocumentsScrollPosition current.
		DocumentsViewController.initDocumentsViewController(getActivity(), 
				(PullToRefreshLayout)mContentView.findViewById(R.id.documents_container), 
				mPullToRefreshAttacherHolder.getPullToRefreshAttacher(), 
				new DocumentsConnector(), 
				mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS, mDocumentsScrollPosition, 
				getKomPublishing(), new IListenerInt() { 
					@Override public void handle(int position) { mDocumentsScrollPosition = position; } 
				}, 
				mIDocumentsHeaderController);
		// Reapplies the last loaded banner to the newly created list.
		if (mDocumentsListBannerController != null) { 
			mDocumentsListBannerController.applyLastBanner(); 
		}
		
		// The news container is also the push animation view, and its width sizes the landscape
		// animation.
		mNewsLayout = mContentView.findViewById(R.id.kom_news_layout_container);
    	if (mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS) {
        	// A connector attached here sets mConnectorInitialized, so the first resumeDocuments
        	// does not attach a second one.
        	mNewsViewHolder = NewsViewController.initNewsViewController(mContentView);
        	if (mNewsViewHolder != null) {
	    		mNewsConnector = new NewsConnector();
	    		mNewsViewHolder.updateConnector(mNewsConnector, mPullToRefreshAttacherHolder.getPullToRefreshAttacher());
				mConnectorInitialized = true;
				mNewsListBannerController.applyLastBanner();
        	}
    	}
    	
    	// Only layouts that have the documents/news pager contain this view. The turn listener
    	// keeps the menu and the banner visibility in step with the page.
    	final PagingHorizontalScrollView switcher = (PagingHorizontalScrollView)mContentView.findViewById(R.id.documentswithnews_viewSwitcher);
		if (switcher != null) {
			switcher.setOnTurnListener(mSwitcherTurnedListener);
			if (mNeedOpenNewsScreen && mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS) {
				// Переход на страницу новостей выполняется перед первой отрисовкой
				switcher.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  

					@Override
					public boolean onPreDraw() {
						 switcher.getViewTreeObserver().removeOnPreDrawListener(this);
						 mNeedOpenNewsScreen = false;
						 switcher.switchToNextPage();
						 return false;
					}  
			    }); 
			}
			// Rebuilds the menu now that the pager exists, because onCreateOptionsMenu chooses
			// items from it.
			getActivity().invalidateOptionsMenu();
		}
		
		if (mDocumentsPageConnectivityManager != null) {
			mDocumentsPageConnectivityManager.setOnParentNodeLoadedHandler(new IParentNodeLoadedHandler() {
				@Override
				public void handle(@Nullable NodeType parentNode) {
					// A documents page with no parent node asks the page manager for the drawer
					// menu icon.
					if (parentNode == null && getPageManager() != null) {
						getPageManager().setRequestDrawerMenuIcon(true);
					}
				}
			});
		}
		
		return mContentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// On tablets with the bottom banner enabled, the shared roll banner is shown each time the
		// fragment starts.
		if (mConfig.isTabletView() && isShowBottomBanner()) {
			final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
			rollBannerController.show();
		}
	}

	/**
	 * Called after every documents update. It asks for a roll banner for this page, passing the
	 * stat page and whether the page was opened from the start node.
	 */
	private void requestRollBanner() {
		if (mConfig.isTabletView() && isShowBottomBanner()) {
			final int statPage = mDocumentsPageConnectivityManager.getStatPage();
			final IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
			final int uniqueId = getStartPageData().uniquePageId;
			rollBannerController.requestBannerForView(
					uniqueId, 
					getIncrementalId(),
					getPageManager().isOpenedFromStartNode(uniqueId),
					statPage);
		}
	}

	@Override public void onResume() {
		super.onResume();

		resumeDocuments();
		
		// A new progress manager is created on every resume and closed in onPause, so the header
		// callbacks work only between the two.
		mIssueProgressManager = new IssueProgressManager(getIncrementalId(), getPageConnectivity());
		
		if (mInquiryDownloadIssueProgressListener != null) {
			mIssueProgressManager.setInquiryDownloadIssueProgressListener(mInquiryDownloadIssueProgressListener);
		}
		
		// On phones both list banners are force-loaded on every resume. Tablets use the roll
		// banner instead.
		if (!mConfig.isTabletView()) {
			mDocumentsListBannerController.loadForced();
			mNewsListBannerController.loadForced();
		}
	}
	
	@Override
	public void onPause() {
		// Stops images, news (only with the news template), documents and issues. It also resets
		// the connector flag so the next resume reconnects the news view.
		mImageManager.stop();
		if (mCurrentTemplateType == ETemplateType.DOCUMENTS_WITH_NEWS && mNewsPageConnectivityManager != null)
			mNewsPageConnectivityManager.stop();
		if (mDocumentsPageConnectivityManager != null)
			mDocumentsPageConnectivityManager.stop();
		if (mIssuesConnectivityManager != null) {
			mIssuesConnectivityManager.stop();
		}
		mConnectorInitialized = false;
		
		if (mPullToRefreshAttacherHolder != null) {
			// Leaves the shared pull-to-refresh attacher enabled when this fragment pauses.
			mPullToRefreshAttacherHolder.getPullToRefreshAttacher().setEnabled(true);
		}
		
		if (mIssueProgressManager != null) {
			mIssueProgressManager.close();
		}
		
		if (mSendAdStatEventReceiver != null) {
			mSendAdStatEventReceiver.stopLoading();
		}
		
		super.onPause();
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		
		// The banner controllers outlive the views, so they are cleared here. onCreateView later
		// reapplies the last banner.
		mNewsListBannerController.clear();
		mDocumentsListBannerController.clear();
	}
	
	@Override public void onDestroy() {
		// Matches mBus.register in onCreate.
		mBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(BF_DOCUMENTS_SCROLL_POSITION, mDocumentsScrollPosition);
		outState.putParcelable(BF_DOCUMENTS_ACTIONBAR_ITEM, mDocumentsActionbarControllerItem);

		// Each page manager writes its own sub-bundle, which onCreate hands back through
		// registerPage.
		outState.putBundle(BF_NEWS_MANAGER_STATE, mNewsPageConnectivityManager.createStateBundle());
		outState.putBundle(BF_DOCUMENTS_MANAGER_STATE, mDocumentsPageConnectivityManager.createStateBundle());
		outState.putString(BF_CURRENT_TEMPLATETYPE, mCurrentTemplateType.toString());
		outState.putString(BF_CURRENT_PAGEID, mCurrentPageId);
		
		// Saving false means a recreated fragment ignores the argument-based check. For example,
		// rotating on the documents page does not jump to news, even if the screen was opened
		// after a DOCUMENT.
		outState.putBoolean(BF_NEED_OPEN_NEWS_SCREEN, false);
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Saved type and page id override the start data. The news-screen flag is set only on phones
	 * that have arguments: a saved value wins, and otherwise it is true when the nested fragment
	 * bundle names DOCUMENT as the previous template.
	 */
	private void restoreSaveInstanceState(@Nullable Bundle saveInstanceState){
		if (saveInstanceState != null) {
			if (saveInstanceState.containsKey(BF_CURRENT_TEMPLATETYPE))
				mCurrentTemplateType = ETemplateType.detectTemplate(saveInstanceState.getString(BF_CURRENT_TEMPLATETYPE));
			if (saveInstanceState.containsKey(BF_CURRENT_PAGEID))
				mCurrentPageId = saveInstanceState.getString(BF_CURRENT_PAGEID);
		}
		
		final Bundle args =getArguments();
		if (!mConfig.isTabletView() && args != null) {
			if (saveInstanceState != null && saveInstanceState.containsKey(BF_NEED_OPEN_NEWS_SCREEN)) {
				mNeedOpenNewsScreen = saveInstanceState.getBoolean(BF_NEED_OPEN_NEWS_SCREEN);
			} else {
				if (args.containsKey("PageManager.BF_BUNDLE_FRAGMENT")) {
					final Bundle fragmentBundle = args.getBundle("PageManager.BF_BUNDLE_FRAGMENT");
					if (fragmentBundle != null) {
						if (fragmentBundle.containsKey(BF_BEFORE_TEMPLATE_FRAMENT)) {
							ETemplateType beforeTemplateFramnetType = ETemplateType.detectTemplate(
									fragmentBundle.getString(DocumentsFragment.BF_BEFORE_TEMPLATE_FRAMENT));
							if (beforeTemplateFramnetType == ETemplateType.DOCUMENT) {
								mNeedOpenNewsScreen = true;
							}
						}
					}
				}
			}
		}
	}
	
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The pager's presence in the current view decides the menu. Before the view exists, the
		// documents/news menu is not used.
		boolean isDocumentsOfDocuments = 
				mContentView == null ? 
						false 
						: (PagingHorizontalScrollView)mContentView.findViewById(R.id.documentswithnews_viewSwitcher) != null;
		if (isDocumentsOfDocuments) {
			inflater.inflate(R.menu.kom_documents_menu, menu);

			final MenuItem goToNewsItem = menu.findItem(R.id.kom_documents_goToNews);
			final MenuItem goToDocumentsItem = menu.findItem(R.id.kom_documents_goToDocuments);

			final PagingHorizontalScrollView switcher = 
					(PagingHorizontalScrollView)mContentView.findViewById(R.id.documentswithnews_viewSwitcher);
			// Page 0 is the documents side, so "go to news" is shown there, and "go to documents"
			// is shown on page 1.
			boolean isDocumentsSide = switcher.getCurrentPage() == 0;
			
			if (goToNewsItem != null)
				goToNewsItem.setVisible(isDocumentsSide);
			if (goToDocumentsItem != null)
				goToDocumentsItem.setVisible(!isDocumentsSide);
		} else {
			// Screens without a pager get the issue menu only for periodical publishings.
			if (isDocumentOfIssue()) {
				inflater.inflate(R.menu.kom_documents_issue_menu, menu);
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Pager items are handled only when the pager exists. Unknown items, and pager items without a
	 * pager, go to the superclass.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
    	PagingHorizontalScrollView switcher = (PagingHorizontalScrollView)mContentView.findViewById(R.id.documentswithnews_viewSwitcher);
    	if (itemId == R.id.kom_documents_goToNews && switcher != null) {
    		switcher.switchToNextPage();
    	} 
    	else if (itemId == R.id.kom_documents_goToDocuments && switcher != null) {
    		switcher.switchToPreviousPage();
    	} 
    	else if (itemId == R.id.kom_documents_goToArchive) {
    		openArchive();
    	} 
    	else {
    		result = super.onOptionsItemSelected(item);
    	}
		return result;
	}
	
	/**
	 * Opens the ISSUES list of the current publishing through the same path as the action bar's
	 * links. It does nothing before an action bar item exists.
	 */
	private void openArchive() {
		if (mDocumentsActionbarControllerItem != null) {
			mIDocumentsActionbarViewContoller.handleLinkClick(buildIssuesNodeLink(mDocumentsActionbarControllerItem.publishingId));
		}
	}
	
	/**
	 * Runs on each pager turn. It refreshes the menu and shows only the banner of the visible
	 * side: page 1 is news and page 0 is documents.
	 */
	@Nonnull private IListenerInt mSwitcherTurnedListener = new IListenerInt() {
		@Override public void handle(int currentPage) {
			getActivity().invalidateOptionsMenu();
			
			if (currentPage == 1) {
				mNewsListBannerController.setVisibleOnPage(true);
				mDocumentsListBannerController.setVisibleOnPage(false);
			} 
			if (currentPage == 0) {
				mNewsListBannerController.setVisibleOnPage(false);
				mDocumentsListBannerController.setVisibleOnPage(true);
			}
		}
	};
	
	@Override public boolean onUpPressed() {	
		boolean result; 
		// With a known parent node, Up navigates to that node, using the template, id, name and
		// publishing taken from it. Otherwise the default handling applies.
		NodeType parentNode = mDocumentsPageConnectivityManager.getParentNode();
		if (parentNode == null) {
			result = super.onUpPressed();
		} 
		else {
			final NodeLink link = new NodeLink(
					ETemplateType.detectTemplate(parentNode.template), 
					parentNode.id, 
					parentNode.name, 
					parentNode.publishingId);
			getPageManager().handleLinkClick(link);
			result = true;
		}
		return result;
	}
	
	@Override public boolean onBackPressed() {
		final PagingHorizontalScrollView switcher = (PagingHorizontalScrollView)mContentView.findViewById(R.id.documentswithnews_viewSwitcher);
		boolean result = switcher != null && switcher.switchToPreviousPage();
		// If the pager cannot step back to the documents page, a new unique page id is generated
		// before the back press is handled.
		if (!result)
			getPageManager().generateNextUniquePageId();
		return switcher != null && switcher.switchToPreviousPage();
	}
	
	/**
	 * The action bar item's periodical flag wins, then the settings for this publishing, and false
	 * when neither exists.
	 */
	private boolean isDocumentOfIssue() {
		Settings.KomPublishing komPublishig = getKomPublishing();
		return mDocumentsActionbarControllerItem != null ? mDocumentsActionbarControllerItem.isPeriodical :
			komPublishig != null ? komPublishig.isPeriodical : false;
	}
	
	/**
	 * Picks one of four layouts: tablet or phone, crossed with DOCUMENTS_WITH_NEWS or any other
	 * template.
	 */
	private int getLayoutResource(@Nonnull Config config, @Nonnull ETemplateType templateType) {
		return config.isTabletView() ? 
				(templateType == ETemplateType.DOCUMENTS_WITH_NEWS ?
						R.layout.kom_tablet_documentswithnews_fragment : R.layout.kom_tablet_documents_fragment) :
                (templateType == ETemplateType.DOCUMENTS_WITH_NEWS ?
                		R.layout.kom_phone_documentswithnews_fragment : R.layout.kom_phone_documents_fragment) ;
	}
	
	@Nonnull
	@Override
	public Animation getPushAnimation() { 
		Animation pushAnimation;
		
		int newsWidth = mNewsLayout != null ? mNewsLayout.getMeasuredWidth() : 0;
		int translateXDelta = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
			-mContentView.getMeasuredWidth() : -(mContentView.getMeasuredWidth() - newsWidth);
		
		pushAnimation = new TranslateAnimation(0, translateXDelta, 0, 0);
		pushAnimation.setDuration(TRANSLATE_ANIMATION_DURATION);
		
		return pushAnimation; 
	}

	/**
	 * Загружает баннер в список новостей
	 * @param dataChanged изменились ли данные списка
	 * @return true, если загрузка баннера начата
	 */
	private boolean loadNewsBanner(boolean dataChanged) {
		boolean bannerLoadingStarted = false;
		if (!mConfig.isTabletView()) {
			final int statPage = mDocumentsPageConnectivityManager.getStatPage();
			// A stat page of 0 skips the load and returns false. NewsConnector then keeps the
			// request pending for repeatLastBannerRequest.
			if (statPage != 0) {
				mNewsListBannerController.loadBanner(statPage, dataChanged);
				bannerLoadingStarted = true;
			}
		}
		return bannerLoadingStarted;
	}
	
	/**
	 * Loads the documents banner on phones only, and only with a nonzero stat page. At that point
	 * a pending news banner request is also retried.
	 */
	private void loadDocumentsBanner(boolean dataChanged) {
		if (!mConfig.isTabletView()) {
			final int statPage = mDocumentsPageConnectivityManager.getStatPage();
			if (statPage != 0) {
				mDocumentsListBannerController.loadBanner(statPage, dataChanged);
				if (mNewsConnector != null) {
					mNewsConnector.repeatLastBannerRequest();
				}
			}
		}
	}
	
    /**
     * Link to the issues list of a publishing, with id "publishing/<id>" and an empty name. For
     * example, publishing 42 gives "publishing/42".
     */
    @Nonnull
    public static INodeLink buildIssuesNodeLink(int publishingId) {
    	return new NodeLink(ETemplateType.ISSUES, "publishing/" + publishingId,	"", publishingId);
    }

    /**
     * Null until onCreateView has run, or when the layout has no news container.
     */
    @Nullable
    @Override public View getPushAnimationView() { return mNewsLayout; }
    
    /**
     * Passes documents banners, or null for no banner, to the view's handler at the list position
     * from settings. Results that arrive before the view subscribes are dropped.
     */
    private final class DocumentsListBannerConnector implements IInnerBannerConnector {

		@Override
		public void onBannerEmpty() {
			if (mDocumentsBannerUpdateHandler != null) {
				final int position = mSettingsHolder.getSettings().getAdInListPlace();
				mDocumentsBannerUpdateHandler.handle(null, position);
			}
		}

		@Override
		public void handleNewBanner(@Nonnull BannerInfo bannerInfo) {
			if (mDocumentsBannerUpdateHandler != null) {
				final int position = mSettingsHolder.getSettings().getAdInListPlace();
				mDocumentsBannerUpdateHandler.handle(bannerInfo, position);
			}
		}

		@Override
		public void sendStatEvent(@Nonnull StatEventData statEventData) {
			// Each stat event creates a new receiver and replaces the stored one, so onPause stops
			// only the most recent load.
			mSendAdStatEventReceiver = new SendAdStatEventReceiver(getPageConnectivity(), statEventData);
			mSendAdStatEventReceiver.loadData(getIncrementalId());
		}

		@Override
		public void setPopupBannerConnector(@Nonnull PopupBannerConnector popupBannerConnector) {	
			mLinksManager.setPopupBannerConnector(popupBannerConnector);
		}
		
	}
    
    /**
     * Same forwarding as the documents connector, but to the news list's handler.
     */
    private final class NewsListBannerConnector implements IInnerBannerConnector {

		@Override
		public void onBannerEmpty() {
			if (mNewsBannerUpdateHandler != null) {
				final int position = mSettingsHolder.getSettings().getAdInListPlace();
				mNewsBannerUpdateHandler.handle(null, position);
			}
		}

		@Override
		public void handleNewBanner(@Nonnull BannerInfo bannerInfo) {
			if (mNewsBannerUpdateHandler != null) {
				final int position = mSettingsHolder.getSettings().getAdInListPlace();
				mNewsBannerUpdateHandler.handle(bannerInfo, position);
			}
			
		}

		@Override
		public void sendStatEvent(@Nonnull StatEventData statEventData) {
			mSendAdStatEventReceiver = new SendAdStatEventReceiver(getPageConnectivity(), statEventData);
			mSendAdStatEventReceiver.loadData(getIncrementalId());			
		}
    	
    	public void setPopupBannerConnector(@Nonnull PopupBannerConnector popupBannerConnector) {	
    		mLinksManager.setPopupBannerConnector(popupBannerConnector);
		}
	};
	
	/**
	 * Bus handler for closing the promo banner; handleScreenLoaded also calls it directly. Either
	 * way the documents banner becomes visible on its page.
	 */
	@Subscribe
	public void onClosePromoBannerEvent(@Nonnull AppDataManager.PromoBannerCloseEvent event) {
		mDocumentsListBannerController.setVisibleOnPage(true);
	}
	
	/**
	 * Takes effect on the next resumeDocuments, which then reloads the documents instead of
	 * starting the manager.
	 */
	@Subscribe
	public void handleRestorePurchasesBusEvent(@Nonnull RestorePurchasesBusEvent event) {
		mIsRestorePurchases = true;
	}
	
	/**
	 * Callbacks from the action bar controller. Links keep the drawer indicator, item updates
	 * replace the stored item that is saved and used by openArchive, and short-document handlers
	 * pass through to the documents manager.
	 */
	private DocumentsActionbarController.IDocumentsActionbarController mIDocumentsActionbarViewContoller = new DocumentsActionbarController.IDocumentsActionbarController() {
		
		public void handleLinkClick(@Nonnull INodeLink node) {
			getPageManager().handleLinkClickWithKeepHomeAsDrawerIndicator(node);
		}
		
		public void sendDocumentsActionbarControllerItem(DocumentsActionbarControllerItem item) {
			mDocumentsActionbarControllerItem = item;
		}
		
		@Override
		public void setOnShortDocumentItemLoadedHandler(@Nonnull DocumentsConnectivityManager.IShortDocumentItemLoadedHandler shortDocumentItemLoadedHandler) {	
			mDocumentsPageConnectivityManager.setOnShortDocumentItemLoaded(shortDocumentItemLoadedHandler);
		}

		@Override
		public void removeShortDocumentItemLoadedHandler() {
			mDocumentsPageConnectivityManager.removeOnShortDocumentItemLoaded();
		}
	};
	
	/**
	 * Callbacks from the documents header. Uploads use the IssueProgressManager created in
	 * onResume, purchases share the wait dialog callback, and the progress listener is kept so
	 * later progress managers receive it too.
	 */
	@Nonnull private IDocumentsHeaderController mIDocumentsHeaderController = new IDocumentsHeaderController() {

		@Override
		public void uploadIssue(@Nullable String inquiryNodeIdORNull) {
			mIssueProgressManager.load(inquiryNodeIdORNull);
		}

		@Override
		public void purchaseIssue(@Nonnull PurchaseRequestData item) {
			Log.d("DocumentsFragment 948", "item.purchaseID: " + item.purchaseID);
			
			PurchaseWaitDialog.initClass(getIncrementalId(), getActivity().getFragmentManager(), 
					item, mIPurchaseWaitCallback);			
		}

		@Override
		public void setInquiryDownloadIssueProgressListener(@Nonnull IssueProgressItem.IIssuesProgressItemListener listener) {
			mInquiryDownloadIssueProgressListener = listener;
			if (mIssueProgressManager != null) {
				mIssueProgressManager.setInquiryDownloadIssueProgressListener(mInquiryDownloadIssueProgressListener);
			}
		}

		@Override
		public void setHeaderDataLoaded(
				@Nonnull IHeaderDataLoadedHandler handler) {
			mDocumentsPageConnectivityManager.setOnHeaderDataLoaded(handler);
		}

		@Override
		@Nonnull
		public String getPageId() {
			// Returns the current page id, which for issue screens becomes the first issue's node
			// once the issues have loaded.
			return mCurrentPageId;
		}
	};
}
