/*
 * Runs the app's main screen: it shows a splash view and promo banner while AppDataManager
 * initializes, then switches to the drawer-and-pages UI. onCreate builds an activity-scoped Dagger
 * graph, creates the page, link, connectivity, roll-banner and context managers (restoring each
 * from the saved Bundle), and starts initialization. Progress arrives as Otto bus events, handled
 * only between onStart and onStop: InitializingState drives the splash, banner and orientation,
 * and RubricatorListUpdatedEvent opens a pending notification link or the first page. The activity
 * also registers with the mono.android runtime and toggles a radio service by fetching a stream
 * playlist in the background.
 */
package velneria.android.ui.viewcontrollers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.infrastructure.GcmRegistrationManager;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.modelmanagers.links.LinksManager;
import velneria.android.ui.modelmanagers.links.NotificationsLinksStateManager;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.ads.PopupBannerConnector;
import velneria.android.ui.templates.ads.PopupBannerFragment;
import velneria.android.ui.templates.ads.PromoBanner;
import velneria.android.ui.templates.ads.RollBannerController;
import velneria.android.ui.templates.context.IKomContextManager;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.templates.context.KomContextManager;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager;
import velneria.android.ui.templates.documents.NewsConnectivityManager;
import velneria.android.ui.templates.favorites.FavoritesConnectivityManager;
import velneria.android.ui.templates.radio.RadioService;
import velneria.android.ui.templates.search.SearchConnectivityManager;
import velneria.android.ui.utils.Dialogs;
import velneria.android.ui.viewcontrollers.drawer.DrawerViewController;
import velneria.android.ui.viewcontrollers.drawer.IDrawerToogleHolder;
import velneria.android.ui.viewcontrollers.settings.SettingsActivity;

import mono.android.IGCUserPeer;

