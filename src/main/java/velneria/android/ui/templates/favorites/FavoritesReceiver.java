/*
 * Loads the favorites list through the CleverReceiver base. It then turns the response into UI
 * item lists and hands them to a success handler. loadData starts the base loading with argument
 * 0, and loadDataFromBl sends the favorites request over the connectivity layer. On data,
 * handleData converts each of the five response sections in order and reports them all in one
 * call. Errors go to the error listener as a description string. isDataLoaded accepts a response
 * only if its header shows no error and at least one section list is non-null.
 */
package velneria.android.ui.templates.favorites;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.audio.AudiosToAudioItemTranslator;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.document.DocumentsToDocumentItemTranslator;
import velneria.android.ui.templates.galleries.GalleriesToGalleryItemsTranslator;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.videos.VideoItem;
import velneria.android.ui.templates.videos.VideosToVideoItemsTranslator;

import org.omich.velo.handlers.IListener;

/**
 * The model type parameter ties the base receiver to favorites-list responses.
 */
public class FavoritesReceiver extends CleverReceiver<Types.ModelFavoritesList> {

    @Nonnull
    private static final String LOG_TAG = "FavoritesReceiver";
    @Nonnull
    private static final String TOAST_ERROR_MESSAGE = "Listener for FragmentModelLoader";

    @Nonnull
    private final FavoritesFragment.IFavoritesLoadedHandler mSuccessHandler;
    @Nonnull
    private final IListener<String> mErrorHandler;

    /**
     * Only the two handlers are kept. The base class receives the connectivity object and the
     * fixed flags.
     */
    public FavoritesReceiver(@Nonnull IPageConnectivity pageConnectivity,
                         @Nonnull FavoritesFragment.IFavoritesLoadedHandler baseHandler,
                         @Nonnull IListener<String> errorHandler,
                         @Nonnull FragmentConnectivityManager.UpdateInfo ui) {
        super(pageConnectivity, true, CACHE_REQUEST_ONLY);
        mSuccessHandler = baseHandler;
        mErrorHandler = errorHandler;
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        // Selects the favorites-list listener channel from the connectivity layer's listener
        // types.
        return Connectivity.ConnectivityListenerType.ListenerForModelFavoritesList;
    }

    public void loadData() {
        super.loadData(0);
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity con, boolean allowActuallyLoadToOriginRequester) throws IOException {
        // Only sends the request. The base class delivers the response, later, to handleData or
        // handleError.
        con.sendRequestGetFavoritesList();
    }

    @Override
    protected void handleData(@Nonnull Types.ModelFavoritesList resp) {
        List<DocumentItem> documents = new ArrayList<>();
        List<VideoItem> videos = new ArrayList<>();
        List<AudioItem> audios = new ArrayList<>();
        List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries = new ArrayList<>();
        List<DocumentItem> news = new ArrayList<>();

        for (Types.DocumentFav doc : resp.getDocumentsList()) {
            documents.add(DocumentsToDocumentItemTranslator.create(doc.getTheDocument()));
        }

        for (Types.VideoFav video : resp.getVideosList()) {
            videos.add(VideosToVideoItemsTranslator.create(video.getTheVideo().getVideo()));
        }

        for (Types.AudioFav audio : resp.getAudiosList()) {
            audios.add(AudiosToAudioItemTranslator.create(audio.getTheAudio().getAudio()));
        }
        // Each gallery is translated, given its sub id, and paired with the favorite's picture
        // URL.
        for (Types.GalleryFav gal : resp.getGalleriesList()) {
            galleries.add(
                new DataFavoritesClasses.GalleryItemWithPictureURL(
                    createGallaryItemWithSubId(gal), gal.getPictureURL()
                )
            );
        }
        // News entries go through the same document translator as documents, but stay in a
        // separate list.
        for (Types.NewsFav newsItem : resp.getNewsList()) {
            news.add(
                    DocumentsToDocumentItemTranslator.create(newsItem.getTheNews())
            );
        }
        // A single call carries all five lists, and any of them may be empty.
        mSuccessHandler.onFavoritesLoaded(documents, videos, audios, galleries, news);

    }

    @Override
    protected void handleError(@Nullable Types.ModelFavoritesList resp) {
        // A null response is reported as the literal text NULL. Otherwise the header's error
        // description is reported.
        mErrorHandler.handle(
                resp == null
                        ? "NULL"
                        : resp.getResponseHeader().getErrorDescription());
    }

    @Override
    protected void handleUnsubscribed() {
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelFavoritesList resp) {
        // For example, an error-free header with only the news list non-null counts as loaded. An
        // error-free header with all five lists null does not count as loaded.
        return ResponseHeaderHelper.noErrorHeader(resp.getResponseHeader())
                &&  !((resp.getDocumentsList() == null &&
                        resp.getNewsList() == null &&
                        resp.getVideosList() == null &&
                        resp.getAudiosList() == null &&
                        resp.getGalleriesList() == null));
    }

    /**
     * Integer.decode reads the sub id. "12" and "0xC" both give 12, and a non-numeric value
     * throws, which stops handleData before the success handler runs.
     */
    private GalleryItem createGallaryItemWithSubId(Types.GalleryFav gal) {
        GalleryItem galleryItem =
                GalleriesToGalleryItemsTranslator.create(gal.getTheGallery().getGallery());
        galleryItem.setSubIdImage(Integer.decode(gal.getSubId()));
        return galleryItem;
    }

}
