/*
 * Builds and refreshes the favorites screen from favorites updates pushed through the connector.
 * The constructor sets up the pinned-section list and subscribes a handler. On each update, that
 * handler either shows the empty view or replaces the adapters. On a tablet, news goes to a
 * separate news list backed by FavoritesNewsAdapter, and the main adapter gets null news. On a
 * phone, news is part of the main adapter. Each replaced adapter is unregistered from the bus
 * before its successor is created. createNewsContextOptions reads the news list's current scroll
 * position.
 */
package velneria.android.ui.templates.favorites;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.squareup.otto.Bus;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.context.IKomContextManager;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.videos.VideoItem;

import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

public final class FavoritesViewController {
    @Nonnull
    private static final String LOG_TAG = "velneria.android.ui";

    /**
     * A carriage-return and line-feed pair.
     */
    public final static String CARET = "\r\n";

    /**
     * The calls that this controller and its adapters make to the host side: image loading,
     * subscriptions, link handling and deletion-selection bookkeeping.
     */
    public interface IFavoritesConnector {

        void loadImage(@Nonnull String url, @Nonnull MainThreadImageLoader.IMtImageLoadingListener listener);
        void stopLoadingImages();

        int generateNextUniquePageId();

        int getPageIncrementalId(int pageBaseId);

        /**
         * The handler given here is invoked with the five favorites lists each time they are
         * loaded.
         */
        void subscribeFavoritesChanging(@Nonnull FavoritesFragment.IFavoritesLoadedHandler handler);
        void reloadFavorites();

        void handleLinkClick(@Nonnull PageManager.INodeLink link);

        /**
         * The news adapter calls this once per toggle or select-all step, with selected true to
         * add the item and false to remove it.
         */
        void addDelItemToListForDelete(FavoritesFragment.DeleteItem id, boolean selected);

        /**
         * The listener runs when the checked items are cleared. This controller then redraws only
         * the main adapter.
         */
        void clearCheckedItems(final @Nullable IListenerVoid listener);

        void getInstanceAdapter(final Object adapter);

        /**
         * The listener receives the select-all state. The news adapter applies that state to every
         * news item.
         */
        void selectedAllItems(final @Nonnull INistener<Boolean> listener);
    }


    @Nonnull
    private final Context mContext;
    @Nonnull
    private final View mContainer;
    private final IFavoritesConnector mConnector;
    @Nonnull
    private final Settings mSettings;
    @Nonnull
    private final Config mConfig;
    /**
     * Null until the first non-empty update, and replaced on each update after that.
     */
    private FavoritesBaseAdapter mFavoritesBaseAdapter;
    @Nonnull
    private final Bus mBus;

    /**
     * Set only on a tablet update with news, and then kept. It still refers to the list after a
     * later update without news, or after an empty update.
     */
    @Nullable
    private ListView mNewsListView;
    private FavoritesNewsAdapter mNewsAdapter;
    @Nonnull
    private final PinnedSectionListView mPinnedSectionListView;

