/*
 * Shows one audio page: it loads the audio item for the page id given at start, hands it to
 * AudioViewController for display, and lets the user toggle the item in favorites or share it.
 * Loading is driven by AudioConnectivityManager, whose Receiver asks the connectivity layer for
 * the audio model and turns a good response into an AudioItem. Favorite changes go through
 * FavoritesAddDelConnectivityManager. Both managers are built in onCreateView, started from user
 * actions or onResume and stopped in onPause, and their errors open the error manager's dialog,
 * where a retry sends the same request again. The last item is kept in mAudioItem and survives
 * recreation through the saved state bundle.
 */
package velneria.android.ui.templates.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.ImageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerController;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.favorites.FavoritesAddDelReceiver;
import velneria.android.ui.templates.favorites.FavoritesData;
import velneria.android.ui.templates.video.VideoPlayerActivity;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

public class AudioFragment extends KomFragment {

    /**
     * Bundle key under which the current item is saved and later restored.
     */
    @Nonnull
    private static final String BF_AUDIO_ITEM = "AudioFragment.data";

    @Nonnull
    public static final String LOG_TAG = "AudioFragment";

    @Inject
    IErrorManager mErrorManager;

    /**
     * Set from the start page data in onCreateView; it is the page the audio request is made for.
     */
    @Nonnull
    private String mPageId;

    /**
     * Current item: the last loaded one or the last one whose fave button was clicked. It is null
     * until the first load finishes unless restored from saved state, and while it is null the
     * share and favorite menu actions fall through to the superclass.
     */
    @Nullable
    private AudioItem mAudioItem;

    @Inject
    Config mConfig;

    @Inject
    IRollBannerControllerProvider mRollProvider;

    /**
     * Built by initManagerAddDel in onCreateView; both the view controller's fave button and the
     * tablet menu use it.
     */
    private FavoritesAddDelConnectivityManager mFavoritesAddDelConnectivityManager;

    /**
     * A new one is created on each onResume and closed on onPause.
     */
    private ImageManager mImageManager;

    private MenuItem mShareMenuButton;

    private MenuItem mFaveMenuButton;

    /**
     * Менеджер соединения с БЛ.
     */
    @Nonnull
    private AudioConnectivityManager mConnectivityManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag("AudioFragment");
        // указать, что данный фрагмент содержит пункты меню
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Restoring here, before onCreateView runs, lets the view get the item at once without
            // showing the progress view.
            mAudioItem = savedInstanceState.getParcelable(BF_AUDIO_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inf, container, savedInstanceState);

        setDefaultActionBar();
        setActionBarTitle(R.string.audio_fragment_title);

        mPageId = getStartPageData().pageId;

        // Note the order of arguments: the unique page id comes first and the page id second,
        // unlike in the base constructor call.
        mConnectivityManager = new AudioConnectivityManager(
                getStartPageData().uniquePageId,
                mPageId,
                getPageManager(),
                getPageConnectivity(),
                new INistener<String>() {
                    @Override
                    public void handle(@Nonnull String data) {
                        // A load error opens the error dialog; if the user asks to retry, the same
                        // connectivity manager is started again.
                        AudioFragment.this.mErrorManager.showErrorDialog(data, new IListenerBoolean() {
                            @Override
                            public void handle(boolean isRetryNeeded) {
                                if (isRetryNeeded) {
                                    mConnectivityManager.start();
                                }
                            }
                        });
                    }
                });
        // Must run before the view controller is set up, because its fave callbacks use this
        // manager.
        initManagerAddDel();

        View view = inf.inflate(R.layout.kom_audio_fragment, container, false);

