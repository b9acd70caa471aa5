/*
 * Drives a side panel inside an activity container that lists news, documents, favorite documents,
 * favorite news or search results for the current page. setContextType picks the kind and a
 * register key, which is used to look up the per-page connectivity managers; showContext then
 * binds that kind to a unique page id and either reuses the existing view holder or inflates a
 * fresh layout. updateViewId re-resolves managers, restores per-page selection and off-screen
 * flags, and makes the next showContext reuse holders. hideContext stops the active manager and
 * snapshots scroll state into mOptions before removing the views, and createStateBundle with
 * restoreState carries type, key, options and the page map across recreation.
 */
package velneria.android.ui.templates.context;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.hb.views.PinnedSectionListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IInnerBannerUpdateHandler;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager;
import velneria.android.ui.templates.documents.NewsConnectivityManager;
import velneria.android.ui.templates.documents.NewsViewController;
import velneria.android.ui.templates.favorites.FavoritesConnectivityManager;
import velneria.android.ui.templates.search.SearchConnectivityManager;
import velneria.android.ui.types.SearchDocumentType;
import velneria.android.ui.utils.view.RobotoTextView;

import org.omich.velo.handlers.INistener;

public class KomContextManager implements IKomContextManager {

    /**
     * Bundle keys written by createStateBundle and read back by restoreState.
     */
    @Nonnull public static final String BF_TYPE = "KomContextManager.type";
    @Nonnull public static final String BF_REGISTER_KEY = "KomContextManager.registerKey";
    @Nonnull public static final String BF_SHOWING = "KomContextManager.isShowing";
    @Nonnull public static final String BF_CONTEXT_OPTIONS = "KomContextManager.contextOptions";
    @Nonnull public static final String BF_TYPES_FOR_PAGE = "KomContextManager.typesForPage";

    /**
     * Starts as UNSPECIFIED so the hideContext call in the constructor, which only acts on the
     * current type, stops no manager.
     */
    @Nonnull private KomContextType mType = KomContextType.UNSPECIFIED;
    @Nullable private NewsViewController.NewsViewHolder mNewsViewHolder;
    @Nonnull private Context mContext;
    @Nonnull private ViewGroup mContainer;
    /**
     * Injected fields are null until members injection runs; they must be set before
     * setContextType, whose lookup dereferences the connectivity managers.
     */
    @Inject Config mConfig;
    @Inject KomFragment.IPullToRefreshAttacherHolder mAttacherHolder;
    @Inject NewsConnectivityManager mNewsConnectivityManager;
    @Nullable private NewsConnectivityManager.NewsPageConnectivityManager mNewsPageConnectivityManager;
    @Inject DocumentsConnectivityManager mDocumentsConnectivityManager;
    @Inject FavoritesConnectivityManager mFavoritesConnectivityManager;
    @Inject SearchConnectivityManager mSearchConnectivityManager;
    @Inject KomFragment.ISettingsHolder mSettingsHolder;
    @Nullable private DocumentsConnectivityManager.DocumentsPageConnectivityManager
            mDocumentsPageConnectivityManager;
    @Nullable private FavoritesConnectivityManager.FavoritesPageConnectivityManager
            mFavoritesPageConnectivityManager;
    @Nullable private SearchConnectivityManager.SearchPageConnectivityManager
            mSearchPageConnectivityManager;
    @Nullable private DocumentsContextViewController.DocumentsViewHolder mDocumentsViewHolder;
    @Nullable private DocumentItemsContextViewController.DocumentItemsViewHolder
            mFavoritesDocsDocumentItemsViewHolder;
    @Nullable private DocumentItemsContextViewController.DocumentItemsViewHolder
            mFavoritesNewsDocumentItemsViewHolder;
    @Nullable private DocumentItemsContextViewController.DocumentItemsViewHolder
            mSearchDocumentItemsViewHolder;
    /**
     * Current scroll, selection and off-screen state; hideContext replaces it with a fresh
     * snapshot, and the show paths apply it to the view holder.
     */
    @Nullable private KomContextOptions mOptions;
    @Inject IPageManager mPageManager;
    /**
     * Key under which the page managers are looked up; it is stored together with the type for
     * each page id in mTypeForUniquePageIdMap.
     */
    @Nonnull private String mRegisterKey;
    /**
     * Selected item id per unique page id; the first id recorded for a page is kept, see
     * checkOffscreenOptions.
     */
    @Nonnull private SparseArray<String> mSelectedPositionsForUniquePageId = new SparseArray<>();
    /**
     * Off-screen flag of the selected document per unique page id, also kept from the first time
     * the page is seen.
     */
    @Nonnull private SparseBooleanArray mOffscreenMap = new SparseBooleanArray();