    public FavoritesViewController(@Nonnull Context context, @Nonnull View container,
                                   IFavoritesConnector conn, @Nonnull Settings settings,
                                   @Nonnull Config config, @Nonnull final Bus bus) {
        mContext = context;
        mContainer = container;
        mConnector = conn;
        mSettings = settings;
        mConfig = config;
        mBus = bus;
        // The layout must give favorites_nodesList a PinnedSectionListView, or this cast throws
        // ClassCastException.
        mPinnedSectionListView =
                (PinnedSectionListView) mContainer.findViewById(
                        R.id.favorites_nodesList);

        mPinnedSectionListView.setShadowVisible(true);
        mPinnedSectionListView.setShadowParams(
                mContext.getResources().getColor(R.color.kom_documentsWithNews_bg_color), 2);
        mPinnedSectionListView.setFastScrollEnabled(false);
        // Everything below in this handler runs on each favorites update, not just once.
        mConnector.subscribeFavoritesChanging(
                new FavoritesFragment.IFavoritesLoadedHandler() {

                    @Override
                    public void onFavoritesLoaded(List<DocumentItem> documents, List<VideoItem> videos,
                                                  List<AudioItem> audios,
                                                  List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries,
                                                  List<DocumentItem> news) {
                        // With all five lists empty only the empty view is shown. The existing
                        // adapters are detached from their lists.
                        if (documents.size() == 0
                                && videos.size() == 0
                                && audios.size() == 0
                                && galleries.size() == 0
                                && news.size() == 0) {
                            mContainer.findViewById(R.id.kom_favorites_empty_view).setVisibility(View.VISIBLE);
                            // Detaching the adapters leaves the lists empty behind the empty view.
                            mPinnedSectionListView.setAdapter(null);
                            if( mNewsListView != null )
                                mNewsListView.setAdapter(null);
                        } else {

                            mContainer.findViewById(R.id.kom_favorites_empty_view).setVisibility(View.GONE);
                            DataFavoritesClasses.DataFavorites df;

                            // Passing null news on a tablet keeps news out of the main list,
                            // because the news column shows it instead.
                            if( mConfig.isTabletView() ){
                                df = new DataFavoritesClasses.DataFavorites(documents, videos, audios, galleries, null);
                            }else{
                                df = new DataFavoritesClasses.DataFavorites(documents, videos, audios, galleries, news);
                            }

                            if( mConfig.isTabletView() ) {
                                final TextView header = (TextView) mContainer.findViewById(R.id.header_text);
                                mContainer.findViewById(R.id.kom_news_layout_container).setVisibility(View.VISIBLE);
                                header.setText(mContext.getResources().getString(R.string.kom_newslist_header_title));
                                // With no news, the news sub-container is hidden, but the old news
                                // adapter stays attached to its list.
                                if( news.size() != 0 ){
                                    mContainer.findViewById(R.id.news_sub_container).setVisibility(View.VISIBLE);
                                    mNewsListView = (ListView) mContainer.findViewById(R.id.news_list);
                                    // The old adapter is unregistered first, so it stops receiving
                                    // edit-mode events once it is replaced.
                                    if( mNewsAdapter != null){
                                        mBus.unregister(mNewsAdapter);
                                    }
                                    mNewsAdapter =
                                            new FavoritesNewsAdapter(
                                                    mContext, R.layout.kom_news_item_layout,
                                                    R.id.news_item_title_text,
                                                    news,
                                                    mConnector, mBus
                                            );
                                    mBus.register(mNewsAdapter);
                                    mNewsListView.setAdapter(mNewsAdapter);
                                }else{
                                    mContainer.findViewById(R.id.news_sub_container).setVisibility(View.GONE);
                                }
                            }

                            // Landscape uses 3 columns and portrait uses 2. The value is read on
                            // each update, so a rotation takes effect when the next update
                            // arrives.
                            int numberColumn =
                                    (mContext.getResources().getConfiguration().orientation
                                            ==
                                            Configuration.ORIENTATION_LANDSCAPE)
                                            ? 3 : 2;
                            // The old main adapter is unregistered before its replacement, so only
                            // one main adapter reacts to bus events.
                            if( mFavoritesBaseAdapter != null)
                                mBus.unregister(mFavoritesBaseAdapter);
                            mFavoritesBaseAdapter =
                                    new FavoritesBaseAdapter(mContext, df, mConnector, mSettings,
                                            numberColumn, mConfig, mBus);
                            mPinnedSectionListView.setAdapter(mFavoritesBaseAdapter);
                        }
                    }
                }
        );

        mConnector.clearCheckedItems(
                new IListenerVoid() {
                    @Override
                    public void handle() {
                        if( mFavoritesBaseAdapter != null )
                            mFavoritesBaseAdapter.notifyDataSetChanged();
                    }
                }
        );

    }


    @Nonnull
    public IKomContextManager.KomContextOptions createNewsContextOptions() {
        // The first visible index and the top of the first child together give the scroll state.
        // For example, with item 4 first and 30 px scrolled off, the result is indent 4 and offset
        // -30. Both values are 0 when there is no news list.
        int indent = (mNewsListView == null)
                ? 0
                : mNewsListView.getFirstVisiblePosition();
        View firstItemView = (mNewsListView == null)
                ? null
                : mNewsListView.getChildAt(0);
        int offsetFromTop = firstItemView == null ? 0 : firstItemView.getTop();
        return new IKomContextManager.KomContextOptions(offsetFromTop, indent);
    }

}
