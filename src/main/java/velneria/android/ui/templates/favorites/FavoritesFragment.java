/*
 * Shows the user's saved favorites and lets them select items and delete them through an action
 * mode. onCreate registers this page with FavoritesConnectivityManager and builds the add/delete
 * manager. onCreateView hands a FavoritesConnector to FavoritesViewController, and the view
 * reports loads, checked items, select-all handlers and link clicks back through it. onResume
 * starts loading and registers on the Otto bus; onPause stops all of that and ends any open action
 * mode. Items checked for deletion collect in mDeleteItemArray and are sent one request at a time,
 * and the list reloads once the last request finishes.
 */
package velneria.android.ui.templates.favorites;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.images.MainThreadImageManager;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.IKomFragment;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.context.IKomContextManager;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.documents.DocumentsActionbarAdapter;
import velneria.android.ui.templates.documents.DocumentsActionbarItem;
import velneria.android.ui.templates.videos.VideoItem;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

public class FavoritesFragment extends KomFragment implements IKomFragment {
    @Nonnull
    private static final String LOG_TAG = "velneria.android.ui";

    @Inject
    MainThreadImageLoader mImageLoader;

    /**
     * Built in onCreateView, so it is null before the view exists; handleLinkClick reads it for
     * news context options.
     */
    @Nonnull
    private FavoritesViewController mFavoritesViewController;
    /**
     * Filled by FavoritesConnector.getInstanceAdapter when the view controller passes an adapter
     * of this type.
     */
    private FavoritesBaseAdapter mInstanceBaseAdapter;
    private FavoritesNewsAdapter mINstanceNewsAdapter;
    @Nonnull
    private View mContentView;

    @Inject
    IPageManager mPageManager;
    @Inject
    Config mConfig;
    @Inject
    ISettingsHolder mSettingsHolder;
    @Inject
    IErrorManager mErrorManager;
    @Inject
    FavoritesConnectivityManager mFavoritesConnectivityManager;

    /**
     * Set by the view through clearCheckedItems. onDestroyActionMode calls it with no null check,
     * so the view must supply it before any action mode ends.
     */
    private IListenerVoid mClearListHandler;

    private FavoritesConnectivityManager.FavoritesPageConnectivityManager mFavoritesPageConnectivityManager;
    private MainThreadImageManager mImageManager;
    /**
     * Restored from the saved bundle in onCreate and written back in onSaveInstanceState.
     */
    private int mFavouritesScrollPosition;
    private int mPageId;
    /**
     * True from the moment the edit menu item is chosen until the action mode is destroyed. Each
     * change is posted as an EditModeOnOffEvent.
     */
    private boolean mIsEditMode;
    private CustomSpinner mSpinner;
    private DocumentsActionbarAdapter mAdapter;
    private FavoritesAddDelConnectivityManager mFavoritesAddDelConnectivityManager;
    /**
     * Items checked for deletion, kept free of duplicates by compare on id and type. Its size is
     * the title of the action-mode spinner.
     */
    private ArrayList<DeleteItem> mDeleteItemArray;
    private ActionMode mActionMode;
    /**
     * Select-all callbacks registered by the view. The list is cleared on pause, on reload and
     * after a successful delete, so the view must register again after each reload.
     */
    private List<INistener<Boolean>> mSelectedAllHandlerList;
    private static final String BF_FAVORITES_SCROLL_POSITION = "favoritesScrollPosition";
    @Inject
    IKomContextProvider mKomContextProvider;

    @Inject
    Bus mBus;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both the unique page id and the page id come from the start data of this page.
        final PageManager.StartPageData startPageData = getStartPageData();

        Timber.tag(LOG_TAG);
        Timber.d("DocumentFragment.onCeate(), pageId: " + startPageData.pageId);