    /**
     * Unique page id to register key and type, so returning to a page brings back the kind it
     * showed; saved into the state bundle.
     */
    @Nonnull private SparseArray<ParcelableKomContextType> mTypeForUniquePageIdMap =
            new SparseArray<>();
    // Page id passed to showContext when the context is shown again after a state restore
    public static final int RESTORED_UNIQUE_PAGE_ID = Integer.MIN_VALUE;
    /**
     * Set by updateViewId and cleared at the end of a showContext that shows a known type; while
     * set, the show paths reuse the existing holder instead of inflating a new layout.
     */
    private boolean mViewIdChanged;
    /**
     * Set by setContextType and consumed by the next showContext, which then records the new type
     * for that page instead of restoring an older one.
     */
    private boolean mNewTypeSetting;

    public KomContextManager(
            @Nonnull final Activity activity,
            final int containerId) {
        super();
        mContext = activity;
        // The container must already be present in the activity's layout, because hideContext
        // below dereferences it at once.
        mContainer = (ViewGroup) activity.findViewById(containerId);
        // Starts hidden; with mType still UNSPECIFIED this only removes any child views.
        hideContext();
    }

    @Override
    @Nonnull
    public KomContextType getContextType() {
        return mType;
    }

    @Override
    public void setContextType(
            @Nonnull final KomContextType type,
            @Nonnull final String registerKey,
            @Nullable final KomContextOptions opt) {
        // Tells the next showContext to store this type under its page id rather than restore a
        // previous one.
        mNewTypeSetting = true;
        mRegisterKey = registerKey;
        mType = type;
        mOptions = opt;
        // Options are applied to an existing news holder right away. This runs before the lookup
        // below, so mNewsPageConnectivityManager is still the one found for the previous register
        // key, and the selected id is stored under that manager's page id.
        if ((null != mNewsViewHolder) && (opt != null)) {
            mNewsViewHolder.applyOptions(opt);
            if (!"-1".equals(opt.getSelectedItemId()) && mNewsPageConnectivityManager != null) {
                mSelectedPositionsForUniquePageId.append(
                        mNewsPageConnectivityManager.getUniquePageId(),
                        opt.getSelectedItemId());
            }
        }
        findPageManagersByRegisterKey(registerKey);
    }

    /**
     * News and documents managers are always overwritten, even with null when the key matches
     * nothing; favorites and search managers change only when a match is found, so an earlier one
     * survives a miss.
     */
    private void findPageManagersByRegisterKey(final String registerKey) {
        mNewsPageConnectivityManager = mNewsConnectivityManager.findPageConnectivityManager(
                registerKey);
        mDocumentsPageConnectivityManager =
                mDocumentsConnectivityManager.findPageConnectivityManager(registerKey);
        FavoritesConnectivityManager.FavoritesPageConnectivityManager fManager =
                mFavoritesConnectivityManager.findPageConnectivityManager(registerKey);
        if (fManager != null) {
            mFavoritesPageConnectivityManager = fManager;
        }
        SearchConnectivityManager.SearchPageConnectivityManager sManager =
                mSearchConnectivityManager.findPageConnectivityManager(registerKey);
        if (sManager != null) {
            mSearchPageConnectivityManager = sManager;
        }
    }

