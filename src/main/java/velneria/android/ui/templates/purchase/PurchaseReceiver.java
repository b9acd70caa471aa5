/*
 * Sends one buy request through the CleverReceiver base class and routes the outcome to a
 * PurchaseManager callback. initPurchaseReceiver builds a new receiver for each request and starts
 * it, and execute calls the base loadData with the incremental id. The overridden hooks supply the
 * listener type and issue the sendBuy call. On success they turn the returned Types.ModelBuy into
 * a PurchaseItem; on error they make a failure call.
 */
package velneria.android.ui.templates.purchase;

import android.util.Log;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import timber.log.Timber;

public class PurchaseReceiver extends CleverReceiver<Types.ModelBuy>
{
  public static void initPurchaseReceiver(int incrementanlID,@Nonnull PurchaseRequestData date,@Nonnull IPageConnectivity pageConnectivity,@Nonnull PurchaseManager.IPurchaseReceiverCallback handler)
  {
    Log.d("PurchaseReceiver 30", "date.purchaseID: "+ date.purchaseID);
    PurchaseReceiver receiver = new PurchaseReceiver(incrementanlID,date,pageConnectivity,handler);
    receiver.execute();
  }


  @Nonnull private PurchaseRequestData mData;
  @Nonnull private PurchaseManager.IPurchaseReceiverCallback mResponseCallback;
  private int mIncrementalId;

  public PurchaseReceiver(int incrementanlID,@Nonnull PurchaseRequestData date,@Nonnull IPageConnectivity pageConnectivity,@Nonnull PurchaseManager.IPurchaseReceiverCallback handler)
  {
    super(pageConnectivity,true, 1);
    mIncrementalId = incrementanlID;
    mData = date;
    mResponseCallback = handler;
  }

  public void execute()
  {
    super.loadData(mIncrementalId);
  }

  @Override @Nonnull protected Connectivity.ConnectivityListenerType getListenerType()
  {
    return Connectivity.ConnectivityListenerType.ListenerForModelBuy;
  }

  @Override protected void loadDataFromBl(@Nonnull Connectivity bl,boolean fromCache)
      throws IOException
  {
    // The purchase ID is sent lowercased; issue, publishing and duration go through unchanged.
    bl.sendBuy(mData.purchaseID.toLowerCase(), mData.issueID, mData.publishingID,  mData.duration);
  }

  @Override protected void handleData(@Nonnull Types.ModelBuy data)
  {
    // Any delivered model counts as success here, since isDataLoaded always returns true, even
    // when its header carries an error code; the dialog inspects errorCode afterwards.
    mResponseCallback.success(PurchaseItem.create(data));
  }


  @Override protected void handleError(@Nullable Types.ModelBuy item)
  {
    Timber.d("PurchaseReceiver.sendRequestDownloadIssue() - NOT LOADED");
    mResponseCallback.failure();
  }

  /**
   * Unsubscribe events are ignored, so neither success nor failure is reported for them.
   */
  @Override protected void handleUnsubscribed()
  {
    return;
  }

  @Override protected boolean isDataLoaded(@Nonnull Types.ModelBuy data)
  {
    return true;
  }
}
