/*
 * A thin facade over one PurchaseLoader. The constructor builds the loader from the id,
 * connectivity and callback, and start, load and close pass straight through to it, so results
 * reach the callback given here.
 */
package velneria.android.ui.templates.purchase;

import android.util.Log;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageConnectivity;

//Класс управляет процессом покупки/авторизации пользователя в фоновов режиме
public class PurchaseManager
{
  public interface IPurchaseReceiverCallback
  {
    void success(@Nonnull PurchaseItem item);
    void failure();
  }




  @Nonnull private PurchaseLoader mPurchaseLoader;

  public PurchaseManager(int incrementalId,@Nonnull IPageConnectivity connectivity, @Nonnull IPurchaseReceiverCallback handler)
  {
    mPurchaseLoader = new PurchaseLoader(connectivity,incrementalId,handler);
  }

  //включить отправку запросов
  public void start()
  {
    mPurchaseLoader.start();
  }

  //запустить загрузку
  public void load(@Nonnull PurchaseRequestData date)
  {
    Log.d("PurchaseManager 30", "date.purchaseID: "+ date.purchaseID);
    mPurchaseLoader.load(date);
  }

  //прервать последующие загрузки
  public void close()
  {
    // Only sets the loader's flag; a request already passed to PurchaseReceiver still reports to
    // the callback.
    mPurchaseLoader.close();
  }


}