        mPageId = startPageData.uniquePageId;
        mSelectedAllHandlerList = new ArrayList<INistener<Boolean>>();
        // Starts at 0 on a fresh create, and at the saved value after recreation.
        mFavouritesScrollPosition = (savedInstanceState != null) ? savedInstanceState.getInt(BF_FAVORITES_SCROLL_POSITION) : 0;
        // The per-page manager returned here drives every favorites load for this fragment, keyed
        // by its incremental id.
        mFavoritesPageConnectivityManager
                = mFavoritesConnectivityManager.registerPage(getIncrementalId(), getStartPageData().pageId);
        // Errors from deletions open a dialog with a null callback, so the user gets no retry
        // choice for them.
        mFavoritesAddDelConnectivityManager
                = new FavoritesAddDelConnectivityManager(getActivity(), getPageConnectivity(),
                new INistener<String>() {
                    @Override
                    public void handle(@Nonnull final String s) {
                        mErrorManager.showErrorDialog(s, null);
                    }
                });
        // Load errors open a dialog. Answering true restarts the load; false leaves the page
        // through onForceBackPressed.
        mFavoritesPageConnectivityManager.setErrorHandler(new INistener<String>() {
            @Override
            public void handle(@Nonnull final String errorMessage) {
                mErrorManager.showErrorDialog(errorMessage, new IListenerBoolean() {
                    @Override
                    public void handle(final boolean param) {
                        if (param) {
                            mFavoritesPageConnectivityManager.start();
                        } else {
                            onForceBackPressed();
                        }
                    }
                });
            }
        });

        // Image requests are tied to this page's unique id, and the manager is stopped in onPause.
        mImageManager = new MainThreadImageManager(startPageData.uniquePageId, getPageManager(), mImageLoader);

        mDeleteItemArray = new ArrayList<DeleteItem>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        Timber.d("FavoritesFragment.onCeateView()");

        super.onCreateView(inflater, container, savedInstanceState);

        setDefaultActionBar();

