/*
 * Builds the settings screen: the activity shows three radio buttons for the UI type and hosts a
 * preference fragment for the remaining settings. In onCreate the activity extends the application
 * graph with SettingsActivityModule, and the fragment injects itself through inject(), so
 * injection works only between the activity's onCreate and onDestroy. The fragment groups the flat
 * region list by parent id into nested preference screens, asks for the cache size, clears cache
 * or favorites, toggles the notification state and opens a restore-purchases wait dialog. Picking
 * a region saves the settings; on success the region dialogs close and the reload handler calls
 * reloadRubricator. Checking a radio button builds a new Config and passes it to resetObjectGraph.
 */
package velneria.android.ui.viewcontrollers.settings;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.SparseArray;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.app.VelneriaBaseActivity;
import velneria.android.ui.helpers.ApplicationDebugInfoHelper;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.modelmanagers.init.SettingsReceiver;

import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

/**
 * The activity is the checked-change listener for all three UI type radio buttons.
 */
public class SettingsActivity extends VelneriaBaseActivity implements CompoundButton.OnCheckedChangeListener {

  @Nonnull
  private static final String LOG_TAG = "UI_" + SettingsActivity.class.getSimpleName();

  /**
   * Extra key under which createIntent stores the incremental id; onCreate reads it back, and the
   * id stays 0 when the intent has no extras.
   */
  @Nonnull
  private static final String BF_INCREMENTAL_ID = "SettingsActivity.incrementalId";

  /**
   * Each PR_ key is looked up with findPreference, so it must match a key in
   * R.xml.settings_preferences.
   */
  public static class SettingsFragment extends PreferenceFragment {

    @Nonnull
    private static final String PR_VERSION = "version";

    @Nonnull
    private static final String PR_REGION = "region";

    @Nonnull
    private static final String PR_CLEAR_CACHE = "clear_cache";

    @Nonnull
    private static final String PR_CLEAR_FAVORITES = "clear_favorites";

    @Nonnull
    private static final String PR_RESTORE_PURCHASES = "restore_purchases";

    @Nonnull
    private static final String PR_GCMBROADCASTRECEIVER_TOGGLE = "broadcast_disable";

    @Nonnull
    private static final String CACHE_FORMAT = "%d Mb";

    // Mb
    private int mCacheSize;

    /**
     * Holds every nested screen created for a region that has children, so
     * dismissRegionPreferenceDialogs can close the dialog of each one.
     */
    @Nonnull
    private List<PreferenceScreen> nodePreferencesScreens = new ArrayList<>();

    /**
     * Parent id of top-level regions; the picker is built only when at least one region has this
     * parent id.
     */
    private static final int REGION_ROOT_ID = 0;

    /**
     * Passed to the cache and settings receivers' loadData and to the restore-purchases wait
     * dialog.
     */
    private int mIncrementalId;

    @Nullable
    private Settings mSettings;

    private Preference mClearCachePreference;

    private Preference mClearFavoritesPreference;

    private Preference mRestorePurchasesPreference;

    private Preference mGcmBroadcastReceiverPreference;

    @Inject
    Bus mBus;

    @Nullable
    private IListenerVoid mSettingsReloadHandler;

    @Nullable
    private IPageConnectivity mPageConnectivity;

    @Nullable
    private SettingsReceiver mSettingsReceiver;

    @Nullable
    private CacheInfoReceiver mCacheInfoReceiver;

    @Nullable
    private RestorePurchasesReceiver mRestorePurchasesReceiver;

    private PreferenceScreen mRegionPreference;

    /**
     * Maps a parent region id to its child regions, in the order getRegions returned them; only
     * the argument constructor creates it.
     */
    @Nonnull
    private SparseArray<List<Settings.KomRegion>> mRegionsTree;