    @Override
    public void showContext(final int uniquePageId) {
        // Three cases: a fresh setContextType binds its type to this page id, a known page id
        // brings back its stored type, an unknown one records the current type. For example
        // setContextType(SEARCH, k, o) then showContext(5) stores 5 -> (k, SEARCH), and a later
        // showContext(5) without a new setContextType switches mType back to SEARCH. The restore
        // id skips the map, so the type read from the bundle is kept.
        if (mNewTypeSetting) {
            mTypeForUniquePageIdMap.put(uniquePageId,
                    new ParcelableKomContextType(mRegisterKey, mType));
            mNewTypeSetting = false;
        } else if (uniquePageId != RESTORED_UNIQUE_PAGE_ID) {
            ParcelableKomContextType type = mTypeForUniquePageIdMap.get(uniquePageId);
            if (type != null) {
                mType = type.type();
            } else {
                mTypeForUniquePageIdMap.put(uniquePageId,
                        new ParcelableKomContextType(mRegisterKey, mType));
            }
        }
        mContainer.setVisibility(View.VISIBLE);
        switch (mType) {
            case NEWS:
                showNews();
                break;
            case DOCUMENTS:
                showDocuments();
                break;
            case FAVORITES_DOCUMENTS:
                // Nothing is added when no favorites manager has been found or it returns no list,
                // although the container stays visible.
                if (mFavoritesPageConnectivityManager != null) {
                    List<DocumentItem> items =
                            mFavoritesPageConnectivityManager.getFavoritesDocuments();
                    if (items != null) {
                        showDocumentsInViewHolder(
                                mFavoritesDocsDocumentItemsViewHolder,
                                items,
                                R.string.kom_context_documents_title);
                    }
                }
                break;
            case FAVORITES_NEWS:
                if (mFavoritesPageConnectivityManager != null) {
                    List<DocumentItem> items =
                            mFavoritesPageConnectivityManager.getFavoritesNews();
                    if (items != null) {
                        showDocumentsInViewHolder(
                                mFavoritesNewsDocumentItemsViewHolder,
                                items,
                                R.string.kom_newslist_header_title);
                    }
                }
                break;
            case SEARCH:
                if (mSearchPageConnectivityManager != null) {
                    List<SearchDocumentType> items =
                            mSearchPageConnectivityManager.getSearchDocumentList();
                    showDocumentsInViewHolder(
                            mSearchDocumentItemsViewHolder,
                            items,
                            R.string.kom_search_actionbar_edittext_hint_text);
                }
                break;
            // UNSPECIFIED returns here, leaving mViewIdChanged as it was.
            default:
                return;
        }
        // Cleared so the next showContext rebuilds its views unless updateViewId runs again first.
        mViewIdChanged = false;
    }

    @Override
    public void setContextOffscreen() {
        // Only marks the selected document as off screen; checkOffscreenOptions saves the flag per
        // page and applyOptions passes it to the adapter.
        if (mOptions != null) {
            mOptions.setOffSelectedDocument(true);
        }
    }

    @Override
    public void updateViewId(final int uniquePageId, final int incrementalId) {
        // Managers are re-resolved from the register key stored for this page, but mType itself is
        // not changed here; an unknown page keeps the current managers.
        ParcelableKomContextType type = mTypeForUniquePageIdMap.get(uniquePageId);
        if (type != null) {
            findPageManagersByRegisterKey(type.getRegisterKey());
        }
        // The news manager takes incrementalId as its new unique page id, which setContextType
        // later uses as the key for stored selections.
        if (mType == KomContextType.NEWS && mNewsPageConnectivityManager != null) {
            mNewsPageConnectivityManager.setUniquePageId(incrementalId);
        }
        if (mType == KomContextType.DOCUMENTS && mDocumentsPageConnectivityManager != null) {
            mDocumentsPageConnectivityManager.setIncrementalId(incrementalId);
        }
        checkOffscreenOptions(uniquePageId);
        // Makes the next showContext reuse the current holder and reapply options rather than
        // inflate the layout again.
        mViewIdChanged = true;
    }

    /**
     * Syncs mOptions with the per-page maps. A page first seen with a selection stores it;
     * otherwise the page's stored selection is copied into the options and the off-screen flag is
     * reset. Example: page 3 seen with selection 42 stores 3 -> 42, and a later call for page 3
     * with selection 7 puts 42 back. SparseArray.get yields null for a page never stored.
     */
    private void checkOffscreenOptions(final int uniquePageId) {
        if (null != mOptions) {
            if (!"-1".equals(mOptions.getSelectedItemId()) &&
                    mSelectedPositionsForUniquePageId.indexOfKey(uniquePageId) < 0) {
                mSelectedPositionsForUniquePageId.append(uniquePageId, mOptions.getSelectedItemId());
            } else {
                mOptions.setSelectedItemId(mSelectedPositionsForUniquePageId.get(uniquePageId));
                mOptions.setOffSelectedDocument(false);
            }
            // The off-screen flag follows the same rule: the first value seen for a page is stored
            // and later calls copy it back, so this overrides the reset above.
            if (mOffscreenMap.indexOfKey(uniquePageId) < 0) {
                mOffscreenMap.append(uniquePageId, mOptions.isOffSelectedDocument());
            } else {
                mOptions.setOffSelectedDocument(mOffscreenMap.get(uniquePageId));
            }
        }
    }