import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class SplashScreenActivity extends Activity implements IGCUserPeer,
        SplashScreenActivityModule.ISplashScreenActivityModuleProvider,
        KomFragment.IPullToRefreshAttacherHolder,
        KomFragment.ISettingsHolder,
        IErrorManager,
        IDrawerToogleHolder,
        IKomContextProvider,
        IRollBannerControllerProvider {
	private static final String RADIOACTION = "velneria.android.ui.templates.radio.RadioService";
    @Override
    public void monodroidAddReference(java.lang.Object obj)
    {
        // Keeps each added object referenced from this activity until monodroidClearReferences;
        // the list is created on the first add.
        if (monodroidRefList == null)
            monodroidRefList = new java.util.ArrayList ();
        monodroidRefList.add (obj);
    }

    @Override
    public void monodroidClearReferences()
    {
        if (monodroidRefList != null)
            monodroidRefList.clear ();
    }
    private java.util.ArrayList monodroidRefList;
	/**
	 * Each line has the form name:JNI signature:managed handler, one for each n_ method below that
	 * the managed side implemented.
	 */
	static final String MD_METHODS = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
            "n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n";
		static {
			// Runs once when the class loads, registering this Java class and MD_METHODS with the
			// mono.android runtime under the managed type name.
			mono.android.Runtime.register ("Velneria.Android.SplashScreenActivity, Velneria.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SplashScreenActivity.class, MD_METHODS);
		}


		public SplashScreenActivity ()
		{
			android.util.Log.d(LOG_TAG, "SplashScreenActivity.SplashScreenActivity");
			// Activation happens only for this exact class; a subclass logs "BAD CLASS" and is not
			// activated here.
			if (getClass () == SplashScreenActivity.class)
			{
				mono.android.TypeManager.Activate ("Velneria.Android.SplashScreenActivity, Velneria.Android, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
				Log.d(LOG_TAG, "Set mono.android.TypeManager.Activate");
			}
			else
				Log.d(LOG_TAG, "BAD CLASS");
		}


        /**
         * Was implemented on the managed side, which started the business logic here; the Java
         * business logic (connectivitylayer.BusinessLogic) starts with VelneriaApplication.
         */
        private void n_onCreate (android.os.Bundle p0) {
        }


        /**
         * Passes the result straight to Activity's implementation; onActivityResult routes through
         * here.
         */
        private void n_onActivityResult (int p0, int p1, android.content.Intent p2) {
            super.onActivityResult (p0, p1, p2);
        }

    private static final String LOG_TAG = "velneria.android.ui";

    public static final String MONO_ACTIVITY_NAME = "Velneria.Android.SplashScreenActivity";

    @Nonnull
    private static final String BF_PAGE_MANAGER_STATE = "pageManagerState";

    @Nonnull
    private static final String BF_NOTIFICATION_LINK_STATE_MANAGER_STATE = "notificationLinkStateManagerState";
    /**
     * Extra key shared by createIntentToOpenCustomLink, which writes it, and
     * extractCustomLinkFromIntent, which reads it.
     */
    @Nonnull
    private static final String BF_CUSTOM_LINK = "GcmBroadcastReceiver.customLink";

    /**
     * Built in onCreate and rebuilt on demand by inject(); cleared in onDestroy.
     */
    @Nullable
    private ObjectGraph mActivityGraph;
    @Inject
    AppDataManager mAppDataManager;
    @Inject
    Bus mBus;
    @Inject
    Config mConfig;
    @Inject
    IPageConnectivity mPageConnectivity;
    @Inject
    IPageIncrementalIdGenerator mPageIncrementalIdGenerator;
    @Inject
    PagesDataManager mPagesDataManager;
    private PageManager mPageManager;
    private LinksManager mLinksManager;
    private SplashViewController mSplashViewController;
    @Nonnull
    private NewsConnectivityManager mNewsConnectivityManager;
    @Nonnull
    private DocumentsConnectivityManager mDocumentsConnectivityManager;
    @Nonnull
    private FavoritesConnectivityManager mFavoritesConnectivityManager;
    @Nonnull
    private SearchConnectivityManager mSearchConnectivityManager;

    @Nullable
    private PullToRefreshAttacher mPullToRefreshAttacher;

    /**
     * Settings from the saved state, used by getSettings and onSaveInstanceState while
     * AppDataManager has none loaded yet.
     */
    @Nullable
    private Settings mRestoredSettings;
    @Nonnull
    private View mProgressView;

    /**
     * Orientation chosen in onCreate, restored once the splash and banner are gone, because the
     * banner locks the orientation in the meantime.
     */
    private int mUserOrientation;

    @Nonnull
    private KomContextManager mKomContextManager;

    @Nullable
    private GcmRegistrationManager mGcmRegistrationManager;

    @Nonnull
	private static final String BF_SETTINGS = "settings";
	@Nonnull
	private static final String BF_KOM_CONTEXT_STATE = "SplashScreenActivity.komContext";
	@Nonnull
	private static final String BF_ROLL_BANNER = "rollbanner";

    @Nonnull
    private final NotificationsLinksStateManager mNotificationsLinksStateManager = new NotificationsLinksStateManager();
    @Nonnull
    private RollBannerController mRollBannerController;

    /**
     * Set while an error dialog is open, so that further showErrorDialog calls are ignored until
     * the user picks an option.
     */
    private boolean mErrorShowing;

    private PromoBannerViewController mPromoBannerViewController;
    private Menu mMainMenu;
    /**
     * Radio state mirrored from RadioService.RadioSwitchEvent; it drives the menu title and the
     * branch taken in playStopRadio.
     */
    private boolean mIsRadioPlay;
    private ArrayList<String> mUrlsList;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
    	// Runs before super.onCreate; n_onCreate has an empty body.
    	this.n_onCreate(savedInstanceState);
    	Log.d(LOG_TAG, "n_onCreate 1");
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate 1");
        VelneriaApplication app = (VelneriaApplication)this.getApplication();
        // The activity graph extends the application graph with SplashScreenActivityModule;
        // inject() uses it for the managers created below.
        mActivityGraph = app.getApplicationGraph().plus(new SplashScreenActivityModule(this));
        // Fills the @Inject fields, which must happen before mConfig, mPageConnectivity and the
        // others are used further down.
        app.inject(this);
        if(mAppDataManager==null)
            Log.d(LOG_TAG,"mAppDataManager is null");
        if(mBus==null)
            Log.d(LOG_TAG,"mBus is null");
        if(mConfig==null)
            Log.d(LOG_TAG,"mConfig is null");
        if(mPageConnectivity==null)
            Log.d(LOG_TAG,"mPageConnectivity is null");
        if(mPageIncrementalIdGenerator==null)
            Log.d(LOG_TAG,"mPageIncrementalIdGenerator is null");
        if(mPagesDataManager==null)
            Log.d(LOG_TAG,"mPagesDataManager is null");

        // Saved link state is applied first and the current intent's link after it.
        if (savedInstanceState != null) {
            mNotificationsLinksStateManager.applyStateBundle(savedInstanceState.getBundle(BF_NOTIFICATION_LINK_STATE_MANAGER_STATE));
        }

        String customLink = extractCustomLinkFromIntent(this.getIntent());
        mNotificationsLinksStateManager.setLinkFromActivityIntent(customLink);

        // On a fresh start PageManager gets null state; pages are placed in content_frame.
        mPageManager = new PageManager(this, R.id.content_frame, savedInstanceState == null ? null : savedInstanceState.getBundle(BF_PAGE_MANAGER_STATE));
        if(mPageManager==null){
            Log.d(LOG_TAG,"mPageManager is null");
        }
        mLinksManager = new LinksManager(this, mPageManager, mPageConnectivity, mConfig, this);

        // The connectivity managers take mPageManager, so they must be created after it, and each
        // is then injected through the activity graph.
        mNewsConnectivityManager = NewsConnectivityManager.instance(this, mPageManager);
        inject(mNewsConnectivityManager);
        mDocumentsConnectivityManager = DocumentsConnectivityManager.instance();
        inject(mDocumentsConnectivityManager);

        mFavoritesConnectivityManager = FavoritesConnectivityManager.instance(this, mPageManager, mPagesDataManager);
        inject(mFavoritesConnectivityManager);
        mSearchConnectivityManager = SearchConnectivityManager.instance(this, mPageManager);
        inject(mSearchConnectivityManager);

        // Restored settings let getSettings answer before AppDataManager reloads its own.
        if (savedInstanceState != null && savedInstanceState.containsKey(BF_SETTINGS)) {
            mRestoredSettings = savedInstanceState.getParcelable(BF_SETTINGS);
        }

        setTheme(R.style.KomTheme_SplashScreen);
        turnToSplashScreenView();

        // disabling orientation (if not tablet)
        if (mConfig.isTabletView()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mUserOrientation = getRequestedOrientation();

        setContentView(R.layout.kom_application_activity);

        // Reads the saved roll-banner state, if any, and needs the window's decor view.
        initRollBannerController(savedInstanceState);
        mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

        mKomContextManager = new KomContextManager(this, R.id.context_frame);
        inject(mKomContextManager);
        // Context state is restored only when there is a saved Bundle; a fresh start leaves the
        // manager at its initial state.
        if (savedInstanceState != null) {
            Bundle state = savedInstanceState.getBundle(BF_KOM_CONTEXT_STATE);
            mKomContextManager.onRestoreInstanceState(state);
        }

        mProgressView = findViewById(R.id.content_progress_view);

        // The view controllers are created before initialization starts, because the splash
        // controller's retry callback and the event handlers use them.
        initViewControllers();
        startInitializingApplication();
        // The id is incremented first so that GcmRegistrationManager receives the new last id.
        mPageIncrementalIdGenerator.increment();

        GcmRegistrationManager.checkPlayServices(this);
        mGcmRegistrationManager = new GcmRegistrationManager(
                this,
                mPageConnectivity,
                mPageIncrementalIdGenerator.getLastIncrementalId());
        if (mGcmRegistrationManager != null) {
            mGcmRegistrationManager.updateGcmRegistrationIdIfNecessary();
        }
    }

    /**
     * The connector gives the roll banner controller access to page handling, links, settings and
     * the popup banner.
     */
    private void initRollBannerController(@Nullable Bundle savedState) {
        mRollBannerController = new RollBannerController(this, getWindow().getDecorView(),
                new RollBannerController.IRollBannerConnector() {
                    @Override
                    @Nonnull
                    public IPageConnectivity getPageConnectivity() {
                        return mPageConnectivity;
                    }

                    @Override
                    public void handleLinkClick(@Nonnull PageManager.INodeLink nodeLink) {
                        getPageManager().handleLinkClick(nodeLink);
                    }

                    @Override
                    public void handleUrlClick(@Nonnull String clickUrl) {
                        mLinksManager.handleLink(clickUrl);
                    }

                    @Override
                    public int getAdSwitchPeriod() {
                        Settings settings = mAppDataManager.getSettings();
                        // Yields 0 while no settings are loaded.
                        return settings != null ? settings.getAdSwitchPeriod() : 0;
                    }

                    @Override
                    public void showPopupBannerFragment(@Nonnull PopupBannerConnector showPopupBannerConnector,
                                                        @Nonnull IListenerVoid onShowBannerListener, @Nonnull IListenerVoid onCloseBannerListener) {
                        // A popup is shown only if the promo banner is not already showing and the
                        // activity is neither finishing nor being recreated; otherwise the close
                        // listener is called at once so the controller can go on.
                        if (!mAppDataManager.isPromoBannerShown() && !isChangingConfigurations() && !isFinishing()) {
                            PopupBannerFragment fragment =
                                    PopupBannerFragment.instance(showPopupBannerConnector, mLinksManager, mPageConnectivity, mPageManager, false,
                                            mConfig.isTabletView()
                                    );
                            fragment.setOnCloseBannerListener(onCloseBannerListener);
                            fragment.setOnShowBannerListener(onShowBannerListener);
                            fragment.show();
                        } else {
                            onCloseBannerListener.handle();
                        }
                    }

                    @Override
                    public void setLinksPopupBannerConnector(@Nonnull PopupBannerConnector sourceConnector) {
                        mLinksManager.setPopupBannerConnector(sourceConnector);
                    }

                    @Override
                    public void setNewsFromStartNodeContextType(@Nonnull String selectedNewsItemId) {
                        // Only when a start page exists: registers a news page for that node under
                        // a fresh incremental id and switches the context to NEWS with the chosen
                        // item selected. getSettings throws if no settings are loaded.
                        String startPageNodeId = mPageManager.getStartPageNodeId();
                        if (startPageNodeId != null) {
                            mPageIncrementalIdGenerator.increment();
                            mNewsConnectivityManager.registerPage(
                                    mPageIncrementalIdGenerator.getLastIncrementalId(),
                                    startPageNodeId,
                                    null,
                                    getSettings().getNewsUpdatePeriod());

                            // store opened news properties
                            final IKomContextManager.KomContextOptions options = new IKomContextManager.KomContextOptions(0, 0);
                            options.setSelectedItemId(selectedNewsItemId);
                            mKomContextManager.setContextType(IKomContextManager.KomContextType.NEWS, startPageNodeId, options);
                        }
                    }
                },
                savedState != null && savedState.containsKey(BF_ROLL_BANNER) ? savedState.getBundle(BF_ROLL_BANNER) : null);


    }
    @Override
    protected void onNewIntent (Intent intent) {
        final String openedLink = extractCustomLinkFromIntent(intent);
        final boolean linkSet = mNotificationsLinksStateManager.setLinkFromOnIntent(openedLink);

        // The link is opened at once only if data is loaded; otherwise it stays pending in
        // mNotificationsLinksStateManager and onRubricatorListUpdated opens it later.
        if (linkSet && mAppDataManager.areDataLoaded() && mLinksManager != null && openedLink != null) {
            mLinksManager.handleLink(openedLink);
            mNotificationsLinksStateManager.setLinkOpened();
        }
        super.onNewIntent(intent);
    }

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
		// Subscribing here and unsubscribing in onStop means the @Subscribe handlers below run
		// only while the activity is started.
		mBus.register(this);
	}

	@Override
	protected void onResume() {
		FlurryAgent.logEvent(getResources().getString(R.string.event_splashscreen));
        Log.d(LOG_TAG, "onResume 1");
        // Registration is checked on every resume as well as in onCreate.
        if (mGcmRegistrationManager != null) {
            mGcmRegistrationManager.updateGcmRegistrationIdIfNecessary();
        }
		super.onResume();
	}

    @Override
    protected void onActivityResult (int p0, int p1, android.content.Intent p2) {
        n_onActivityResult (p0,p1,p2);
    }

	@Override
	protected void onStop(){
		mBus.unregister(this);
		// The roll banner is closed whenever the activity stops.
		mRollBannerController.close();
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    @Override
    protected void onDestroy() {
        // A later inject() call would rebuild the graph from the application.
        mActivityGraph = null;
        if (mGcmRegistrationManager != null) {
            mGcmRegistrationManager.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // PageManager handles back within its pages and calls the listener for the default back
        // behaviour when it does not consume the press.
        mPageManager.onBackPressed(new IListenerVoid() {
            @Override
            public void handle() {
                SplashScreenActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        this.mMainMenu = menu;
        MenuItem radio_item = mMainMenu.findItem(R.id.action_radio);
        // Applies the current radio state to the title, since RadioSwitchEvent may have arrived
        // before the menu existed.
        updateRadioMenuTitel(radio_item ,mIsRadioPlay, mIsPlayButPause);
        return true;
    }
    private boolean mIsPlayButPause;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to consume the item.
        if (mDrawerViewController.onOptionsItemSelected(item)) {
            return true;
        } else {
            final int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                // Up falls back to back when PageManager does not handle it.
                if (!mPageManager.onUpPressed()) {
                    onBackPressed();
                }
                return true;
            } else if (itemId == R.id.action_settings) {
                // The settings screen receives a page incremental id derived from a newly
                // generated unique page id.
                int newId = mPageManager.getPageIncrementalId(mPageManager.generateNextUniquePageId());
                startActivity(SettingsActivity.createIntent(this, newId));
                return true;
            } else if (itemId == R.id.action_radio) {
            	this.playStopRadio();
                return true;
            } else if (itemId == R.id.action_favorites) {
                // Opens the favorites page through a synthetic link with a fixed id string and
                // publishing id 0.
                mPageManager.handleLinkClickWithKeepHomeAsDrawerIndicator(new PageManager.INodeLink() {
                    @Nonnull
                    @Override
                    public ETemplateType getTemplateType() {
                        return ETemplateType.FAVORITE;
                    }

                    @Nonnull
                    @Override
                    public String getId() {
                        return "ETemplateType.FAVORITE";
                    }

                    @Nonnull
                    @Override
                    public String getTitle() {
                        return SplashScreenActivity.this.getBaseContext().getResources().getString(R.string.action_favorites);
                    }

                    @Override
                    public int getPublishingId() {
                        return 0;
                    }
                });

                return true;
            } else if (itemId == R.id.action_search) {
                // Opens the search page the same way, with an empty title.
                mPageManager.handleLinkClickWithKeepHomeAsDrawerIndicator(new PageManager.INodeLink() {
                    @Nonnull
                    @Override
                    public ETemplateType getTemplateType() {
                        return ETemplateType.SEARCH;
                    }

                    @Nonnull
                    @Override
                    public String getId() {
                        return "ETemplateType.SEARCH";
                    }

                    @Nonnull
                    @Override
                    public String getTitle() {
                        return "";
                    }

                    @Override
                    public int getPublishingId() {
                        return 0;
                    }
                });

                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

	/**
	 * When not playing, it downloads the playlist at the settings' FM stream URL and starts
	 * RadioService with its first line; when playing, it sends STOP through startService if
	 * mIsPlayButPause is set, and otherwise calls stopService. getSettings throws if no settings
	 * are loaded.
	 */
	private void playStopRadio() {
		 Settings set;
		 set = this.getSettings();
         String fmStreamUrl = set.getFmStreamUrl();
		 if (!mIsRadioPlay){
         new GetUrlTask(new INistener<ArrayList<String>>() {
             @Override
             public void handle(@Nonnull ArrayList<String> value) {
                     // An empty playlist starts nothing.
                     if (value.isEmpty()) {
                         return;
                     }
                     // The action-only intent is limited to this app's package.
                     Intent intent = new Intent("kom.action.PLAY");
                     intent.setPackage(getPackageName());
                     intent.setAction("kom.action.PLAY");
                     RadioService.setSong(value.get(0));
                     startService(intent);
             }
                }).execute(fmStreamUrl);
		 }
		 else {
			 if(mIsPlayButPause){
			        Intent intent = new Intent (this,RadioService.class);
		            intent.setPackage(getPackageName());
		            intent.setAction("kom.action.STOP");
		            startService(intent);
			 }
			 else{
		            Intent intent = new Intent (this,RadioService.class);
		            intent.setPackage(getPackageName());
		            intent.setAction("kom.action.DELETE");
		            stopService(intent);
			 }
		 }
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerViewController.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerViewController.onConfigurationChanged(newConfig);
    }

    private CharSequence mLastTitleTriedToSet;
    @Override
    public void setTitle(CharSequence title) {
        // While the splash is showing, the title is not set but only stored in
        // mLastTitleTriedToSet.
        if (canChangeTitleRightNow()) {
            super.setTitle(title);
        } else {
            mLastTitleTriedToSet = title;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each manager writes its own state Bundle under its key, to be read back in onCreate.
        outState.putBundle(BF_PAGE_MANAGER_STATE, mPageManager.createStateBundle());
        outState.putBundle(BF_KOM_CONTEXT_STATE, mKomContextManager.createStateBundle());
        outState.putBundle(BF_NOTIFICATION_LINK_STATE_MANAGER_STATE, mNotificationsLinksStateManager.createStateBundle());
        // Live settings win, restored settings are the fallback, and the key is left out when
        // neither exists.
        Settings settings = mAppDataManager == null ? null : mAppDataManager.getSettings();
        if (settings == null) {
            settings = mRestoredSettings;
        }
        if (settings != null) {
            outState.putParcelable(BF_SETTINGS, settings);
        }
        outState.putBundle(BF_ROLL_BANNER, mRollBannerController.createState());
    }

    @Subscribe
    public void onRubricatorListUpdated(@Nonnull AppDataManager.RubricatorListUpdatedEvent event) {
        // A pending notification link takes priority and is cleared once handled; otherwise a
        // first page opens only if the list is non-empty and no page is open yet.
        String openedLink = mNotificationsLinksStateManager.getLink();
        if (mLinksManager != null && openedLink != null) {
            mLinksManager.handleLink(openedLink);
            mNotificationsLinksStateManager.setLinkFromActivityIntent(null);
        } else {
            if (mPageManager != null) {
                if ((mAppDataManager.getRubricatorList().size() > 0) && !mPageManager.isOpenedSomewhere()) {
                	boolean keephomeflag = false;
                	RubricatorItem rubricatorItem = null;
            		// The search takes the item whose id equals the app_publishingID string,
            		// switches it to DOCUMENTS_OF_ISSUE and sets the keep-home flag. Example: for
            		// [A, B] where B's id matches, B opens with the flag true; with no match, A
            		// opens with it false.
            		for (int i =0;i<mAppDataManager.getRubricatorList().size();i++){
            			RubricatorItem ri = mAppDataManager.getRubricatorList().get(i);
            			Log.d(LOG_TAG,ri.getId());
            			if (this.getString(R.string.app_publishingID).equals(ri.getId())){
            				keephomeflag = true;
            				rubricatorItem = ri;
            				rubricatorItem.setTemplateType(ETemplateType.DOCUMENTS_OF_ISSUE);
            				break;
            			}
            		}
            		if (rubricatorItem == null)rubricatorItem = mAppDataManager.getRubricatorList().get(0);
                    mPageManager.openPage(rubricatorItem, null, PageManager.REJECT_STACK_TOTAL, keephomeflag, true, false);
                }
            }
        }

        // The drawer is refreshed with the list in every case.
        if (mDrawerViewController != null) {
            mDrawerViewController.handle(mAppDataManager.getRubricatorList());
        }
    }

    @Subscribe
    public void onInitializingStateChanged(@Nonnull AppDataManager.InitializingState state) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Nothing happens until the layout with the drawer exists.
        if (drawerLayout != null) {
            if (mSplashViewController != null) {
                mSplashViewController.setState(state);
            }
            // While the banner shows, the current orientation is locked as sensor portrait or
            // sensor landscape; once the splash is gone without a banner, the banner is hidden.
            if (state.showBanner) {
            	int origientation = this.getResources().getConfiguration().orientation; 
            	if (origientation == Configuration.ORIENTATION_PORTRAIT
            			)
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            	if (origientation == Configuration.ORIENTATION_LANDSCAPE
            			)
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            	
                PromoBanner promoBanner = mAppDataManager.getPromoBanner();
                if (promoBanner != null) {
                    mPromoBannerViewController.handleBanner(promoBanner);
                }
            } else if (!state.showSplashscreen) {
                mPromoBannerViewController.hideBanner();
            }
            // Once both flags are false, the banner is hidden, the chosen orientation restored,
            // the action bar and white background shown, and the drawer made visible.
            if (!state.showSplashscreen && !state.showBanner) {
            	if (mPromoBannerViewController.isBannerShown()){
            		mPromoBannerViewController.hideBanner();
            	}
            	setRequestedOrientation(mUserOrientation);
                turnToApplicationView();

                drawerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void onPageChangedEvent(@Nonnull PageManager.PageChangedEvent event) {
        mDrawerViewController.selectPage(event.nodeLink);
    }

    @Subscribe
    public void onFirstScreenLoaded(@Nonnull AppDataManager.FirstScreenLoadedEvent event) {
    	// After the first screen loads, the visible banner's closeable flag is refreshed from the
    	// current promo banner.
    	if (mPromoBannerViewController.isBannerShown()){
    		PromoBanner promoBanner = mAppDataManager.getPromoBanner();
            if (promoBanner != null) 
                mPromoBannerViewController.refreshBannerCloseable( promoBanner.closeable);
    	}
        
    }

    @Subscribe
    public void onPromoBannerTickEvent(@Nonnull AppDataManager.PromoBannerTickEvent event) {
        if (mPromoBannerViewController.isBannerShown()) {
            mPromoBannerViewController.updateRemainingSecondsView(event.secondsRemaining);
        }
    }

    @Subscribe
    public void onSettingsLoaded(@Nonnull AppDataManager.SettingsLoadedEvent event) {
        // The roll banner starts only after settings have loaded, since it reads the ad switch
        // period from them.
        mRollBannerController.init();
    }

    @Nonnull
    public Settings getSettings() {
        // Live settings come first, then restored ones; with neither, this throws
        // NullPointerException.
        Settings settings = mAppDataManager == null ? null : mAppDataManager.getSettings();
        if (settings != null) {
            return settings;
        } else if (mRestoredSettings != null) {
            return mRestoredSettings;
        } else {
            throw new NullPointerException("Don't try get Settings before Activity get it");
        }
    }

    @Nonnull
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        if (mPullToRefreshAttacher == null) {
            throw new NullPointerException("Don't try to access PullToRefreshAttacher before Activity.onCreate() and after onDestroy()");
        }
        return mPullToRefreshAttacher;
    }

    @Override
    public IPageManager getPageManager() {
        return mPageManager;
    }

    @Override
    public ILinksManager getLinksManager() {
        return mLinksManager;
    }

    @Nonnull
    public <T> T inject(@Nonnull T object) {
        // Rebuilds the graph if it was cleared, for example after onDestroy.
        if (mActivityGraph == null) {
            mActivityGraph = ((VelneriaApplication)getApplication()).getApplicationGraph().plus(new SplashScreenActivityModule(this));
        }

        if (mActivityGraph != null) {
            return mActivityGraph.inject(object);
        } else {
            throw new NullPointerException("Don't try to inject before onCreate() or after onDestroy()");
        }
    }

    @Override
    public void showProgressView() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressView(boolean postScreenLoadedEvent) {
        // The one-argument form posts ScreenLoadedEvent only when asked; the no-argument form
        // always posts it.
        mProgressView.setVisibility(View.GONE);
        if (postScreenLoadedEvent) {
            mBus.post(new AppDataManager.ScreenLoadedEvent());
        }
    }

    @Override
    public void hideProgressView() {
        hideProgressView(true);
    }

    @Override
    public void showErrorDialog(@Nonnull String message, @Nullable final IListenerBoolean errorCallBack) {
        // The callback receives true for the repeat button and false for cancel, and either choice
        // clears mErrorShowing.
        if (!mErrorShowing) {
            mErrorShowing = true;
            if (!isFinishing()) {
                Dialogs.showConfirmCancelMessageDialog(this, message, R.string.error_dialog_repeat_message, R.string.error_dialog_cancel_message,
                        new IListenerVoid() {
                            @Override
                            public void handle() {
                                if (errorCallBack != null) {
                                    errorCallBack.handle(true);
                                }
                                mErrorShowing = false;
                            }
                        },
                        new IListenerVoid() {
                            @Override
                            public void handle() {
                                if (errorCallBack != null) {
                                    errorCallBack.handle(false);
                                }
                                mErrorShowing = false;
                            }
                        });
            }
        }



    }

    @Nonnull
    public NewsConnectivityManager getNewsConnectivityManager() {
        return mNewsConnectivityManager;
    }

    @Nonnull
    public DocumentsConnectivityManager getDocumentsConnectivityManager() {
        return mDocumentsConnectivityManager;
    }

    @Nonnull
    public FavoritesConnectivityManager getFavoritesConnectivityManager() {
        return mFavoritesConnectivityManager;
    }

    @Nonnull
    public SearchConnectivityManager getSearchConnectivityManager() {
        return mSearchConnectivityManager;
    }

    private DrawerViewController mDrawerViewController;

    @Nonnull
    @Override
    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerViewController.getDrawerToggle();
    }

    @Nonnull
    @Override
    public IKomContextManager getKomContextManager() {
        return mKomContextManager;
    }

    @Nonnull
    @Override
    public IRollBannerController provideRollBannerController() {
        return mRollBannerController;
    }

    private void turnToSplashScreenView() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Nullable
    private String extractCustomLinkFromIntent(@Nullable Intent intent) {
        // A null intent or one without extras gives null.
        Bundle dataBundle = intent == null ? null : intent.getExtras();
        return dataBundle != null ? dataBundle.getString(BF_CUSTOM_LINK) : null;
    }

    private void turnToApplicationView() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // Replaces the splash window background once the app view is shown.
        getWindow().setBackgroundDrawableResource(R.drawable.kom_pixel_fff);
    }

    @Nonnull
    public static Intent createIntentToOpenCustomLink(@Nonnull Context context, @Nonnull String customLink) {
        Intent result = new Intent(context, SplashScreenActivity.class);
        result.putExtra(BF_CUSTOM_LINK, customLink);
        return result;
    }

    private boolean canChangeTitleRightNow() {
        // Title changes are allowed only once AppDataManager is injected and its state no longer
        // shows the splash screen.
        return mAppDataManager != null && !mAppDataManager.getState().showSplashScreen();
    }

    private void initViewControllers() {
        // The layout must contain all three containers; a missing one throws NullPointerException
        // naming it.
        View splashContainerView = findViewById(R.id.splash_container);
        if (splashContainerView == null) {
            throw new NullPointerException("Layout must have splash_container");
        }
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            throw new NullPointerException("Drawer layout must not be null.");
        }
        View promoBannerContainerView = findViewById(R.id.kom_promo_banner_container);
        if (promoBannerContainerView == null) {
            throw new NullPointerException("Layout must have kom_promo_banner_container");
        }

        // The splash's retry path reruns the same initialization as onCreate.
        mSplashViewController = new SplashViewController(splashContainerView, new SplashViewController.ISplashConnector() {
            @Override
            public void reinitializeBl() {
                startInitializingApplication();
            }
        });

        mDrawerViewController = new DrawerViewController(this, drawerLayout, new DrawerViewController.IDrawerConnector() {
            @Override
            public void openPageByRubricatorItem(@Nonnull RubricatorItem item) {
                // Both branches keep the page stack (REJECT_STACK_NONE); DOCUMENTS_OF_ISSUE items
                // get the flags false, false, true and all others true, false, false.
                if (item.getTemplateType() == ETemplateType.DOCUMENTS_OF_ISSUE) {
                    mPageManager.openPage(item, null, PageManager.REJECT_STACK_NONE, false, false, true);
                } else {
                    mPageManager.openPage(item, null, PageManager.REJECT_STACK_NONE, true, false, false);
                }
            }
        });

        mPromoBannerViewController = new PromoBannerViewController(this, promoBannerContainerView, new PromoBannerViewController.IPromoBannerConnector() {
            @Override
            public void startTimer() {
                mAppDataManager.startBannerCountDownTimer();
            }

            @Override
            public void sendCloseBannerEvent() {
                mAppDataManager.onCloseBannerEvent();
            }

            @Override
            public void handleUrlClick(@Nonnull String clickUrl) {
                // The banner is captured when the link is clicked and gives 0 ids when absent,
                // while the view and target ids are read from AppDataManager each time they are
                // requested.
                final PromoBanner saveBanner = mAppDataManager.getPromoBanner();
                mLinksManager.setPopupBannerConnector(new PopupBannerConnector() {
                    @Override
                    public int getBannerId() {
                        return saveBanner != null ? saveBanner.id : 0;
                    }

                    @Override
                    public int getPlatformId() {
                        return saveBanner != null ? saveBanner.platformId : 0;
                    }

                    @Override
                    public int getViewId() {
                        return mAppDataManager.getIncrementalPageId();
                    }

                    @Override
                    public int getTargetId() {
                        return mAppDataManager.getStatPage();
                    }
                });
                mLinksManager.handleLink(clickUrl);
            }
        });
    }

    private void startInitializingApplication() {
        // Initialization is limited to the rubricator only when no page is open yet.
        boolean onlyRubricator = !mPageManager.isOpenedSomewhere(); // no opened pages
        mAppDataManager.startInitializingApplication(onlyRubricator);
    }
	@Subscribe
	public void isRadioServiceStart (RadioService.RadioSwitchEvent e){
		mIsRadioPlay = e.isRadioPlay();
		mIsPlayButPause = e.isPlayButPause();
		if (mMainMenu != null){
        MenuItem radio_item = mMainMenu.findItem(R.id.action_radio);
	    updateRadioMenuTitel(radio_item, mIsRadioPlay, mIsPlayButPause);
		}
	}
	public static void updateRadioMenuTitel(MenuItem radio_item, boolean mIsRadioPlay, boolean mIsPlayButPause){
		// The "off" title shows only when the radio plays and is not paused.
		if (mIsRadioPlay && !mIsPlayButPause){
        	radio_item.setTitle(R.string.action_radio_off);
        } else {
        	radio_item.setTitle(R.string.action_radio);
        }
	}
    /**
     * Reads every line at the first URL argument on a background thread and passes the list to the
     * handler on the main thread.
     */
    public static class GetUrlTask extends AsyncTask<String, Void, ArrayList<String>> {
        private INistener<ArrayList<String>> startServiceHandler;

        public GetUrlTask(INistener<ArrayList<String>> startServiceHandler) {
            this.startServiceHandler = startServiceHandler;
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> allURls = new ArrayList<String>();
            BufferedReader in = null;
            try {
                URL ulr = new URL(strings[0]);
                in = new BufferedReader(new InputStreamReader(ulr.openStream(), Charset.defaultCharset()));
                String s = null;

                while ((s = in.readLine()) != null) {
                    allURls.add(s);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // null marks a failed download, so onPostExecute skips the handler; a response
                // with no lines gives an empty list instead.
                allURls = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return allURls;
        }

        @Override
        protected void onPostExecute(ArrayList<String> res) {
            // The handler runs only on success.
            if (res != null) {
                startServiceHandler.handle(res);
            }
        }
    }
}