    /**
     * Shared by all region screens: once a screen's dialog exists it gets the logo icon on its
     * action bar, and returning false leaves the click unconsumed.
     */
    @Nonnull
    private final Preference.OnPreferenceClickListener mClickListener = new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        PreferenceScreen preferenceScreen = (PreferenceScreen)preference;
        Dialog dialog = preferenceScreen.getDialog();
        if (dialog != null) {
          ActionBar bar = dialog.getActionBar();
          if (bar != null) {
            bar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
          }
        }
        return false;
      }
    };

    /**
     * Leaves settings, connectivity, reload handler and region tree unset, so onCreate skips the
     * region picker, and loadCache, saveSettings and restorePurchases do nothing because
     * mPageConnectivity is null.
     */
    public SettingsFragment() {

    }

    public SettingsFragment(Settings settings, @Nonnull IPageConnectivity pageConnectivity, int incrementalId, @Nonnull IListenerVoid settingsReloadHandler) {
      mSettings = settings;
      mPageConnectivity = pageConnectivity;
      mIncrementalId = incrementalId;
      mSettingsReloadHandler = settingsReloadHandler;
      mRegionsTree = new SparseArray<List<Settings.KomRegion>>();
    }

    /**
     * Injection needs the activity graph, which the activity creates before its own
     * super.onCreate; the bus registration here pairs with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.settings_preferences);
      SettingsActivity activity = (SettingsActivity)getActivity();
      activity.inject(this);

      mBus.register(this);

      String version = ApplicationDebugInfoHelper.getVersionName(getActivity());

      getPreferenceManager().findPreference(PR_VERSION).setSummary(version);

      mRegionPreference = (PreferenceScreen)getPreferenceManager().findPreference(PR_REGION);

      // Each region goes into the list of its parentId, which is created on first use; for example
      // A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 0) give 0 -> [A, C] and 1 -> [B]. The
      // summary shows the name of the region whose id equals the stored region id.
      if (mSettings != null) {
        final int regionId = mSettings.getRegionId();
        final List<Settings.KomRegion> regions = mSettings.getRegions();
        for (final Settings.KomRegion region : regions) {
          if (region.id == regionId) {
            mRegionPreference.setSummary(region.name);
          }
          if (mRegionsTree.indexOfKey(region.parentId) < 0) {
            final List<Settings.KomRegion> r = new ArrayList<Settings.KomRegion>();
            mRegionsTree.put(region.parentId, r);
          }
          mRegionsTree.get(region.parentId).add(region);
        }
        // Runs only after the loop, because deciding whether a region is a leaf needs every child
        // already grouped.
        fillRegionsTree();
      }

      mClearCachePreference = findPreference(PR_CLEAR_CACHE);
      mClearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          loadCache(true, false);
          return true;
        }
      });

      mClearFavoritesPreference = findPreference(PR_CLEAR_FAVORITES);
      mClearFavoritesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          loadCache(false, true);
          return true;
        }
      });

      mRestorePurchasesPreference = findPreference(PR_RESTORE_PURCHASES);
      mRestorePurchasesPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          restorePurchases();
          return true;
        }
      });

      mGcmBroadcastReceiverPreference = findPreference(PR_GCMBROADCASTRECEIVER_TOGGLE);
      // With settings, the stored notification state decides; without them the state is read back
      // from the summary text set in the XML. The summary is then rewritten to match, and the
      // state lands in the static isNtfEnabled field.
      if (mGcmBroadcastReceiverPreference != null) {
        if (mSettings != null) {
          isNtfEnabled = Settings.getNotificationState(mContext);
        } else {
          String currentSummary = mGcmBroadcastReceiverPreference.getSummary().toString();
          String enabledSummary = getString(R.string.kom_settings_broadcast_enable_text);
          isNtfEnabled = currentSummary.compareTo(enabledSummary) == 0;
        }

        if (isNtfEnabled) {
          mGcmBroadcastReceiverPreference.setSummary(R.string.kom_settings_broadcast_enable_text);
        }
        else {
          mGcmBroadcastReceiverPreference.setSummary(R.string.kom_settings_broadcast_disable_text);
        }
        mGcmBroadcastReceiverPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

          @Override
          public boolean onPreferenceClick(Preference preference) {
            toggleBroadcast(preference);
            return true;
          }
        });
      }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Both flags false only asks for the size, so the clear cache item shows the current cache
      // size once the activity exists.
      loadCache(false, false);
    }

    @Override
    public void onPause() {
      super.onPause();

      // Pending requests are stopped and their fields cleared, so the next loadCache or
      // restorePurchases call may start a new request.
      if (mCacheInfoReceiver != null) {
        mCacheInfoReceiver.stopLoading();
        mCacheInfoReceiver = null;
      }

      if (mRestorePurchasesReceiver != null) {
        mRestorePurchasesReceiver.stopLoading();
        mRestorePurchasesReceiver = null;
      }
    }

    @Override
    public void onDestroy() {
      mBus.unregister(this);
      super.onDestroy();
    }

    private void fillRegionsTree() {
      // Builds nothing when no region has the root as parent or the fragment is detached from its
      // activity.
      if (mRegionsTree.indexOfKey(REGION_ROOT_ID) >= 0) {
        final Context context = getActivity();
        if (context != null) {
          iterateRegionNodesById(context, REGION_ROOT_ID, mRegionPreference);
        }
      }
    }

    /**
     * Recursive: a region whose id is not a key in the tree has no children and becomes a leaf
     * that selects it; any other region becomes a nested screen filled by the recursive call. With
     * 0 -> [A, C] and 1 -> [B], A becomes a screen holding leaf B and C becomes a leaf. Callers
     * pass only ids that are keys, so regionsList is not null; ids must form a tree without
     * cycles, or the recursion does not end.
     */
    private void iterateRegionNodesById(@Nonnull final Context context, final int nodeId, @Nonnull final PreferenceScreen preferenceScreen) {
      final List<Settings.KomRegion> regionsList = mRegionsTree.get(nodeId);

      for (final Settings.KomRegion region : regionsList) {
        if (mRegionsTree.indexOfKey(region.id) < 0) {
          final Preference preference = new Preference(context);
          preference.setTitle(region.name);
          preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
              // Selecting a leaf stores its id when settings exist, shows its name on the
              // top-level region item and sends the settings.
              if (mSettings != null) {
                mSettings.setRegionId(region.id);
              }
              mRegionPreference.setSummary(region.name);
              // save and go back
              saveSettings();
              return true;
            }
          });
          preferenceScreen.addPreference(preference);
          preferenceScreen.setOnPreferenceClickListener(mClickListener);
        } else {
          final PreferenceScreen nodePreferenceScreen = getPreferenceManager().createPreferenceScreen(context);

          if (nodePreferenceScreen != null) {
            nodePreferenceScreen.setOnPreferenceClickListener(mClickListener);
            nodePreferenceScreen.setTitle(region.name);
            preferenceScreen.addPreference(nodePreferenceScreen);
            nodePreferencesScreens.add(nodePreferenceScreen);
            iterateRegionNodesById(context, region.id, nodePreferenceScreen);
          }
        }
      }
    }

    /**
     * Closes the top-level region dialog and every nested one, then notifies the root adapter so
     * the top-level list redraws with the new region summary.
     */
    private void dismissRegionPreferenceDialogs() {
      Dialog dialog = mRegionPreference.getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }

      for (PreferenceScreen preferenceScreen : nodePreferencesScreens) {
        dialog = preferenceScreen.getDialog();
        if (dialog != null) {
          dialog.dismiss();
        }
      }

      BaseAdapter adapter = (BaseAdapter)getPreferenceScreen().getRootAdapter();
      adapter.notifyDataSetChanged();
    }

    /**
     * clearCache is set by the clear cache item and clearFavorites by the clear favorites item;
     * both false only asks for the size. Only one request runs at a time. A call while one is
     * pending, or without connectivity, is dropped. A result of 12 shows as "12 Mb".
     */
    private void loadCache(final boolean clearCache, final boolean clearFavorites) {
      if (mCacheInfoReceiver == null && mPageConnectivity != null) {
        mCacheInfoReceiver = new CacheInfoReceiver(mPageConnectivity, clearCache, clearFavorites, new CacheInfoReceiver.ICacheInfoHandler() {

          @Override
          public void handleCacheSize(int cacheSizeInMb) {
            // Clearing the field lets the next click start a new request; on error the summary
            // keeps its old value.
            mCacheSize = cacheSizeInMb;
            mClearCachePreference.setSummary(String.format(CACHE_FORMAT, mCacheSize));
            mCacheInfoReceiver = null;
          }

          @Override
          public void handleError(@Nullable String msg) {
            mCacheInfoReceiver = null;
          };
        });
        mCacheInfoReceiver.loadData(mIncrementalId);
      }
    }

    /**
     * Static, so the value is shared by every fragment instance.
     */
    private static boolean isNtfEnabled;
    /**
     * Flips the state by comparing the summary with the enabled text: enabled becomes disabled and
     * anything else becomes enabled. The new state is written through Settings only when settings
     * exist; otherwise only the summary changes.
     */
    private void toggleBroadcast(Preference preference) {
      if (preference != null) {
        String currentSummary = preference.getSummary().toString();
        String enabledSummary = getString(R.string.kom_settings_broadcast_enable_text);

        if (currentSummary.compareTo(enabledSummary) == 0) {
          preference.setSummary(R.string.kom_settings_broadcast_disable_text);
          isNtfEnabled = false;
        }
        else {
          preference.setSummary(R.string.kom_settings_broadcast_enable_text);
          isNtfEnabled = true;
        }

        if (mSettings != null) {
          Settings.setNotificationState(mContext, isNtfEnabled);
        }
      }
    }

    private void restorePurchases() {
      // Runs only with connectivity and no pending restore receiver; the wait dialog does the
      // work, success posts RestorePurchasesBusEvent on the bus and failure does nothing.
      if (mRestorePurchasesReceiver == null && mPageConnectivity != null) {
        RestorePurchasesWaitDialog.initClass(getFragmentManager(), mIncrementalId, new IRestorePurchaseCallback() {

          @Override
          public void success() {
            mBus.post(new RestorePurchasesBusEvent());
          }

          @Override
          public void failure() {
          }
        });
      }
    }

    /**
     * Only one save runs at a time; a region click during a pending save updates mSettings and the
     * summary but starts no second request. Success and failure both close the region dialogs and
     * clear the receiver, and only success runs the reload handler.
     */
    private void saveSettings() {
      if (mSettingsReceiver == null && mPageConnectivity != null) {
        mSettingsReceiver = new SettingsReceiver(mSettings, mPageConnectivity,
                                                 new INistener<Settings>() {
                                                   @Override
                                                   public void handle(@Nonnull Settings settings) {
                                                     dismissRegionPreferenceDialogs();
                                                     mSettingsReceiver = null;
                                                     if (mSettingsReloadHandler != null) {
                                                       mSettingsReloadHandler.handle();
                                                     }
                                                   }
                                                 }, new INistener<String>() {
                                                   @Override
                                                   public void handle(@Nonnull String reason) {
                                                     dismissRegionPreferenceDialogs();
                                                     mSettingsReceiver = null;
                                                   }
                                                 }, getDefaultPublishingColor());
        mSettingsReceiver.loadData(mIncrementalId);
      }
    }

    /**
     * Returns 0 when the fragment is detached and has no activity.
     */
    private int getDefaultPublishingColor() {
      Context context = getActivity();
      if (context == null) {
        return 0;
      }
      return context.getResources().getColor(R.color.kom_documents_documentItem_publishing_default);
    }
  }

  /**
   * Application context set in onCreate; the fragment reads and writes the notification state
   * through it.
   */
  private static Context mContext;

  @Nullable
  private ObjectGraph mActivityGraph;

  @Inject
  Config mConfig;

  @Inject
  AppDataManager mAppDataManager;

  @Inject
  IPageConnectivity mPageConnectivity;

  private int mIncrementalId;

  @Nonnull
  public static Intent createIntent(@Nonnull Context context, int incrementalId) {
    Intent intent = new Intent(context, SettingsActivity.class);
    intent.putExtra(BF_INCREMENTAL_ID, incrementalId);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The graph is built before super.onCreate, which can restore fragments that call inject()
    // straight away.
    VelneriaApplication app = (VelneriaApplication)getApplication();
    mContext =  app.getApplicationContext();
    app.inject(this);
    mActivityGraph = app.getApplicationGraph().plus(new SettingsActivityModule(this));
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        mIncrementalId = bundle.getInt(BF_INCREMENTAL_ID);
      }
    }

    setContentView(R.layout.kom_settings_activity);

    // Each radio button's state is set before the listeners are attached, so the initial check
    // does not call onCheckedChanged and resetObjectGraph.
    RadioButton rbAuto = (RadioButton)findViewById(R.id.settings_uitype_auto);
    RadioButton rbTablet = (RadioButton)findViewById(R.id.settings_uitype_tablet);
    RadioButton rbPhone = (RadioButton)findViewById(R.id.settings_uitype_phone);
    int uiType = mConfig.getUiType();
    // ui types: 2 - auto, 1 - phone, 0 - tablet
    if (uiType == Config.UI_AUTO) {
      rbAuto.setChecked(true);
    } else {
      if (uiType == Config.UI_PHONE) {
        rbPhone.setChecked(true);
      } else if (uiType == Config.UI_TABLET) {
        rbTablet.setChecked(true);
      }
    }

    rbAuto.setOnCheckedChangeListener(this);
    rbPhone.setOnCheckedChangeListener(this);
    rbTablet.setOnCheckedChangeListener(this);

    // A new fragment replaces any existing one, receiving the current settings, connectivity,
    // incremental id and a handler that reloads the rubricator once settings are saved.
    getFragmentManager().
      beginTransaction().
      replace(R.id.kom_settings_content_frame, new SettingsFragment(mAppDataManager.getSettings(),
                                                                    mPageConnectivity, mIncrementalId,
                                                                    new IListenerVoid() {
                                                                      @Override
                                                                      public void handle() {
                                                                        mAppDataManager.reloadRubricator();
                                                                      }
                                                                    })).
      commit();
    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      Drawable icon = getResources().getDrawable(R.drawable.ab_logo);
      actionBar.setIcon(icon);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starts the analytics session with the key from resources; onStop ends it.
    FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  @Override
  protected void onDestroy() {
    // Clearing the graph makes any later inject() call throw.
    mActivityGraph = null;
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    FlurryAgent.logEvent(getResources().getString(R.string.event_template_back_button));
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecked events are ignored. Each checked button builds a fresh Config holding only its UI
    // type and passes it to resetObjectGraph.
    if (isChecked) {
      int buttonId = buttonView.getId();
      Config.Builder configBuilder = new Config.Builder();
      if (buttonId == R.id.settings_uitype_auto) {
        resetObjectGraph(configBuilder.setUiType(Config.UI_AUTO).build());
      } else if (buttonId == R.id.settings_uitype_tablet) {
        resetObjectGraph(configBuilder.setUiType(Config.UI_TABLET).build());
      } else if (buttonId == R.id.settings_uitype_phone) {
        resetObjectGraph(configBuilder.setUiType(Config.UI_PHONE).build());
      }
    }
  }

  @Override
  @Nonnull
  public <T> T inject(@Nonnull T t) {
    // Throws when no graph exists: before onCreate builds it or after onDestroy clears it.
    if (mActivityGraph == null) {
      throw new NullPointerException("Don't try to inject before onCreate() or after onDestroy()");
    }
    return mActivityGraph.inject(t);
  }
}