        if (mAudioItem == null) {
            // The progress view is shown only when there is no saved item. It is hidden when a
            // load result arrives or on pause.
            mErrorManager.showProgressView();
        }
        AudioViewController.initAudioViewController(
                getActivity(),
                view,
                new AudioViewController.IAudioConnector() {
                    @Override
                    public void subscribeVideoChanging(@Nonnull final INistener<AudioItem> handler) {
                        // An item that is already at hand is delivered at once. After that, every
                        // load result is passed on, stored as the current item and hides the
                        // progress view.
                        if (mAudioItem != null) {
                            handler.handle(mAudioItem);
                        }
                        // The manager holds one loaded handler, so each call replaces the one set
                        // before.
                        mConnectivityManager.setOnLoadedHandler(new INistener<AudioItem>() {
                            @Override
                            public void handle(@Nonnull AudioItem audioItem) {
                                handler.handle(audioItem);
                                mAudioItem = audioItem;
                                mErrorManager.hideProgressView();
                            }
                        });
                    }

                    @Override
                    @Nonnull
                    public PageManager.StartPageData getStartPageData() {
                        return AudioFragment.this.getStartPageData();
                    }

                    @Override
                    public void loadImage(
                            @Nonnull String url,
                            int viewId,
                            @Nonnull ImageLoader.IImageLoadingListener pathListener) {

                        mImageManager.load(url, viewId, pathListener);
                    }

                    @Override
                    public void handleVideoPreviewClick(@Nonnull AudioItem audioItem) {
                        // The player gets the item URL and its thumbnail path, which may be null.
                        Intent intent = VideoPlayerActivity.createIntent(
                                getActivity(),
                                audioItem.getUrl(),
                                audioItem.getThumbnailPath());

                        // Переход на плеер.
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void handleClickFaveButton(AudioItem audioItem) {
                        // Making the clicked item current lets a retry after an error resend the
                        // request for it.
                        mAudioItem = audioItem;
                        mFavoritesAddDelConnectivityManager.start(audioItem);
                    }

                    @Override
                    public void changeStatusFaveButton(@Nullable IListener<Boolean> handler) {
                        // Replaces any success handler the favorites manager held, including one
                        // set from the options menu.
                        mFavoritesAddDelConnectivityManager.setSuccesHandler(handler);
                    }
                },

                mConfig);

        // Any roll banner is closed each time this screen's view is built.
        IRollBannerController rollBannerController = mRollProvider.provideRollBannerController();
        rollBannerController.close();

        return view;
    }

    private void initManagerAddDel() {
        mFavoritesAddDelConnectivityManager =
                new FavoritesAddDelConnectivityManager(getActivity(), getPageConnectivity(), new INistener<String>() {
                    @Override
                    public void handle(@Nonnull String data) {
                        AudioFragment.this.mErrorManager.showErrorDialog(data, new IListenerBoolean() {
                            @Override
                            public void handle(boolean isRetryNeeded) {
                                if (isRetryNeeded) {
                                    // The retry sends the request for whatever item is current
                                    // when the user answers the dialog.
                                    mFavoritesAddDelConnectivityManager.start(mAudioItem);
                                }
                            }
                        });
                    }
                });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the activity title; the action bar title was set in onCreateView.
        getActivity().setTitle("");
    }


    @Override
    public void onResume() {
        super.onResume();
        Timber.d("AudioFragment.onResume() " + getIncrementalId());

        // Every resume starts a fresh load, so even a restored item is reloaded and replaced by
        // the new result.
        mConnectivityManager.start();
        mImageManager = new ImageManager(getIncrementalId(), getPageConnectivity());
    }

    @Override
    public void onPause() {
        Timber.d("AudioFragment.onPause() ");
        // Hides the progress view and stops both loaders before the image manager is closed;
        // onResume restarts the load and creates a new image manager.
        mErrorManager.hideProgressView();
        mConnectivityManager.stop();
        mFavoritesAddDelConnectivityManager.stop();
        mImageManager.close();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first load finishes, so a fragment recreated then shows the
        // progress view again.
        if (mAudioItem != null) {
            outState.putParcelable(BF_AUDIO_ITEM, mAudioItem);
        }
    }