    @Override
    public void hideContext() {
        // Only the check whose type equals mType acts, so at most one manager is stopped. The
        // snapshots must be taken before clearContext removes the views they read from.
        mContainer.setVisibility(View.GONE);
        checkContextOptionsByType(KomContextType.NEWS, mNewsViewHolder,
                mNewsPageConnectivityManager);
        checkContextOptionsByType(KomContextType.DOCUMENTS, mDocumentsViewHolder,
                mDocumentsPageConnectivityManager);
        checkContextOptionsByType(KomContextType.FAVORITES_NEWS,
                mFavoritesNewsDocumentItemsViewHolder,
                mFavoritesPageConnectivityManager);
        checkContextOptionsByType(KomContextType.FAVORITES_DOCUMENTS,
                mFavoritesDocsDocumentItemsViewHolder,
                mFavoritesPageConnectivityManager);
        checkContextOptionsByType(KomContextType.SEARCH,
                mSearchDocumentItemsViewHolder,
                mSearchPageConnectivityManager);
        clearContext();
    }

    /**
     * Stops the manager of the active type and, if a holder exists, replaces mOptions with a fresh
     * scroll snapshot that carries over the selected id and off-screen flag. Without a holder
     * mOptions is left as it is; "-1" and false are used when there were no options.
     */
    private void checkContextOptionsByType(
            final KomContextType type,
            @Nullable final IKomContextOptionsHolder optionsHolder,
            @Nullable final IPageConnectivityManager manager) {
        if ((mType == type) && (manager != null)) {
            manager.stop();
            if (optionsHolder != null) {
                String lastSelectedPosition = "-1";
                boolean isOffScreen = false;
                if (mOptions != null) {
                    lastSelectedPosition = mOptions.getSelectedItemId();
                    isOffScreen = mOptions.isOffSelectedDocument();
                }
                mOptions = optionsHolder.createOptions();
                mOptions.setSelectedItemId(lastSelectedPosition);
                mOptions.setOffSelectedDocument(isOffScreen);
            }
        }
    }

    @Override
    @Nullable
    public View getKomContextView() {
        return mContainer;
    }

    @Override
    @Nullable
    public KomContextOptions getLastContextOptions() {
        return mOptions;
    }

    private void showNews() {
        // Reuse path: the existing holder gets a new connector, built with false where a fresh
        // build passes true, and the saved options are applied again.
        if (mViewIdChanged && mNewsViewHolder != null) {
            mNewsViewHolder.updateConnector(
                    new NewsConnector(false),
                    mAttacherHolder.getPullToRefreshAttacher());
            if (mOptions != null) {
                mNewsViewHolder.applyOptions(mOptions);
            }
        } else {
            // Rebuild path; NewsConnector throws IllegalStateException if no news page manager was
            // found for the register key.
            clearContext();
            LayoutInflater.from(mContext).inflate(R.layout.kom_context_news_layout, mContainer);
            mNewsViewHolder =
                    NewsViewController.initNewsViewController(mContainer);
            if (mNewsViewHolder != null) {
                mNewsViewHolder.updateConnector(
                        new NewsConnector(true),
                        mAttacherHolder.getPullToRefreshAttacher());
                if (null != mOptions) {
                    mNewsViewHolder.applyOptions(mOptions);
                }
            }
        }
    }

    private void showDocuments() {
        // Unlike the other kinds, reuse here depends only on a holder and options existing, not on
        // mViewIdChanged.
        if (mDocumentsViewHolder != null && mOptions != null) {
            mDocumentsViewHolder.applyOptions(mOptions);
        } else {
            clearContext();
            LayoutInflater.from(mContext).inflate(R.layout.kom_context_documents_layout, mContainer);
            // ContextDocumentsConnector throws IllegalStateException when no documents page
            // manager is known, so setContextType, updateViewId or restoreState must have found
            // one first.
            mDocumentsViewHolder =
                    DocumentsContextViewController.initViewController(
                            mContext,
                            mContainer,
                            new ContextDocumentsConnector());
            if (null != mOptions) {
                mDocumentsViewHolder.applyOptions(mOptions);
            }
        }
    }

