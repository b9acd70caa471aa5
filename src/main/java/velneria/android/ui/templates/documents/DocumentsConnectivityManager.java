/*
 * Keeps one DocumentsPageConnectivityManager per page id and hands out the same one while that
 * page stays registered. Each page manager asks a DocumentsReceiver for grouped documents and
 * keeps the result in a Documents object. That object holds a sorted list, an int-keyed index of
 * the same items, the category nodes and the largest tile rows. A reload builds a fresh Documents
 * and carries over downloaded thumbnails whose URLs did not change. Loading more appends to the
 * current Documents in place. Results reach the registered handlers, which also get the cached
 * state replayed when they are set, and the whole state can round-trip through a Bundle. The
 * injected fields must be filled before registerPage, and a page needs a real page id and
 * incremental id before it loads.
 */
package velneria.android.ui.templates.documents;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.context.IPageConnectivityManager;
import velneria.android.ui.templates.issues.IssueItem;
import velneria.android.ui.types.NodeType;

import org.omich.velo.handlers.IListenerBoolean;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

/**
 * Class encapsulating DocumentsReceiver and loading logic
 */
public final class DocumentsConnectivityManager {

    /**
     * Sentinel compared with mIncrementalId in both load methods; hitting it throws
     * IllegalStateException with PAGE_ID_ERROR.
     */
    private final static int NO_UNIQUE_ID = -1;

    private static DocumentsConnectivityManager mInstance;
    private final static String NO_PAGE_ID = "-1";

    public static DocumentsConnectivityManager instance() {
        if (mInstance == null) {
            mInstance = new DocumentsConnectivityManager();
        }
        return mInstance;
    }

    /**
     * Package-visible so the injector can assign it directly; registerPage passes these five
     * values into every page manager it creates.
     */
    @Inject
    IPageConnectivity mPageConnectivity;
    @Inject
    IPageManager mPageManager;
    @Inject
    KomFragment.ISettingsHolder mSettingsHolder;
    @Inject
    Activity mActivity;
    @Inject
    IErrorManager mErrorManager;


    /**
     * Page id to page manager; filled by registerPage and emptied per page by unregisterPage.
     */
    private final ArrayMap<String, DocumentsPageConnectivityManager> mDocumentsConnectvityManagersForPages
            = new ArrayMap<>();


    //region constructor
    public DocumentsConnectivityManager() {
        super();
    }
    //endregion

    //region handlers
    public interface IDocumentsLoadedHandler {
        /**
         * status is true after a successful load or an empty result and false when an error ends
         * without a retry; changed says whether the shown content should be treated as different.
         */
        void handleDocumentsUpdated(@Nonnull Documents newDocuments, boolean status, boolean changed);
    }

    public interface IDocumentsFinishHandler {
        void handleFinishFragment();
    }

    public interface IHeaderDataLoadedHandler {
        void handleHeaderDataUpdated(@Nonnull DocumentsHeaderController.HeaderData newHeaderData);
    }

    public interface IShortDocumentItemLoadedHandler extends INistener<ShortDocumentData> {
    }

    public interface IParentNodeLoadedHandler extends INistener<NodeType>{
    }

    //endregion

    //region Business data representation

    /**
     * Class encapsulating documents sets for specified issue
     */
    public static class Documents {
        @Nonnull
        private final Map<String, RubricatorItem> mNodesByIds = new HashMap<String, RubricatorItem>();

        @Nonnull
        private final ArrayList<DocumentsItem> mDocuments = new ArrayList<DocumentsItem>();

        @Nonnull
        private final SparseArray<DocumentsItem> mDocumentsById;

        /**
         * Largest tile row in landscape and portrait; appendDocuments passes them to new items so
         * that appended tiles are placed below the existing ones.
         */
        private int mMaxLandscapeRowNumber;
        private int mMaxPortraitRowNumber;

        @Nullable
        private NodeType mParentNode;
        /**
         * Set only by the merge constructor; the empty and restore constructors leave it at 0.
         */
        private int mPublishingId;

        /** default constructor creating empty documents */
        private Documents() {
            // Empty instance used to switch the view to "no publications" and after an error when
            // there is nothing to show.
            mDocumentsById = new SparseArray<DocumentsItem>();
        }