    /**
     * Создание ручки-меню "Нажмите добавить в избранное".
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inf) {
        // The share and favorite items are added only in tablet view.
        if (mConfig.isTabletView()) {
            inf.inflate(R.menu.kom_menu_share_fave, menu);
            mFaveMenuButton = menu.getItem(0);
        }
        super.onCreateOptionsMenu(menu, inf);
    }

    /**
     * Подготовка ручки-меню "Нажмите добавить в избранное".
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mConfig.isTabletView()) {
            // Both items are looked up on every prepare so the fields refer to the current menu;
            // an item that is not found is skipped.
            mFaveMenuButton = menu.findItem(R.id.kom_document_action_add_fave);
            mShareMenuButton = menu.findItem(R.id.kom_document_action_share);

            if (mFaveMenuButton != null) {
                mFaveMenuButton.setEnabled(true);
            }

            if (mShareMenuButton != null) {
                mShareMenuButton.setEnabled(true);
            }
            // Sets the icon from the current item's favorite flag; it does nothing while no item
            // is loaded.
            changeIconMenuFavorites();
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@Nonnull MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.kom_document_action_add_fave && mAudioItem != null) {
            // On success the item's flag is set to the value reported, and the menu is invalidated
            // so onPrepareOptionsMenu runs again and swaps the icon. This handler replaces any
            // handler set through the view controller.
            mFavoritesAddDelConnectivityManager.setSuccesHandler(new IListener<Boolean>() {
                @Override
                public void handle(@Nullable Boolean data) {
                    mAudioItem.setInFavorites(data);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }
            });
            mFavoritesAddDelConnectivityManager.start(mAudioItem);
        } else if (itemId == R.id.kom_document_action_share && mAudioItem != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The share text is the title, a CRLF line break, then the item URL.
            sendIntent.putExtra(Intent.EXTRA_TEXT, mAudioItem.getTitle() + "\r\n" + mAudioItem.getUrl());
            startActivity(Intent.createChooser(sendIntent, "Поделиться"));
        } else {
            // Any other item, or either action while no item is loaded, is passed to the
            // superclass.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void changeIconMenuFavorites() {
        if (mAudioItem != null) {
            // mFaveMenuButton is the item found in the last onPrepareOptionsMenu.
            if (mAudioItem.getInFavorites()) {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_important));
            } else {
                mFaveMenuButton.setIcon(getResources().getDrawable(R.drawable.ic_action_not_important));
            }
        }
    }

    /**
     * Менеджер соединения с БЛ, который использует PageManager.
     */
    public final static class AudioConnectivityManager extends
            FragmentConnectivityManager.PageManagerBasedConnectivityManager<Types.ModelAudio, AudioItem> {

        /**
         * Тут хранится обработчик ошибок.
         */
        @Nullable
        private INistener<String> mErrorListener;

        /**
         * @param uniquePageId      Настоящий id страницы.
         * @param pageId            Id страницы.
         * @param pageManager       Page manager.
         * @param pageConnectivity  Модуль связи с БЛ.
         * @param errorListener     Обработчик ошибок.
         */
        private AudioConnectivityManager(
                int uniquePageId,
                @Nonnull String pageId,
                @Nonnull IPageManager pageManager,
                @Nonnull IPageConnectivity pageConnectivity,
                @Nullable INistener<String> errorListener) {

            // The base constructor takes the page manager first and the page id last.
            super(pageManager, uniquePageId, pageConnectivity, pageId);

            mErrorListener = errorListener;
        }

        /**
         * Создать receiver для загрузки данных.
         */
        @Override
        protected CleverReceiver<Types.ModelAudio> createReceiver() {
            // mPageId, mLoadedHandler and mActiveReceiver come from the base manager, since this
            // nested class is static and cannot reach the fragment's fields.
            return new Receiver(
                    getPageConnectivity(),
                    mPageId,
                    getPageIncrementalId(),
                    new INistener<AudioItem>() {
                        @Override
                        public void handle(@Nonnull AudioItem data) {
                                    /* Уведомим о загрузки. */
                            if (mLoadedHandler != null) {
                                mLoadedHandler.handle(data);
                            }
                                    /* Сбрасываем связь с receiver-ом.
                                     * Это позволяет отличить стадию получения данных от стадии, когда данные уже полностью построены. */
                            mActiveReceiver = null;
                        }
                    },
                    new IListener<String>() {

                        @Override
                        public void handle(@Nullable String errorText) {
                                    /* Произошла ошибка. */
                                    /* Сбрасываем receiver. */
                            mActiveReceiver = null;
                                    /* Уведомим обработчика ошибок. */
                            if (mErrorListener != null) {
                                // errorText may be null here, and it is passed on as it is.
                                mErrorListener.handle(errorText);
                            }
                        }
                    });
        }

        /**
         * Дополнительно к формированию receiver-а надо активировать связь с БЛ.
         */
        @Override
        protected void loadData() {

            // Does nothing when no receiver is active, for example after a success or an error has
            // cleared it.
            if (mActiveReceiver != null) {
                ((Receiver) mActiveReceiver).loadData();
            }
        }
    }

    /**
     * Это реальная загрузка данных фрагмента с помощью CleverReceiver-а.
     */
    private static class Receiver extends CleverReceiver<Types.ModelAudio> {

        /**
         * Must be a number that Integer.decode accepts; see loadDataFromBl.
         */
        @Nonnull
        private final String mPageId;

        private final int mIncrementalId;

        @Nonnull
        private final INistener<AudioItem> mSuccessHandler;

        @Nonnull
        private final IListener<String> mErrorHandler;

        public Receiver(
                @Nonnull IPageConnectivity pageConnectivity,
                @Nonnull String pageId,
                int incrementalId,
                @Nonnull INistener<AudioItem> successHandler,
                @Nonnull IListener<String> errorHandler) {

            super(pageConnectivity, false);

            mPageId = pageId;
            mIncrementalId = incrementalId;
            mSuccessHandler = successHandler;
            mErrorHandler = errorHandler;
        }

        public void loadData() {
            // Uses the incremental id captured when this receiver was created.
            super.loadData(mIncrementalId);
        }

        @Nonnull
        @Override
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelAudio;
        }

        @Override
        protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
            Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");