    /**
     * Bridges the documents list to the documents page manager. The manager field is read at each
     * call, so the calls follow whichever manager findPageManagersByRegisterKey stored last.
     */
    private final class ContextDocumentsConnector implements IDocumentsContextConnector {

        private ContextDocumentsConnector() {
            if (mDocumentsPageConnectivityManager == null) {
                throw new IllegalStateException(
                        "DocumentsPageConnectivityManager must not be null");
            }
        }

        @Override
        public void subscribeDocumentsChanging(
                @Nonnull final DocumentsConnectivityManager.IDocumentsLoadedHandler handler) {
            // Wraps the caller's handler in one that forwards every argument unchanged.
            mDocumentsPageConnectivityManager.setOnDocumentsLoaded(
                    new DocumentsConnectivityManager.IDocumentsLoadedHandler() {
                        @Override
                        public void handleDocumentsUpdated(
                                @Nonnull DocumentsConnectivityManager.Documents docs,
                                final boolean ableToLoadMore,
                                final boolean requestNew) {
                            handler.handleDocumentsUpdated(docs, ableToLoadMore, requestNew);
                        }
                    });
        }

        @Override
        public void handleLinkClick(@Nonnull final PageManager.INodeLink link) {
            // The selection is recorded only while a documents holder exists; the click then goes
            // to the page manager either way.
            if ((mOptions != null) && (mDocumentsViewHolder != null)) {
                mOptions.setSelectedItemId(link.getId());
                mOptions.setOffSelectedDocument(false);
            }
            mPageManager.handleLinkClick(link);
        }

        @Override
        public void reloadDocuments() {
            mDocumentsPageConnectivityManager.reloadDocuments(true);
        }

        @Override
        public void loadMoreDocuments() {
            mDocumentsPageConnectivityManager.loadMoreDocuments();
        }
    }

    private static final class DocumentsContextViewController {

        @Nonnull
        public static DocumentsViewHolder initViewController(
                @Nonnull final Context context,
                @Nonnull final View view,
                @Nonnull final IDocumentsContextConnector connector) {
            // The layout inflated by showDocuments must contain this list view; shadow and
            // dividers are turned off, and the adapter also serves as the item click listener.
            PinnedSectionListView compat = (PinnedSectionListView) (view.findViewById(
                    R.id.kom_context_documents_listview));
            compat.setShadowVisible(false);
            compat.setDivider(null);
            final DocumentsContextAdapter adapter =
                    new DocumentsContextAdapter(
                            context,
                            connector,
                            compat);
            compat.setOnItemClickListener(adapter);

            // Each loaded batch is appended together with its load-more flag; requestNew is not
            // used here.
            connector.subscribeDocumentsChanging(new DocumentsConnectivityManager.IDocumentsLoadedHandler() {
                @Override
                public void handleDocumentsUpdated(
                        @Nonnull DocumentsConnectivityManager.Documents docs,
                        final boolean ableToLoadMore,
                        final boolean requestNew) {
                    adapter.add(docs, ableToLoadMore);
                }
            });
            return new DocumentsViewHolder(compat, adapter);
        }

        public static final class DocumentsViewHolder implements IKomContextOptionsHolder {

            private final PinnedSectionListView mPinnedSectionListView;
            private final DocumentsContextAdapter mAdapter;

            public DocumentsViewHolder(
                    final PinnedSectionListView compat,
                    final DocumentsContextAdapter adapter) {
                mPinnedSectionListView = compat;
                mAdapter = adapter;
            }

            @Override
            @Nonnull
            public KomContextOptions createOptions() {
                // Captures the first and last visible positions and the top child's pixel offset,
                // so applyOptions can scroll back to the same row and offset. If the first row is
                // scrolled up by 35 pixels, getTop() returns -35 and that is saved; an empty list
                // gives 0.
                final int scrollPosition =
                        mPinnedSectionListView.getFirstVisiblePosition();
                final int lastVisiblePosition =
                        mPinnedSectionListView.getLastVisiblePosition();
                View top = mPinnedSectionListView.getChildAt(0);
                int offset = (top != null) ? top.getTop() : 0;
                final KomContextOptions opt = new KomContextOptions(offset, scrollPosition);
                opt.setLastVisiblePosition(lastVisiblePosition);
                return opt;
            }