        /**
         * constructor used to restore this class from parcelable
         */
        public Documents(@Nonnull ArrayList<DocumentsItem> documentItems, @Nonnull ArrayList<RubricatorItem> nodes,
                         @Nullable NodeType parentNode) {
            // Nodes are keyed by their own id; with duplicate ids the later node replaces the
            // earlier one.
            for (final RubricatorItem node : nodes) {
                this.mNodesByIds.put(node.getId(), node);
            }
            for (final DocumentsItem item : documentItems) {
                this.mDocuments.add(item);
            }
            this.mParentNode = parentNode;
            // The index is rebuilt from the copied list, so a restored object keeps the invariant
            // even though no SparseArray was saved.
            mDocumentsById = indexDocumentsByIds(this.mDocuments);
            findMaxRowNumbers();
        }

        /**
         * constructor used to update existing documents with new ones
         */
        public Documents(@Nullable Documents oldDocuments, @Nonnull Types.GroupedDocuments groupedDocuments,
                         @Nonnull Settings settings, @Nonnull String defaultNodeTitle) {
            mPublishingId = groupedDocuments.getPublishingId();
            // Order matters: nodes are indexed first because mergeDocuments sorts with a
            // comparator over mNodesByIds, and the id index and row maxima are computed from the
            // list it produces.
            indexNodesByIds(groupedDocuments, defaultNodeTitle);
            mergeDocuments(oldDocuments == null ? null : oldDocuments.mDocumentsById, groupedDocuments, settings);
            mDocumentsById = indexDocumentsByIds(mDocuments);
            findMaxRowNumbers();
        }

        /** constructor used to store documents from businessLogic */
        public Documents(@Nonnull Types.GroupedDocuments groupedDocuments, @Nonnull Settings settings,
                         @Nonnull String defaultNodeTitle) {
            this(null, groupedDocuments, settings, defaultNodeTitle);
        }

        public boolean isEmpty() {
            return mDocuments.size() == 0;
        }

        /**
         * Clears the list, index and nodes, but leaves the parent node, publishing id and row
         * maxima as they were.
         */
        public void clear() {
            mDocuments.clear();
            mNodesByIds.clear();
            mDocumentsById.clear();
        }

        @Nullable
        public RubricatorItem getCategoryById(@Nonnull String id) {
            return mNodesByIds.get(id);
        }

        @Nonnull
        public DocumentsItem getDocument(int index) {
            // Throws IndexOutOfBoundsException for an index outside 0 to getDocumentsCount() minus
            // 1.
            return mDocuments.get(index);
        }

        public int getDocumentsCount() {
            return mDocuments.size();
        }

        public int getPublishingId() {
            return mPublishingId;
        }

        @Nullable
        public NodeType getParentNode(){
            return mParentNode;
        }

