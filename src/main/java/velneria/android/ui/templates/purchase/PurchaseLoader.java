/*
 * Runs a purchase request off the caller's thread. load stores the request data and queues this
 * Runnable on a shared executor. run passes that data to PurchaseReceiver unless close was called
 * first, and start clears that flag again.
 */
package velneria.android.ui.templates.purchase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public class PurchaseLoader implements Runnable
{
  /**
   * Static with a single thread, so runs from every loader execute one at a time in queue order.
   */
  private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

  @Nonnull private IPageConnectivity mConnectivity;
  @Nonnull private PurchaseManager.IPurchaseReceiverCallback mResponseListener;
  private int mIncrementalId;
  @Nonnull private PurchaseRequestData mRequestData;
  private boolean mIsClosed;

  public PurchaseLoader(@Nonnull IPageConnectivity connectivity,int incrementalId, @Nonnull PurchaseManager.IPurchaseReceiverCallback handler)
  {
    this.mConnectivity = connectivity;
    this.mIncrementalId = incrementalId;
    this.mResponseListener = handler;
    this.mIsClosed =false;
  }

  public void run()
  {
    // The flag is checked when the task runs, not when it is queued, so calling close after load
    // still skips a pending send.
    if (!mIsClosed)
      PurchaseReceiver.initPurchaseReceiver(mIncrementalId,mRequestData,mConnectivity,mResponseListener);
  }

  public void load(@Nonnull PurchaseRequestData requestData)
  {
    this.mRequestData = requestData;
    mExecutorService.execute(this);
  }

  public void close()
  {
    mIsClosed = true;
  }
  public void start()
  {
    mIsClosed = false;
  }
}
