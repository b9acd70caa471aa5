/*
 * Receives the purchase wait dialog's final result, either success or failure.
 */
package velneria.android.ui.templates.purchase;

public interface IPurchaseWaitCallback
{
  void sucess();
  void failure();
}