            @Override
            public void applyOptions(@Nonnull final KomContextOptions opt) {
                // Scrolls first, then marks the selection; "-1" means no selection, and the
                // visible range is passed so the adapter can place the selected id. The off-screen
                // flag is applied in every case.
                mPinnedSectionListView.setSelectionFromTop(opt.firstVisibleItemPosition, opt.topViewPosition);
                String selectedItemId = opt.getSelectedItemId();
                if (!"-1".equals(selectedItemId)) {
                    mAdapter.setSelectedId(
                            opt.firstVisibleItemPosition,
                            opt.getLastVisiblePosition(),
                            selectedItemId);
                }
                mAdapter.setSelectedOffScreen(opt.isOffSelectedDocument());
            }
        }
    }

    public interface IDocumentsContextConnector {

        void subscribeDocumentsChanging(
                @Nonnull DocumentsConnectivityManager.IDocumentsLoadedHandler handler);

        void handleLinkClick(@Nonnull PageManager.INodeLink link);

        void reloadDocuments();

        void loadMoreDocuments();
    }

    /**
     * Reuses the given holder only after updateViewId and when options exist; otherwise it
     * rebuilds. The connector hands docs to the subscriber once, at build time, so the reuse path
     * keeps the list captured when the holder was built.
     */
    private void showDocumentsInViewHolder(
            @Nullable final DocumentItemsContextViewController.DocumentItemsViewHolder vh,
            @Nonnull final List<? extends IContextDocument> docs,
            final int titleResId) {
        if (mViewIdChanged && vh != null && mOptions != null) {
            vh.applyOptions(mOptions);
        } else {
            clearContext();
            // The title is resolved once here and returned by the connector's getContextTitle.
            final String title = mContext.getResources().getString(titleResId);
            LayoutInflater.from(mContext).inflate(
                    R.layout.kom_context_document_items_layout, mContainer);
            final DocumentItemsContextViewController.DocumentItemsViewHolder holder =
                    DocumentItemsContextViewController.initViewController(
                            mContext,
                            mContainer,
                            new IDocumentItemsContextConnector() {

                                @Override
                                public void subscribeDocumentItems(
                                        @Nonnull INistener<List<? extends IContextDocument>> handler) {
                                    // Delivers the list synchronously, so the adapter is filled
                                    // before initViewController returns.
                                    handler.handle(docs);
                                }

                                @Override
                                public void handleLinkClick(@Nonnull PageManager.INodeLink link) {
                                    // Unlike the documents connector, the selection is recorded
                                    // whenever options exist, without checking for a holder.
                                    if (mOptions != null) {
                                        mOptions.setSelectedItemId(link.getId());
                                        mOptions.setOffSelectedDocument(false);
                                    }
                                    mPageManager.handleLinkClick(link);
                                }

                                @Override
                                public String getContextTitle() {
                                    return title;
                                }

                                @Override
                                public Settings.KomPublishing getKomPublishing(final int pubId) {
                                    // Looks up the publishing in the settings of the injected
                                    // settings holder.
                                    return mSettingsHolder.getSettings().getPublishingById(pubId);
                                }
                            });
            // The holder is kept only in the field for the current type; for any other type it
            // stays unreferenced, so the next show cannot reuse it.
            if (mType == KomContextType.FAVORITES_DOCUMENTS) {
                mFavoritesDocsDocumentItemsViewHolder = holder;
            } else if (mType == KomContextType.FAVORITES_NEWS) {
                mFavoritesNewsDocumentItemsViewHolder = holder;
            } else if (mType == KomContextType.SEARCH) {
                mSearchDocumentItemsViewHolder = holder;
            }
            if (null != mOptions) {
                holder.applyOptions(mOptions);
            }
        }
    }

    private static class DocumentItemsContextViewController {