        /**
         * Appends received documents to the current list and returns newDocumentsFlag
         * @return true if something new was appended, false if there was no new information in received data
         */
        public boolean appendDocuments(@Nonnull Types.GroupedDocuments documents, @Nonnull Settings settings) {
            boolean newDocumentsFlag = false;
            // no need to update support tiles parameters of existing documents
            // if user visits several categories

            if (mNodesByIds.size() > 1) {
                return false;
            }

            int maxLandscapeRowNumber = mMaxLandscapeRowNumber;
            int maxPortraitRowNumber = mMaxPortraitRowNumber;

            final int documentsCount = documents.getShortDocumentsCount();
            for (int i = 0; i < documentsCount; ++i) {
                final Types.ShortDocumentItem source = documents.getShortDocuments(i);
                final DocumentsItem oldItem = mDocumentsById.get(source.getId());
                // A known id is not added again; only thumbnails whose URL changed lose their
                // downloaded URL and local path. Other fields of the old item stay as they were.
                if (oldItem != null) {
                    if (!oldItem.thumbnail1x1Url.equals(source.getThumbnail1X1())) {
                        oldItem.setDownloaded1x1Url(null);
                        oldItem.setThumbnail1x1Path(null);
                    }
                    if (!oldItem.thumbnail2x1Url.equals(source.getThumbnail2X1())) {
                        oldItem.setDownloaded2x1Url(null);
                        oldItem.setThumbnail2x1Path(null);
                    }
                    if (!oldItem.thumbnail2x2Url.equals(source.getThumbnail2X2())) {
                        oldItem.setDownloaded2x2Url(null);
                        oldItem.setThumbnail2x2Path(null);
                    }
                }
                else {
                    newDocumentsFlag = true;
                    // New items use the maxima from before this call, not the running local
                    // maxima. Example: if the portrait maximum is 5, every new item in this batch
                    // gets 5, even after an earlier new item reached row 7.
                    final DocumentsItem newItem = new DocumentsItem(source, settings, mMaxLandscapeRowNumber, mMaxPortraitRowNumber);
                    mDocuments.add(newItem);
                    mDocumentsById.put(newItem.getId(), newItem);

                    final int  newLandscapeRowNumber = newItem.getTileLandscape().getY();
                    final int newPortraitRowNumber = newItem.getTilePortrait().getY();

                    maxLandscapeRowNumber = Math.max(maxLandscapeRowNumber, newLandscapeRowNumber);
                    maxPortraitRowNumber = Math.max(maxPortraitRowNumber, newPortraitRowNumber);
                }
            }

            Types.Node parent = documents.getParentNode();
            // The parent node always follows the latest page; NodeType.create receives whatever
            // the response carries.
            mParentNode = NodeType.create(parent);

            // Sorting reorders only the list; the id index stays valid because it is keyed by id.
            Collections.sort(mDocuments, new DocumentsItemComparator(mNodesByIds));

            // The maxima are written back only after the loop, so the next call starts its new
            // items from the rows reached in this one.
            mMaxLandscapeRowNumber = maxLandscapeRowNumber;
            mMaxPortraitRowNumber = maxPortraitRowNumber;

            return newDocumentsFlag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Documents)) return  false;
            Documents that = (Documents) o;
            return mDocuments.equals(that.mDocuments) &&
                    sparseEquals(mDocumentsById, that.mDocumentsById) &&
                    mNodesByIds.equals(that.mNodesByIds);
        }

        @Override
        public int hashCode() {
            int result = mNodesByIds.hashCode();
            result = 31 * result + mDocuments.hashCode();
            // Only the size of the sparse index is mixed in; equal objects have equal sizes, so
            // the hash stays consistent with equals.
            result = 31 * result + mDocumentsById.size();
            return result;
        }

        //region private part
        private static boolean sparseEquals(@Nonnull SparseArray<DocumentsItem> a, @Nonnull SparseArray<DocumentsItem> b) {
            // SparseArray keeps keys in ascending order, so comparing position by position works.
            // Example: keys {3,7} and {3,7} are compared as 3 with 3 and then 7 with 7.
            if (a.size() != b.size()) return false;
            for (int i = 0; i < a.size(); ++i) {
                if (a.keyAt(i) != b.keyAt(i) || !a.valueAt(i).equals(b.valueAt(i))) return false;
            }
            return true;
        }

        private void findMaxRowNumbers() {
            // With several nodes the fields keep their current values, which is 0 in a freshly
            // constructed object.
            if (mNodesByIds.size() > 1) return;
            // no need to update support tiles parameters of existing documents
            // if user visits several categories

            int maxLandscapeRowNumber = 0;
            int maxPortraitRowNumber = 0;

            for (final DocumentsItem item : mDocuments) {
                final int landscapeRowNumber = item.getTileLandscape().getY();
                final int portraitRowNumber = item.getTilePortrait().getY();

                maxLandscapeRowNumber = Math.max(maxLandscapeRowNumber, landscapeRowNumber);
                maxPortraitRowNumber = Math.max(maxPortraitRowNumber, portraitRowNumber);
            }

            mMaxLandscapeRowNumber = maxLandscapeRowNumber;
            mMaxPortraitRowNumber = maxPortraitRowNumber;
        }

        private void indexNodesByIds(@Nonnull Types.GroupedDocuments documents, @Nonnull String defaultNodeTitle) {
            final int nodesCount = documents.getNodesCount();
            // A response without nodes still gets one default node titled defaultNodeTitle, so the
            // map is never empty after this runs.
            if (nodesCount == 0) {
                // without nodes all documents belong to a virtual root node with the default title
                final RubricatorItem dn = new RubricatorItem.Builder(
                        "", defaultNodeTitle, "", 0).build();
                mNodesByIds.put(dn.getId(), dn);
            }
            else {
                mNodesByIds.clear();
                for (int i = 0; i < nodesCount; ++i) {
                    final Types.Node node = documents.getNodes(i);
                    final RubricatorItem.Builder builder = new RubricatorItem.Builder(node);
                    mNodesByIds.put(node.getId(), builder.build());
                }
            }
        }

        /**
         * new documents must be merged with the old ones
         */
        private void mergeDocuments(@Nullable SparseArray<DocumentsItem> oldDocumentsById,
                                    @Nonnull Types.GroupedDocuments groupedDocuments,
                                    @Nonnull Settings settings) {
            final Map<String, List<DocumentsItem>> newDocumentsByNodeIds = new HashMap<>();
            final List<String> nodeIds = new ArrayList<String>();

            final int count = groupedDocuments.getShortDocumentsCount();
            for (int i = 0; i < count; ++i) {
                final Types.ShortDocumentItem newDocumentData = groupedDocuments.getShortDocuments(i);
                final String nodeId = newDocumentData.getNodeId();

                final DocumentsItem oldDocumentData = oldDocumentsById == null ? null
                        : oldDocumentsById.get(newDocumentData.getId());

                final DocumentsItem newDocument = new DocumentsItem(newDocumentData, settings, 0, 0);

                if (oldDocumentData != null) {
                    if (oldDocumentData.thumbnail1x1Url.equals(newDocument.thumbnail1x1Url)) {
                        newDocument.setDownloaded1x1Url(oldDocumentData.getDownloaded1x1Url());
                        newDocument.setThumbnail1x1Path(oldDocumentData.getThumbnail1x1Path());
                    }
                    if (oldDocumentData.thumbnail2x1Url.equals(newDocument.thumbnail2x1Url)) {
                        newDocument.setDownloaded2x1Url(oldDocumentData.getDownloaded2x1Url());
                        newDocument.setThumbnail2x1Path(oldDocumentData.getThumbnail2x1Path());
                    }
                    if (oldDocumentData.thumbnail2x2Url.equals(newDocument.thumbnail2x2Url)) {
                        newDocument.setDownloaded2x2Url(oldDocumentData.getDownloaded2x2Url());
                        newDocument.setThumbnail2x2Path(oldDocumentData.getThumbnail2x2Path());
                    }
                }

                // nodeIds records first-appearance order, because iterating the HashMap would give
                // no defined order.
                List<DocumentsItem> list = newDocumentsByNodeIds.get(nodeId);
                if (list == null) {
                    list = new LinkedList<>();
                    newDocumentsByNodeIds.put(nodeId, list);
                    nodeIds.add(nodeId);
                }

                list.add(newDocument);
            }

            mDocuments.clear();
            for (final String nodeId : nodeIds) {
                mDocuments.addAll(newDocumentsByNodeIds.get(nodeId));
            }

            Types.Node parent = groupedDocuments.getParentNode();
            mParentNode = NodeType.create(parent);

            // Collections.sort is stable, so items the comparator treats as equal keep the node
            // grouping built above.
            Collections.sort(mDocuments, new DocumentsItemComparator(mNodesByIds));
        }

        @Nonnull
        private SparseArray<DocumentsItem> indexDocumentsByIds(@Nullable List<DocumentsItem> documents) {
            final SparseArray<DocumentsItem> result = new SparseArray<DocumentsItem>();
            if (documents != null) {
                for (final DocumentsItem item : documents) {
                    result.put(item.getId(), item);
                }
            }
            return result;
        }

        //endregion
    }
    //endregion

    /**
     * return instance, that perform connectivity logic for registered Page with coorresponding
     * types
     */
    @Nonnull
    public DocumentsPageConnectivityManager registerPage(
            int pageIncrementalId,
            @Nonnull String pageId,
            @Nullable Bundle storedState
    ) {
        // For a page id that is already registered, the existing manager is returned unchanged;
        // the new incremental id and stored state are not applied.
        DocumentsPageConnectivityManager connectivityManager =
                mDocumentsConnectvityManagersForPages.containsKey(pageId) ?
                        mDocumentsConnectvityManagersForPages.get(pageId) : null;

        if (connectivityManager != null) {
            // page was created earlier
            return connectivityManager;
        }

        connectivityManager = new DocumentsPageConnectivityManager(pageId,
                mPageConnectivity, mPageManager,
                mSettingsHolder, mActivity, mErrorManager);
        // The incremental id is set and the state restored before the manager is stored, so a
        // caller never gets a half-initialised instance from findPageConnectivityManager.
        connectivityManager.setIncrementalId(pageIncrementalId);

        if (storedState != null)
            connectivityManager.restoreState(storedState);

        mDocumentsConnectvityManagersForPages.put(pageId, connectivityManager);
        return connectivityManager;
    }

    public void unregisterPage(@Nonnull String pageId) {
        // reset runs before removal, so a later registerPage with the same id builds a fresh
        // manager, and anyone still holding the old one sees its documents cleared.
        mDocumentsConnectvityManagersForPages.get(pageId).reset();
        mDocumentsConnectvityManagersForPages.remove(pageId);
    }

    @Nullable
    public DocumentsPageConnectivityManager findPageConnectivityManager(@Nonnull String pageId) {
        // Returns null for a page id that is not registered.
        return mDocumentsConnectvityManagersForPages.get(pageId);
    }

    //region receiver

    /**
     * <pre>
     * This class encapsulates DocumentsReceiver and data storage logic
     * </pre>
     */
    public static class DocumentsPageConnectivityManager implements IPageConnectivityManager {
        //region private members
        @Nonnull
        public String pageId;
        private int mIncrementalId;

        @Nullable
        private Documents mDocuments;
        @Nullable
        private DocumentsReceiver mDocumentsReceiver;
        /**
         * Paging cursor: loadMoreDocuments asks with requestInfoDown and reloadDocuments with
         * requestInfoUp; reset empties it again.
         */
        @Nonnull
        private FragmentConnectivityManager.UpdateInfo mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();
        /**
         * Value reported with the latest handleData, saved and restored with the Bundle.
         */
        private int mStatPage;

        @Nullable
        private ShortDocumentData mShortDocumentData;
        @Nullable
        private DocumentsHeaderController.HeaderData mHeaderData;

        //region handlers
        @Nullable
        private IDocumentsLoadedHandler mDocumentsLoadedHandler;
        @Nullable
        private IDocumentsFinishHandler mDocumentsFinishHandler;
        @Nullable
        private IHeaderDataLoadedHandler mHeaderDataLoadedHandler;
        @Nullable
        private IShortDocumentItemLoadedHandler mShortDocumentItemLoadedHandler;
        @Nullable
        private IParentNodeLoadedHandler mParentNodeLoadedHandler;
        //endregion

        @Nonnull
        private final IPageConnectivity mPageConnectivity;

        @Nonnull
        private final IPageManager mPageManager;

        private final KomFragment.ISettingsHolder mSettingsHolder;

        private final Activity mActivity;

        private final IErrorManager mErrorManager;
        //endregion

        //region constructor
        public DocumentsPageConnectivityManager(
                @Nonnull String pageId,
                @Nonnull IPageConnectivity connectivity,
                @Nonnull IPageManager pageManager,
                KomFragment.ISettingsHolder settingsHolder,
                Activity activity, IErrorManager errorManager) {
            super();
            this.pageId = pageId;
            this.mPageConnectivity = connectivity;
            this.mPageManager = pageManager;
            this.mSettingsHolder = settingsHolder;
            this.mActivity = activity;
            this.mErrorManager = errorManager;
        }
        //endregion

        //region public methods

        public void setIncrementalId(int incrimentalId) {
            mIncrementalId = incrimentalId;
        }

        public int getStatPage() {
            return mStatPage;
        }

        public void setPageId(@Nonnull String pageId) {
            this.pageId = pageId;
        }

        @Nullable
        public NodeType getParentNode(){
            return mDocuments == null ? null : mDocuments.getParentNode();
        }

        @Nonnull
        public Bundle createStateBundle() {
            // State is written only when documents exist; otherwise the bundle is empty, and
            // restoreState then changes nothing except setting mStatPage to 0.
            Bundle outState = new Bundle();

            if (mDocuments != null) {
                // The live list is stored as parcelables; nodes are saved as a plain list because
                // restoreState rebuilds the map by node id.
                outState.putParcelableArrayList(BF_DOCUMENTS, mDocuments.mDocuments);
                if (mDocuments.mParentNode != null) {
                    outState.putParcelable(BF_PARENTNODE, mDocuments.mParentNode);
                }
                ArrayList<RubricatorItem> categories = new ArrayList<>(mDocuments.mNodesByIds.values());
                outState.putParcelableArrayList(BF_CATEGORIES, categories);

                outState.putParcelable(BF_UPDATE_INFO, mUpdateInfo);
                outState.putParcelable(BF_HEADER_DATA, mHeaderData);
                outState.putSerializable(BF_ONE_SHORTDOCUMENTDATA, mShortDocumentData);
                outState.putInt(BF_STAT_PAGE, mStatPage);
            }

            Timber.d("Documents stored. Length = " + (mDocuments == null ? -1 : mDocuments.mDocuments.size()));
            return outState;
        }

        /**
         * loads documents for new page
         * they will be appended to old documents if they were present
         */
        public void loadMoreDocuments() {
            // Needs a real page id and incremental id; both load methods throw when either is
            // still a sentinel.
            if (pageId.equals(NO_PAGE_ID) || mIncrementalId == NO_UNIQUE_ID)
                throw new IllegalStateException(PAGE_ID_ERROR);

            // The current Documents is captured so the callbacks can tell whether a reload or
            // reset replaced it. If mDocuments is no longer this object, the page is dropped.
            // Without documents there is nothing to append to, so this returns.
            final Documents documents = mDocuments;
            if (documents == null) return;


            if (mDocumentsReceiver != null) {
                return;
            }

            // The page manager maps the stored incremental id to the one sent with the request.
            int pageIncrimentalId = mPageManager.getPageIncrementalId(mIncrementalId);
            final DocumentsReceiver.SourceParam param = new DocumentsReceiver.SourceParam(
                    pageId, pageIncrimentalId, mUpdateInfo.requestInfoDown(), false, true);

            mDocumentsReceiver = new DocumentsReceiver(mPageConnectivity,
                    new DocumentsReceiver.IDocumentsReceiverHandler() {
                        @Override
                        public void handleData(@Nonnull Types.GroupedDocuments value,
                                               @Nullable Types.ShortDocumentItem shortData,
                                               @Nonnull FragmentConnectivityManager.UpdateInfo updateInfo, int statPage) {
                            // mStatPage is updated even when the page is dropped as stale or there
                            // is no handler.
                            mStatPage = statPage;
                            if (mDocumentsLoadedHandler != null && documents == mDocuments) {
                                // Appending mutates the captured object in place, so the handler
                                // gets the same instance it already shows.
                                boolean newDocumentsFlag = documents.appendDocuments(value, mSettingsHolder.getSettings());

                                // the paging position moves on, the last change id is kept
                                mUpdateInfo = new FragmentConnectivityManager.UpdateInfo(
                                        updateInfo.getBeforeIdInt(), updateInfo.getBeforeUnixTime(), mUpdateInfo.getLastChangeId());

                                // One flag serves as both status and changed: false when the page
                                // added no new ids.
                                mDocumentsLoadedHandler.handleDocumentsUpdated(documents, newDocumentsFlag, newDocumentsFlag);
                            }
                        }

                        @Override
                        public void handleEmptyList(@Nonnull Types.GroupedDocuments value,
                                                    @Nullable Types.ShortDocumentItem shortData) {
                            // An empty page reports success and a change without touching the
                            // documents.
                            if (mDocumentsLoadedHandler != null && documents == mDocuments) {
                                mDocumentsLoadedHandler.handleDocumentsUpdated(documents, true, true);
                            }
                        }

                        @Override
                        public void handleError(@Nonnull final String errorMessage) {
                            // Here tryAgain is only passed on to the handler as status; this path
                            // never starts another request.
                            final IListenerBoolean tryAgainHandler = new IListenerBoolean() {
                                @Override
                                public void handle(boolean tryAgain) {
                                    if (mDocumentsLoadedHandler != null && documents == mDocuments) {
                                        mDocumentsLoadedHandler.handleDocumentsUpdated(documents, tryAgain, false);
                                    }
                                }
                            };

                            // The dialog appears only when nothing is shown; otherwise the error
                            // is reported at once as a declined retry.
                            if (mDocuments == null || mDocuments.isEmpty()) {
                                mErrorManager.showErrorDialog(errorMessage, tryAgainHandler);
                            }
                            else {
                                tryAgainHandler.handle(false);
                            }
                        }

                        @Override
                        public void handleUnsubscribedFromBl() {
                            // Clearing the field is what allows the next load; until this callback
                            // or stop, later load calls are ignored.
                            mDocumentsReceiver = null;
                        }
                    }, param);

            // The receiver is assigned before loadData, so a callback that clears the field is not
            // overwritten afterwards.
            mDocumentsReceiver.loadData();
        }

        //region IPageConnectivityManager

        /**
         * re-loads all current documents
         */
        public void reloadDocuments(boolean fromInternetOnly) {
            // Builds a new Documents from the response, merged with the current one, and replaces
            // mDocuments and the whole cursor.
            if (pageId.equals(NO_PAGE_ID) || mIncrementalId == NO_UNIQUE_ID)
                throw new IllegalStateException(PAGE_ID_ERROR);

            if (mDocumentsReceiver != null) {
                return;
            }

            int pageIncrimentalId = mPageManager.getPageIncrementalId(mIncrementalId);
            final DocumentsReceiver.SourceParam param = new DocumentsReceiver.SourceParam(
                    pageId, pageIncrimentalId, mUpdateInfo.requestInfoUp(), false, fromInternetOnly);

            mDocumentsReceiver = new DocumentsReceiver(mPageConnectivity,
                    new DocumentsReceiver.IDocumentsReceiverHandler() {
                        @Override
                        public void handleData(@Nonnull Types.GroupedDocuments value,
                                               @Nullable Types.ShortDocumentItem shortData,
                                               @Nonnull FragmentConnectivityManager.UpdateInfo updateInfo, int statPage) {
                            mStatPage = statPage;
                            // Header data is handled before the documents and from the same
                            // response.
                            handleHeaderData(value, shortData);
                            mShortDocumentData = new ShortDocumentData(shortData);
                            // The default node title comes from resources and is used only when
                            // the response has no nodes.
                            final Documents newDocuments = new Documents(mDocuments, value,
                                    mSettingsHolder.getSettings(),
                                    mActivity.getResources().getString(R.string.kom_documents_defaultNodeTitle));
                            // changed is false on the first load, when there were no previous
                            // documents, and otherwise true only if the merged result differs by
                            // Documents.equals.
                            final boolean changed = mDocuments != null && !mDocuments.equals(newDocuments);
                            mDocuments = newDocuments;

                            mUpdateInfo = updateInfo;

                            if (mDocumentsLoadedHandler != null) {
                                mDocumentsLoadedHandler.handleDocumentsUpdated(mDocuments, true, changed);
                            }

                            if (mShortDocumentItemLoadedHandler != null) {
                                mShortDocumentItemLoadedHandler.handle(mShortDocumentData);
                            }

                            if (mParentNodeLoadedHandler != null) {
                                // The parent node may be null, and the handler receives it as is.
                                mParentNodeLoadedHandler.handle(mDocuments.mParentNode);
                            }
                        }

                        @Override
                        public void handleEmptyList(@Nonnull Types.GroupedDocuments value,
                                                    @Nonnull Types.ShortDocumentItem shortData) {
                            // Performing change of the view from Loading to No Publications
                            if (mDocumentsLoadedHandler != null) {
                                // Existing documents are kept as they are, not cleared; an empty
                                // Documents is created only when there is none and a handler is
                                // set.
                                if (mDocuments == null) {
                                    mDocuments = new Documents();
                                }
                                mDocumentsLoadedHandler.handleDocumentsUpdated(mDocuments, true, true);
                            }
                            handleHeaderData(value, shortData);
                        }

                        @Override
                        public void handleError(@Nonnull final String errorMessage) {
                            final IListenerBoolean tryAgainHandler = new IListenerBoolean() {
                                @Override
                                public void handle(boolean tryAgain) {
                                    // A retry calls reloadDocuments again with the same flag. On a
                                    // decline with no documents, the finish handler takes
                                    // precedence; otherwise the loaded handler gets failure status
                                    // and a change.
                                    if (tryAgain) {
                                        reloadDocuments(fromInternetOnly);
                                    } else if (mDocuments == null && mDocumentsFinishHandler != null ) {
                                        mDocumentsFinishHandler.handleFinishFragment();
                                    } else if (mDocumentsLoadedHandler != null) {
                                        if (mDocuments == null) {
                                            mDocuments = new Documents();
                                        }
                                        mDocumentsLoadedHandler.handleDocumentsUpdated(mDocuments, false, true);
                                    }
                                }
                            };

                            // The user is asked only when nothing is displayed; with documents on
                            // screen the error counts as a declined retry.
                            if (mDocuments == null || mDocuments.isEmpty()) {
                                mErrorManager.showErrorDialog(errorMessage, tryAgainHandler);
                            } else {
                                tryAgainHandler.handle(false);
                            }
                        }

                        @Override
                        public void handleUnsubscribedFromBl() {
                            mDocumentsReceiver = null;
                        }
                    }, param);

            mDocumentsReceiver.loadData();
        }

        @Override
        public void start() {
            // start always reloads with fromInternetOnly false.
            reloadDocuments(false);
        }

        @Override
        public void stop() {
            // Stops the in-flight request and frees the slot so a later start can ask again;
            // documents and cursor are kept.
            if (mDocumentsReceiver != null) {
                mDocumentsReceiver.stopLoading();
                mDocumentsReceiver = null;
            }
        }

        @Override
        public void reset() {
            // Clearing empties the object a handler or a pending loadMoreDocuments may still hold;
            // the pending callbacks then see mDocuments differ and drop their page. Header data,
            // short data and mStatPage are not reset.
            if (mDocuments != null) {
                mDocuments.clear();
                mDocuments = null;
            }
            mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();
        }
        //endregion

        //region setters of handlers
        public void setOnDocumentsLoaded(@Nullable IDocumentsLoadedHandler handler) {
            mDocumentsLoadedHandler = handler;
            // Setting a handler replays cached documents at once as success with a change, so a
            // view attached late still shows the data.
            if (mDocuments != null && handler != null) {
                handler.handleDocumentsUpdated(mDocuments, true, true);
            }
        }

        public void setOnDocumentsFinishHandler(@Nullable IDocumentsFinishHandler handler) {;
            // No replay: this handler is only used from the reload error path.
            mDocumentsFinishHandler= handler;
        }

        public void setOnHeaderDataLoaded(@Nullable IHeaderDataLoadedHandler handler) {
            mHeaderDataLoadedHandler = handler;

            if (mHeaderData != null && handler != null) {
                handler.handleHeaderDataUpdated(mHeaderData);
            }
        }

        public void setOnShortDocumentItemLoaded(@Nullable IShortDocumentItemLoadedHandler handler) {
            mShortDocumentItemLoadedHandler = handler;

            // Replays the cached short data, if any, right away.
            if (mShortDocumentData != null && handler != null) {
                handler.handle(mShortDocumentData);
            }
        }

        public void setOnParentNodeLoadedHandler(@Nullable IParentNodeLoadedHandler handler) {
            mParentNodeLoadedHandler=handler;
            // Replays the parent node, which may be null, whenever documents exist.
            if(handler != null && mDocuments != null ){
                handler.handle(mDocuments.mParentNode);
            }
        }

        public void removeOnShortDocumentItemLoaded() {
            mShortDocumentItemLoadedHandler = null;
        }

        //endregion

        @SuppressWarnings("unchecked")
        public void restoreState(@Nullable Bundle storedState) {
            // Documents are rebuilt only when both lists are present, and the parent node is
            // optional. Update info and header data overwrite the current values only if stored.
            // Short data is overwritten even when the bundle holds none, and mStatPage becomes 0
            // when absent.
            if (storedState != null) {
                ArrayList<DocumentsItem> documents = storedState.getParcelableArrayList(BF_DOCUMENTS);
                NodeType parentNode=null;
                if(storedState.containsKey(BF_PARENTNODE)) {
                    parentNode = storedState.getParcelable(BF_PARENTNODE);
                }
                ArrayList<RubricatorItem> categories = storedState.getParcelableArrayList(BF_CATEGORIES);
                mShortDocumentData = (ShortDocumentData) storedState.getSerializable(BF_ONE_SHORTDOCUMENTDATA);

                if (documents != null && categories != null) {
                    mDocuments = new Documents(documents, categories, parentNode);
                }

                FragmentConnectivityManager.UpdateInfo updateInfo = storedState.getParcelable(BF_UPDATE_INFO);
                if (updateInfo != null) {
                    mUpdateInfo = updateInfo;
                }
                DocumentsHeaderController.HeaderData headerData = storedState.getParcelable(BF_HEADER_DATA);
                if (headerData != null) {
                    mHeaderData = headerData;
                }
                mStatPage = storedState.getInt(BF_STAT_PAGE);
            }
        }

        //region private part

        /** header data should be updated even if nothing else was changed */
        private void handleHeaderData(@Nonnull Types.GroupedDocuments value, @Nullable Types.ShortDocumentItem shortData) {
            // The header is stored and published only when a header handler is set, shortData is
            // non-null, the data differs and the payment status is not NONE. Without a handler
            // mHeaderData stays old, so setOnHeaderDataLoaded later replays the previous value.
            final DocumentsHeaderController.HeaderData newHeaderData =
                    new DocumentsHeaderController.HeaderData(value, shortData);
            if (mHeaderDataLoadedHandler != null && shortData != null) {
                if (mHeaderData == null || !mHeaderData.equals(newHeaderData)) {
                    if (newHeaderData.issuePaymentStatus != IssueItem.PaymentStatusType.NONE) {
                        mHeaderData = newHeaderData;
                        mHeaderDataLoadedHandler.handleHeaderDataUpdated(mHeaderData);
                    }
                }
            }
        }

        //endregion
    }

    //region string resources
    @Nonnull
    private final static String BF_DOCUMENTS = "documents"; // ListOf DocumentsItem
    @Nonnull
    private final static String BF_PARENTNODE = "parentNode"; // NodeType
    @Nonnull
    private final static String BF_CATEGORIES = "categories"; // ListOf RubricatorItem,
    // associated with documents
    @Nonnull
    private final static String BF_UPDATE_INFO = "updateInfo"; // UpdateInfo
    @Nonnull
    private final static String BF_HEADER_DATA = "BF_HEADER_DATA";
    @Nonnull
    private final static String BF_ONE_SHORTDOCUMENTDATA = "BF_ONE_SHORTDOCUMENTDATA";
    @Nonnull
    private final static String BF_STAT_PAGE = "BF_STAT_PAGE";
    /**
     * Message of the IllegalStateException thrown by both load methods when the page id or
     * incremental id is still a sentinel.
     */
    @Nonnull
    private static final String PAGE_ID_ERROR = "PageId and UniquePageId must be set before data request";
    //endregion
}