        final ETemplateType templateType = getStartPageData().templateType;
        // The layout depends only on whether the config reports a tablet view.
        mContentView = inflater.inflate(getLayoutResource(mConfig, templateType), container, false);
        // A fresh connector is created with each view, and all view-to-fragment calls go through
        // it.
        mFavoritesViewController = new FavoritesViewController(getActivity(), mContentView,
                new FavoritesConnector(), mSettingsHolder.getSettings(), mConfig, mBus);
        // The progress view appears only when no data is cached yet. The loaded handler in
        // FavoritesConnector hides it.
        if (!mFavoritesPageConnectivityManager.hasData()) {
            mErrorManager.showProgressView();
        }
        return mContentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        final Map<String, String> flurryArgument = new HashMap<String, String>();
        // A Flurry event with this page id is logged on every resume, not just the first.
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), getStartPageData().pageId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_favorite), flurryArgument);

        Timber.d("DocumentsFragment.onResume() " + getIncrementalId());
        // Registering on the bus last makes produceAnswer available, so Otto can deliver the
        // current edit mode to subscribers of EditModeOnOffEvent.
        mFavoritesPageConnectivityManager.start();
        mImageLoader.start();
        mBus.register(this);
    }

    @Override
    public void onPause() {
        Timber.d("DocumentsFragment.onPause() ");
        // Stopping the loaders and leaving the bus mirrors onResume. Finishing the action mode
        // runs onDestroyActionMode, which leaves edit mode and empties the selection.
        mImageManager.stop();
        mSelectedAllHandlerList.clear();
        mFavoritesPageConnectivityManager.stop();
        mFavoritesAddDelConnectivityManager.stop();
        mBus.unregister(this);
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so the scroll position survives recreation.
        outState.putInt(BF_FAVORITES_SCROLL_POSITION, mFavouritesScrollPosition);
        mFavoritesPageConnectivityManager.createStateBundle();
    }


    private int getLayoutResource(@Nonnull final Config config, @Nonnull final ETemplateType type) {
        return config.isTabletView()
                ? R.layout.kom_tablet_favorites_fragment
                : R.layout.kom_phone_favorites_fragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The edit menu appears only when the loaded data is not empty. Each load calls
        // invalidateOptionsMenu, so this check runs again after every reload.
        if (mFavoritesAddDelConnectivityManager != null && mFavoritesPageConnectivityManager.dataNotEmpty()) {
            inflater.inflate(R.menu.kom_favorites_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        boolean result = true;
        // The edit item opens the action mode, switches edit mode on and posts it so views can
        // show their check controls.
        if (id == R.id.kom_favorites_toEdit) {
            mActionMode = getActivity().startActionMode(mCallback);
            mIsEditMode = true;
            mBus.post(new EditModeOnOffEvent(mIsEditMode));
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Drives the delete action mode: a spinner showing the selection count with a select-all
     * toggle, a delete action, and cleanup when the mode ends.
     */
    private ActionMode.Callback mCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            final MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.kom_favorites_action_mode_menu, menu);
            // The first item of the action-mode menu carries the spinner as its action view.
            final MenuItem myMenuItem = menu.getItem(0);
            final View rootSpinnerView = myMenuItem.getActionView();
            mSpinner = (CustomSpinner) rootSpinnerView
                    .findViewById(R.id.kom_favorites_action_bar_spinner);
            final Resources res = getActivity().getResources();
            final String selectedAll = res
                    .getString(R.string.menu_button_favorites_selected_all);
            final ArrayList<DocumentsActionbarItem> datas = new ArrayList<DocumentsActionbarItem>();
            final DocumentsActionbarItem documentsActionbarItem = new DocumentsActionbarItem(selectedAll);
            datas.add(documentsActionbarItem);
            // The title is the selection count; for example, three checked items give "3".
            // addDelItemToListForDelete updates it as items change.
            final String title = String.valueOf(mDeleteItemArray.size());
            mAdapter = new DocumentsActionbarAdapter(getActivity(), title, datas);
            mSpinner.setAdapter(mAdapter);
            mSpinner.setVisibility(View.VISIBLE);
            mAdapter.setOnDropDownItemClickListener(new DocumentsActionbarAdapter.OnDropDownItemClickListener() {

                @Override
                public void handle(final int position) {
                    mSpinner.onDetachedFromWindow();
                    final String s = ((DocumentsActionbarItem) mSpinner
                            .getAdapter().getItem(position)).title;
                    final boolean handlerParam;
                    if (s.equals(res
                            .getString(R.string.menu_button_favorites_selected_all))) {
                        handlerParam = true;
                        ((DocumentsActionbarItem) mSpinner.getAdapter().getItem(
                                position)).title = res
                                .getString(R.string.menu_button_favorites_unselected_all);

                    } else {
                        handlerParam = false;
                        ((DocumentsActionbarItem) mSpinner.getAdapter().getItem(
                                position)).title = res
                                .getString(R.string.menu_button_favorites_selected_all);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mSelectedAllHandlerList != null) {
                        for (final INistener<Boolean> handler : mSelectedAllHandlerList) {
                            handler.handle(handlerParam);
                        }
                    }
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            // Returning false tells the system the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
            final int id = item.getItemId();
            // Each checked item is handed to the add/delete manager, which starts the first
            // request and queues the rest. The selection is then emptied.
            if (id == R.id.kom_favorites_delete) {
                if (mDeleteItemArray != null && mDeleteItemArray.size() > 0) {
                    for (final DeleteItem deleteItem : mDeleteItemArray) {
                        mFavoritesAddDelConnectivityManager.start(deleteItem);
                    }
                    if (mDeleteItemArray != null) {
                        mDeleteItemArray.clear();
                    }
                    // The manager calls this handler only when a request completes and its queue
                    // is empty; it then drops old select-all handlers and reloads the list.
                    mFavoritesAddDelConnectivityManager.setSuccesHandler(new IListenerVoid() {
                        @Override
                        public void handle() {
                            mSelectedAllHandlerList.clear();
                            mFavoritesPageConnectivityManager.start();
                        }
                    });
                    // Finishing the mode runs onDestroyActionMode, which resets edit mode and
                    // unchecks the view.
                    actionMode.finish();

                }
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(final ActionMode actionMode) {
            // Leaves edit mode and posts it, asks the view to clear its checks, empties the
            // selection and tells every select-all handler false. Each way the mode can end takes
            // this path.
            mIsEditMode = false;
            mBus.post(new EditModeOnOffEvent(mIsEditMode));
            mClearListHandler.handle();
            mDeleteItemArray.clear();
            if (mSelectedAllHandlerList != null) {
                for (final INistener<Boolean> handler : mSelectedAllHandlerList) {
                    handler.handle(false);
                }
            }
        }
    };

    /**
     * Otto producer that gives each new subscriber the current edit mode, so late views start in
     * the right state.
     */
    @Produce
    public EditModeOnOffEvent produceAnswer() {
        return new EditModeOnOffEvent(mIsEditMode);
    }

    /**
     * Bridge the view controller uses to reach the fragment's loaders, image manager, page manager
     * and deletion state.
     */
    private final class FavoritesConnector implements FavoritesViewController.IFavoritesConnector {
        @Override
        public void subscribeFavoritesChanging(@Nonnull final IFavoritesLoadedHandler handler) {
            // The view's handler is wrapped so each load first hides the progress view. It also
            // refreshes the options menu when the fragment is attached to an activity, then passes
            // all five lists on unchanged.
            mFavoritesPageConnectivityManager.setOnFavoritesLoadedHandler(new IFavoritesLoadedHandler() {

                @Override
                public void onFavoritesLoaded(final List<DocumentItem> documents, final List<VideoItem> videos,
                                              final List<AudioItem> audios, final List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries, final List<DocumentItem> news) {
                    mErrorManager.hideProgressView();
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                    handler.onFavoritesLoaded(documents, videos, audios, galleries, news);
                }
            });
        }

        @Override
        public void loadImage(@Nonnull final String url, @Nonnull final MainThreadImageLoader.IMtImageLoadingListener pathListener) {
            // Image loads go through the page-scoped manager, so onPause stops them along with the
            // page.
            mImageManager.loadImage(url, pathListener);
        }

        @Override
        public void stopLoadingImages() {
            mImageManager.stopLoadingImages();
        }

        @Override
        public int generateNextUniquePageId() {
            return getPageManager().generateNextUniquePageId();
        }

        @Override
        public int getPageIncrementalId(final int uniquePageId) {
            return getPageManager().getPageIncrementalId(uniquePageId);
        }

        @Override
        public void handleLinkClick(@Nonnull final PageManager.INodeLink link) {
            final Map<String, String> flurryArgument = new HashMap<String, String>();
            flurryArgument.put(getResources().getString(R.string.flurry_argument_id),
                    link.getId());
            final String pageId = getStartPageData().pageId;
            switch (link.getTemplateType()) {
                case NEWS: {
                    final IKomContextManager.KomContextOptions options
                            = mFavoritesViewController.createNewsContextOptions();
                    options.setSelectedItemId(link.getId());
                    mKomContextProvider.getKomContextManager().setContextType
                            (IKomContextManager.KomContextType.FAVORITES_NEWS, pageId, options);
                    FlurryAgent.logEvent(getResources().getString(R.string.event_document_favorites),
                            flurryArgument);
                    break;
                }
                case DOCUMENT: {
                    final IKomContextManager.KomContextOptions options = new IKomContextManager.KomContextOptions(0, 0);
                    options.setSelectedItemId(link.getId());
                    mKomContextProvider.getKomContextManager().
                            setContextType(IKomContextManager.KomContextType.FAVORITES_DOCUMENTS, pageId, options);
                    FlurryAgent.logEvent(getResources().getString(R.string.event_document_favorites),
                            flurryArgument);
                    break;
                }
                case VIDEO: {
                    FlurryAgent.logEvent(getResources().getString(R.string.event_video_favorites),
                            flurryArgument);
                    break;
                }
                case AUDIO: {
                    FlurryAgent.logEvent(getResources().getString(R.string.event_audio_favorites),
                            flurryArgument);
                    break;
                }
                case GALLERY: {
                    FlurryAgent.logEvent(getResources().getString(R.string.event_photogallery_favorites),
                            flurryArgument);
                    break;
                }
                default:
                    break;
            }
            getPageManager().handleLinkClick(link);
        }

        @Override
        public void clearCheckedItems(@Nullable final IListenerVoid handler) {
            // The handler replaces any earlier one, and null is stored as given.
            mClearListHandler = handler;
        }


        @Override
        public void addDelItemToListForDelete(final DeleteItem item, final boolean isAddTrue) {
            if (isAddTrue) {

                boolean inList = false;

                for (final DeleteItem s : mDeleteItemArray) {
                    if (compare(s, item)) {
                        inList = true;
                    }
                }
                if (!inList) {
                    mDeleteItemArray.add(item);
                }

            } else {
                Iterator<DeleteItem> i = mDeleteItemArray.iterator();
                while (i.hasNext()) {
                    DeleteItem s = i.next();
                    if (compare(s, item)) {
                        i.remove();
                    }
                }

            }
            if (mAdapter != null) {
                mAdapter.setTitle(String.valueOf(mDeleteItemArray.size()));
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void selectedAllItems(@Nonnull final INistener<Boolean> handler) {

            // Handlers are appended without a duplicate check, so each one runs once per time it
            // was registered.
            mSelectedAllHandlerList.add(handler);
        }

        @Override
        public void reloadFavorites() {
            // Old select-all handlers are dropped before the list is loaded again.
            mSelectedAllHandlerList.clear();
            mFavoritesPageConnectivityManager.start();
        }

        @Override
        public void getInstanceAdapter(final Object o) {
            // Only the two adapter types are kept; any other object is ignored.
            if (o instanceof FavoritesBaseAdapter) {
                mInstanceBaseAdapter = (FavoritesBaseAdapter) o;
            } else if (o instanceof FavoritesNewsAdapter) {
                mINstanceNewsAdapter = (FavoritesNewsAdapter) o;
            }
        }

    }

    /**
     * Two items match when both id and type are equal. Neither argument may be null.
     */
    public static boolean compare(final DeleteItem obj1, final DeleteItem obj2) {
        return obj1.id == obj2.id && obj1.type == obj2.type;
    }

    /**
     * Immutable snapshot of the edit mode, posted on the bus and returned by produceAnswer.
     */
    public static final class EditModeOnOffEvent {
        private boolean isEditModeOn;

        public EditModeOnOffEvent(final boolean isEditModeOn) {
            this.isEditModeOn = isEditModeOn;
        }

        public boolean isEditModeOn() {
            return isEditModeOn;
        }
    }

    /**
     * Identifies one favorite by its numeric id and a FavoritesItem type code, which compare uses
     * together.
     */
    public static class DeleteItem {
        private long id;

        private int type;

        public DeleteItem(final long id, final int type) {
            this.id = id;

            this.type = type;

        }

        public long getId() {
            return id;
        }

        public int getType() {
            return type;
        }

    }

    /**
     * Sends favorite-removal requests one after another. mFavoritesReceiver holds the request in
     * flight and mReceiverQueue the waiting ones; this state changes on the UI thread through
     * runOnUiThread or the receivers' callbacks.
     */
    public static class FavoritesAddDelConnectivityManager {
        private final INistener<String> mErrorListener;
        @Nonnull
        private final Activity mActivity;
        @Nullable
        private FavoritesAddDelReceiver mFavoritesReceiver;
        private IPageConnectivity mPageConnectivity;
        private final LinkedList<FavoritesAddDelReceiver> mReceiverQueue;
        @Nullable
        private IListenerVoid mSuccesHandler;

        public FavoritesAddDelConnectivityManager(@Nonnull final Activity activity,
                                                  @Nonnull final IPageConnectivity pageConnectivity,
                                                  @Nullable final INistener<String> errorListener) {
            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mErrorListener = errorListener;
            mReceiverQueue = new LinkedList<FavoritesAddDelReceiver>();
        }

        public void reloadFavorites(final DeleteItem deleteItem) {
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Types.FavoriteType type = null;
                        // Maps the item's type code to a FavoriteType. A code outside the five
                        // listed cases leaves type null.
                        switch (deleteItem.type) {
                            case FavoritesItem.ITEM_DOC:
                                type = Types.FavoriteType.DocumentFavoriteType;
                                break;
                            case FavoritesItem.ITEM_NEWS:
                                type = Types.FavoriteType.NewsFavoriteType;
                                break;
                            case FavoritesItem.ITEM_FOTO:
                                type = Types.FavoriteType.GalleryFavoriteType;
                                break;
                            case FavoritesItem.ITEM_VID:
                                type = Types.FavoriteType.VideoFavoriteType;
                                break;
                            case FavoritesItem.ITEM_AUD:
                                type = Types.FavoriteType.AudioFavoriteType;
                                break;
                        }
                        final FavoritesData favoritesData = new FavoritesData(
                                String.valueOf(deleteItem.getId()), 0, type, false);

                        // Requests run one at a time; later ones wait in the queue
                        final FavoritesAddDelReceiver receiverForQueue
                                = new FavoritesAddDelReceiver(
                                mPageConnectivity, new IListenerBoolean() {

                            // On success the next queued request starts. The success handler runs
                            // only when none is left: three deletions run in turn, and the handler
                            // fires once, after the third.
                            @Override
                            public void handle(final boolean aBoolean) {
                                mFavoritesReceiver = null;
                                if (mReceiverQueue.size() > 0) {
                                    mFavoritesReceiver = mReceiverQueue.remove();
                                }
                                if (mFavoritesReceiver != null) {
                                    mFavoritesReceiver.loadData();
                                } else if (mSuccesHandler != null) {
                                    mSuccesHandler.handle();
                                }
                            }


                        }, new IListener<String>() {
                            // A failure advances the queue just like a success, so the remaining
                            // requests still run and the success handler can still fire; the
                            // message then goes to the error listener.
                            @Override
                            public void handle(@Nullable final String s) {
                                mFavoritesReceiver = null;
                                if (mReceiverQueue.size() > 0) {
                                    mFavoritesReceiver = mReceiverQueue.remove();
                                }
                                if (mFavoritesReceiver != null) {
                                    mFavoritesReceiver.loadData();
                                } else if (mSuccesHandler != null) {
                                    mSuccesHandler.handle();
                                }
                                if (mErrorListener != null) {
                                    mErrorListener.handle(s);
                                }
                            }
                        }, favoritesData);

                        // A request starts at once when none is in flight, otherwise it waits its
                        // turn.
                        if (mFavoritesReceiver == null) {
                            mFavoritesReceiver = receiverForQueue;
                            mFavoritesReceiver.loadData();
                        } else {
                            mReceiverQueue.add(receiverForQueue);
                        }

                    }
                });
            }

        }

        public void setSuccesHandler(@Nullable final IListenerVoid handler) {
            mSuccesHandler = handler;
        }

        public void start(final DeleteItem deleteItem) {
            reloadFavorites(deleteItem);
        }

        /**
         * Cancels only the request in flight. Queued receivers stay in the queue, and the next one
         * starts when a newly submitted request completes.
         */
        public void stop() {
            if (mFavoritesReceiver != null) {
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }


    }

    /**
     * Receives one load result split into five lists: documents, videos, audios, galleries and
     * news.
     */
    public interface IFavoritesLoadedHandler {
        void onFavoritesLoaded(
                List<DocumentItem> documents,
                List<VideoItem> videos,
                List<AudioItem> audios,
                List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries,
                List<DocumentItem> news
        );
    }

}