        @Nonnull
        public static DocumentItemsViewHolder initViewController(
                @Nonnull final Context context,
                @Nonnull final View view,
                @Nonnull final IDocumentItemsContextConnector connector) {
            // Both the list view and the header text view must be present in the inflated document
            // items layout.
            final ListView listView =
                    (ListView) (view.findViewById(R.id.kom_context_document_items_listview));
            final DocumentItemsContextAdapter adapter =
                    new DocumentItemsContextAdapter(
                            context,
                            listView,
                            connector);

            RobotoTextView textView =
                    (RobotoTextView) view.findViewById(R.id.kom_context_document_items_header);
            textView.setText(connector.getContextTitle());

            // With the connector from showDocumentsInViewHolder, this handler runs during the
            // subscribe call itself.
            connector.subscribeDocumentItems(new INistener<List<? extends IContextDocument>>() {
                @Override
                public void handle(@Nonnull List<? extends IContextDocument> docs) {
                    adapter.add(docs);
                }
            });
            return new DocumentItemsViewHolder(listView, adapter);
        }

        public static final class DocumentItemsViewHolder implements IKomContextOptionsHolder {

            private final ListView mListView;
            private final DocumentItemsContextAdapter mAdapter;

            public DocumentItemsViewHolder(
                    final ListView compat,
                    final DocumentItemsContextAdapter adapter) {
                mListView = compat;
                mAdapter = adapter;
            }

            @Override
            @Nonnull
            public KomContextOptions createOptions() {
                // Same snapshot as the documents holder: first and last visible positions plus the
                // top child's offset, 0 when the list has no children.
                final int scrollPosition = mListView.getFirstVisiblePosition();
                final int lastVisiblePosition = mListView.getLastVisiblePosition();
                View top = mListView.getChildAt(0);
                int offset = (top != null) ? top.getTop() : 0;
                final KomContextOptions opt = new KomContextOptions(offset, scrollPosition);
                opt.setLastVisiblePosition(lastVisiblePosition);
                return opt;
            }

            @Override
            public void applyOptions(@Nonnull final KomContextOptions opt) {
                mListView.setSelectionFromTop(opt.firstVisibleItemPosition, opt.topViewPosition);
                String selectedItemId = opt.getSelectedItemId();
                // "-1" means no selection; the off-screen flag is passed to the adapter
                // regardless.
                if (!"-1".equals(selectedItemId)) {
                    mAdapter.setSelectedId(
                            opt.firstVisibleItemPosition,
                            opt.getLastVisiblePosition(),
                            selectedItemId);
                }
                mAdapter.setSelectedOffScreen(opt.isOffSelectedDocument());
            }
        }
    }

    /**
     * Supplies a document items list with its data, click handling, header title and publishing
     * lookup.
     */
    public interface IDocumentItemsContextConnector {

        void subscribeDocumentItems(@Nonnull INistener<List<? extends IContextDocument>> handler);

        void handleLinkClick(@Nonnull PageManager.INodeLink link);

        @Nonnull String getContextTitle();

        @Nonnull Settings.KomPublishing getKomPublishing(final int pubId);

    }

    public interface IContextDocument extends PageManager.INodeLink {

        @Nonnull
        String getIssueNumber();

        long getPublishingDate();

        @Nonnull
        String getSubtitle();

        boolean needHighlighting();
    }

    /**
     * Views of every type are removed, and all holder references are dropped.
     */
    private void clearContext() {
        // With every holder null, the next show call takes its rebuild branch.
        mContainer.removeAllViews();
        mNewsViewHolder = null;
        mDocumentsViewHolder = null;
        mFavoritesDocsDocumentItemsViewHolder = null;
        mFavoritesNewsDocumentItemsViewHolder = null;
        mSearchDocumentItemsViewHolder = null;
    }

    /**
     * Connects a news holder to the news page manager; the manager field is read on every call, so
     * a later lookup redirects these calls.
     */
    private final class NewsConnector implements NewsViewController.INewsConnector {

        private boolean handleExplicitly;

        /**
         * Throws IllegalStateException when no news page manager has been found; the flag is
         * handed on with the handler in subscribeNewsChanging.
         */
        private NewsConnector(final boolean explicitly) {
            if (mNewsPageConnectivityManager == null) {
                throw new IllegalStateException("NewsPageConnectivityManager must not be null");
            }
            handleExplicitly = explicitly;
        }

        @Override
        public void subscribeNewsChanging(@Nonnull NewsConnectivityManager.INewsUpdatedHandler handler) {
            mNewsPageConnectivityManager.setOnNewsLoadedHandler(handler, handleExplicitly);
        }

