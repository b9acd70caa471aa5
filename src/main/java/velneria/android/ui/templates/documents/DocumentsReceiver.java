/*
 * Requests a page of materials through the connectivity layer and hands the outcome to an
 * IDocumentsReceiverHandler. SourceParam fixes the page, the view ID, the paging position and
 * whether the cache may be used. loadData passes the view ID to the base class, which calls
 * loadDataFromBl for the cache, the internet or both. isDataLoaded tests a response for content,
 * handleData forwards documents, and handleError separates empty but valid responses from real
 * failures. mUpdateInfo is shared state: handleData refreshes its change ID, and each later
 * request sends that new value.
 */
package velneria.android.ui.templates.documents;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;

import timber.log.Timber;

public class DocumentsReceiver extends CleverReceiver<Types.ModelMaterials> {

  public DocumentsReceiver(@Nonnull IPageConnectivity pageConnectivity,
                           @Nonnull IDocumentsReceiverHandler handler,
                           @Nonnull SourceParam sourceParam) {
    // 2 forces loading from internet, 0 tries the cache first
    super(pageConnectivity,
          sourceParam.dontWaitAnswerFromInternet,
          sourceParam.fromInternetOnly
              ? INTERNET_REQUEST_ONLY
              : BOTH_REQUESTS);

    // pageId and the view ID stay fixed for this receiver's lifetime, while mUpdateInfo is
    // replaced after each accepted response.
    mPageId = sourceParam.pageId;
    mIncrementalId = sourceParam.incrementalId;
    mUpdateInfo = sourceParam.updateInfo;
    mHandler = handler;
  }

  /**
   * Request data loading from connectivity layer.
   * loadData() will call {@link #loadDataFromBl(Connectivity, boolean)} for actual
   *  load data from cache (if it was allowed) and from internet.
   */
  public void loadData() {
    // The same view ID comes back in each response's request header, and handleData uses it to
    // drop responses meant for another request.
    super.loadData(mIncrementalId);
  }

  @Override
  protected void loadDataFromBl(@Nonnull Connectivity dataConnectivity,
                                boolean fromCache) throws IOException {
    Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");
    // fromCache is forwarded unchanged, so one method builds both the cache request and the
    // network request from the same paging position and change ID.
    dataConnectivity.sendRequestGetMaterialsWithNode(mPageId,
        (int)mUpdateInfo.getBeforeUnixTime(),
        mUpdateInfo.getBeforeIdInt(),
        mIncrementalId,
        mUpdateInfo.getLastChangeId(),
        fromCache);
  }

  @Nonnull
  @Override
  protected Connectivity.ConnectivityListenerType getListenerType() {
    return Connectivity.ConnectivityListenerType.ListenerForModelMaterials;
  }