            // Integer.decode parses the page id, so "42" and "0x2A" both request page 42, while a
            // non-numeric id throws NumberFormatException. The same call serves both cache and
            // network loads, chosen by fromCache.
            connectivity.sendRequestGetAudio(Integer.decode(mPageId), mIncrementalId, "", fromCache);
        }

        /**
         * Строим AudioItem из ответа и передаём его обработчику успеха.
         */
        @Override
        protected void handleData(@Nonnull Types.ModelAudio response) {
            // Relies on the nested audio being present, which is what isDataLoaded checks. The
            // favorite flag is copied from the top level of the response, not from the audio
            // itself.
            AudioItem audioItem = AudiosToAudioItemTranslator.create(response.getAudio().getAudio());
            audioItem.setInFavorites(response.getInFavorites());
            mSuccessHandler.handle(audioItem);
        }

        @Override
        protected void handleError(@Nullable Types.ModelAudio response) {
            // A null response produces the literal text NULL for the error dialog.
            mErrorHandler.handle(response == null ? "NULL" : response.getResponseHeader().getErrorDescription());
        }

        @Override
        protected void handleUnsubscribed() {
        }

        @Override
        protected boolean isDataLoaded(@Nonnull Types.ModelAudio response) {
            // A response counts as loaded only if its header has no error and both the outer and
            // the inner audio are present; any other response is not treated as loaded.
            return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader()) &&
                    response.hasAudio() &&
                    response.getAudio() != null &&
                    response.getAudio().hasAudio() &&
                    response.getAudio().getAudio() != null;
        }
    }

    /**
     * Sends add or remove favorite requests for an audio item, one at a time, always asking for
     * the opposite of the item's current flag. Results go to a success handler that can be
     * replaced and to an error listener fixed at construction.
     */
    public static class FavoritesAddDelConnectivityManager {

        @Nonnull
        private final Activity mActivity;

        private final INistener<String> mErrorListener;

        @Nullable
        private IListener<Boolean> mSuccesHandler;

        /**
         * Non-null while a request is pending; a start during that time sends nothing.
         */
        @Nullable
        private FavoritesAddDelReceiver mFavoritesReceiver;

        private IPageConnectivity mPageConnectivity;

        public FavoritesAddDelConnectivityManager(
                @Nonnull Activity activity,
                @Nonnull IPageConnectivity pageConnectivity,
                @Nullable INistener<String> errorListener) {

            mActivity = activity;
            mPageConnectivity = pageConnectivity;
            mErrorListener = errorListener;
        }

        public void reloadFavorites(@Nonnull FragmentConnectivityManager.UpdateInfo updateInfo, final AudioItem mAudioItem) {

            if (mActivity != null) {
                // The work runs on the UI thread, so the pending check and the receiver field are
                // always handled on one thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Taps made while a request is pending are dropped.
                        if (mFavoritesReceiver == null) {
                            // The flag asks for the opposite of the item's state; for example, an
                            // item already in favorites gives false. On success this same flag is
                            // passed on, and the menu handler stores it as the item's new state.
                            final FavoritesData data =
                                    new FavoritesData(mAudioItem.getId(), 0, Types.FavoriteType.AudioFavoriteType,
                                            !mAudioItem.getInFavorites());

                            mFavoritesReceiver = new FavoritesAddDelReceiver(
                                    mPageConnectivity,
                                    new IListenerBoolean() {
                                        @Override
                                        public void handle(boolean arg) {
                                            if (mSuccesHandler != null) {
                                                mSuccesHandler.handle(data.isAddWithTrue());
                                            }
                                            // Clearing the receiver lets the next start send a new
                                            // request.
                                            mFavoritesReceiver = null;
                                        }
                                    },
                                    new IListener<String>() {
                                        @Override
                                        public void handle(@Nullable String data) {
                                            // The receiver is cleared before the error listener
                                            // runs, so a retry started from the error dialog is
                                            // not blocked as a duplicate.
                                            mFavoritesReceiver = null;
                                            if (mErrorListener != null)
                                                mErrorListener.handle(data);
                                        }
                                    },
                                    data);

                            mFavoritesReceiver.loadData();
                        }
                    }
                });
            }
        }

        public void setSuccesHandler(@Nullable IListener<Boolean> succesHandler) {
            mSuccesHandler = succesHandler;
        }

        public void start(AudioItem mAudioItem) {
            // Always passes empty update info along with the item.
            reloadFavorites(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo(), mAudioItem);
        }

        public void stop() {
            if (mFavoritesReceiver != null) {
                // Cancels a pending request; a later start can then send a new one.
                mFavoritesReceiver.stopLoading();
                mFavoritesReceiver = null;
            }
        }

    }
}