        @Override
        public void subscribeBannerChanging(@Nonnull IInnerBannerUpdateHandler handler) {
        }

        @Override
        public void sendBannerShownEvent() {
        }

        @Override
        public void handleLinkClick(@Nonnull PageManager.INodeLink link) {
            // The click is forwarded first; the selection is recorded only while a news holder
            // exists, and then a Flurry event carrying the link id is logged.
            mPageManager.handleLinkClick(link);
            if (null != mOptions && null != mNewsViewHolder) {
                mOptions.setSelectedItemId(link.getId());
                mOptions.setOffSelectedDocument(false);
            }
            Map<String, String> flurryArgs = new HashMap<String, String>();
            flurryArgs.put(
                    mContext.getResources().getString(R.string.flurry_argument_id),
                    link.getId());
            // The event name depends on mType at click time: the documents event for DOCUMENTS,
            // the news event otherwise.
            if (mType == KomContextType.DOCUMENTS) {
                FlurryAgent.logEvent(
                        mContext.getResources().getString(R.string
                                .event_document_materials_left_single_document),
                        flurryArgs);
            } else {
                FlurryAgent.logEvent(
                        mContext.getResources().getString(R.string.event_news_single_news_left),
                        flurryArgs);
            }
        }

        @Override
        public void handleUrlClick(@Nonnull final String urlString) {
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
     * A null bundle leaves the current state untouched.
     */
    public void onRestoreInstanceState(final @Nullable Bundle bundle) {
        if (null == bundle) {
            return;
        }

        restoreState(bundle);
    }

    @Nonnull
    public Bundle createStateBundle() {
        final Bundle bundle = new Bundle();

        // isShown is true only when the container and all its ancestors are visible and attached
        // to a window.
        bundle.putBoolean(BF_SHOWING, mContainer.isShown());
        // restoreState parses this with valueOf, so the saved string must match a constant's name.
        bundle.putString(BF_TYPE, mType.toString());
        bundle.putString(BF_REGISTER_KEY, mRegisterKey);
        // Options are written only when present; restoreState checks for the key before reading
        // it.
        if (null != mOptions) {
            bundle.putParcelable(BF_CONTEXT_OPTIONS, mOptions);
        }
        bundle.putSparseParcelableArray(BF_TYPES_FOR_PAGE, mTypeForUniquePageIdMap);

        return bundle;
    }

    private void restoreState(final @Nonnull Bundle bundle) {
        final boolean showing = bundle.getBoolean(BF_SHOWING);
        final String type = bundle.getString(BF_TYPE);
        // valueOf throws if the saved type string is missing or unknown.
        mType = KomContextType.valueOf(type);
        final String registerKey = bundle.getString(BF_REGISTER_KEY);
        mRegisterKey = registerKey;
        // Only the manager matching the restored type is looked up; the others keep their current
        // values.
        if (mType == KomContextType.NEWS && registerKey != null) {
            mNewsPageConnectivityManager =
                    mNewsConnectivityManager.findPageConnectivityManager(registerKey);
        }
        if (mType == KomContextType.DOCUMENTS && registerKey != null &&
                mDocumentsConnectivityManager != null) {
            mDocumentsPageConnectivityManager =
                    mDocumentsConnectivityManager.findPageConnectivityManager(registerKey);
        }
        if (mType == KomContextType.FAVORITES_DOCUMENTS ||
                mType == KomContextType.FAVORITES_NEWS && registerKey != null) {
            mFavoritesPageConnectivityManager =
                    mFavoritesConnectivityManager.findPageConnectivityManager(registerKey);
        }
        if (mType == KomContextType.SEARCH && registerKey != null) {
            mSearchPageConnectivityManager =
                    mSearchConnectivityManager.findPageConnectivityManager(registerKey);
        }
        if (bundle.containsKey(BF_CONTEXT_OPTIONS)) {
            mOptions = (KomContextOptions) bundle.getParcelable(BF_CONTEXT_OPTIONS);
        }
        // Replaces the page map entirely with the saved one.
        mTypeForUniquePageIdMap = bundle.getSparseParcelableArray(BF_TYPES_FOR_PAGE);
        // The restore id keeps the restored mType instead of reading it from the page map, unless
        // a setContextType call is still pending.
        if (showing) {
            showContext(RESTORED_UNIQUE_PAGE_ID);
        }
    }
}