  @Override
  public boolean isDataLoaded(@Nonnull Types.ModelMaterials response) {
    // An error-free response with no documents or zero short documents counts as not loaded.
    return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader())
        && response.getDocuments() != null
        && response.getDocuments().getShortDocumentsCount() > 0;
  }

  @Override
  protected void handleData(@Nonnull Types.ModelMaterials data) {
    int incrementalId = data.getRequestHeader().getViewID();
    // A response whose view ID differs from this receiver's is ignored, so a reply to an older
    // request never reaches the handler.
    if ( incrementalId != mIncrementalId )
      return;

    Types.GroupedDocuments docs = data.getDocuments();
    int statPageId = docs.getTechnik().getServerInfo().getStatPage();
    // Takes the final short document as the paging boundary, which needs at least one document,
    // the condition isDataLoaded checks.
    Types.ShortDocumentItem lastDocument = docs.getShortDocuments(docs.getShortDocumentsCount() - 1);
    int lastDocId = lastDocument.getId();
    long lastDocTimestamp = lastDocument.getPubDateUnixTime();

    // lastChangeId is one lastChangeId for all documents (not for each document)
    String lastChangeId = docs.getTechnik().getServerInfo().getLastChangeId();

    // The handler receives the next page boundary. For example, a last document with ID 500 and
    // publication time 1000 gives UpdateInfo(500, 1000, lastChangeId).
    FragmentConnectivityManager.UpdateInfo newUpdateInfo =
        new FragmentConnectivityManager.UpdateInfo(lastDocId, lastDocTimestamp, lastChangeId);
    // Keeps this receiver's own before-ID and before-time but adopts the new change ID, so a
    // repeated request asks for the same page.
    mUpdateInfo =
        new FragmentConnectivityManager.UpdateInfo(mUpdateInfo.getBeforeIdString(),
            mUpdateInfo.getBeforeIdInt(),
            mUpdateInfo.getBeforeUnixTime(),
            lastChangeId);


    mHandler.handleData(docs, lastDocument, newUpdateInfo, statPageId);
  }

  @Override
  protected void handleError(@Nullable Types.ModelMaterials data) {
    // A response with an error-free header that still failed isDataLoaded is treated as an empty
    // list rather than an error.
    boolean noErrorInfo = data != null && ResponseHeaderHelper.noErrorHeader(data.getResponseHeader());
    if (noErrorInfo) {
      Types.GroupedDocuments groupedDocs = data.getDocuments();
      int docsCount = groupedDocs.getShortDocumentsCount();
      // lastDocument is null when the list has no short documents, which is why the handler
      // parameter is nullable.
      Types.ShortDocumentItem lastDocument = (docsCount > 0) ? groupedDocs.getShortDocuments(docsCount - 1) : null;
      mHandler.handleEmptyList(groupedDocs, lastDocument);
    } else {
      // Each branch assigns a non-null message, so the handler always receives text, even when the
      // header or its description is missing.
      String errorMessage;
      if (data == null) {
        errorMessage = "Response was null";
      } else {
        Types.ResponseHeader header = data.getResponseHeader();
        if (header == null) {
          errorMessage = "ResponseHeader was null";
        } else {
          errorMessage = header.getErrorDescription();
          if (errorMessage == null) {
            errorMessage = "Error description was null";
          }
        }
      }
      mHandler.handleError(errorMessage);
    }
  }

  @Override
  protected void handleUnsubscribed() {
    mHandler.handleUnsubscribedFromBl();
  }

  private final @Nonnull String mPageId;
  private final int mIncrementalId;
  private @Nonnull FragmentConnectivityManager.UpdateInfo mUpdateInfo;
  private final @Nonnull IDocumentsReceiverHandler mHandler;


  /**
   * Each response outcome is routed to exactly one of these callbacks.
   */
  public interface IDocumentsReceiverHandler {
    void handleData(@Nonnull Types.GroupedDocuments groupedDocs,
                    @Nonnull Types.ShortDocumentItem lastDocument,
                    @Nonnull FragmentConnectivityManager.UpdateInfo newUpdateInfo,
                    int statPageId);
    void handleEmptyList(@Nonnull Types.GroupedDocuments data,
                         @Nullable Types.ShortDocumentItem lastDocument);
    void handleError(@Nonnull String errorMessage);
    void handleUnsubscribedFromBl();
  }

  /**
   * dontWaitAnswerFromInternet and fromInternetOnly are read only by the constructor to configure
   * the base class.
   */
  public static final class SourceParam {
    public SourceParam(@Nonnull String pageId,
                       int incrementalId,
                       @Nonnull FragmentConnectivityManager.UpdateInfo updateInfo,
                       boolean dontWaitAnswerFromInternet,
                       boolean fromInternetOnly) {
      this.pageId = pageId;
      this.incrementalId = incrementalId;
      this.updateInfo = updateInfo;
      this.dontWaitAnswerFromInternet = dontWaitAnswerFromInternet;
      this.fromInternetOnly = fromInternetOnly;
    }

    public final @Nonnull String pageId;
    public final int incrementalId;
    public final @Nonnull FragmentConnectivityManager.UpdateInfo updateInfo;
    public final boolean dontWaitAnswerFromInternet;
    public final boolean fromInternetOnly;
  }
}
