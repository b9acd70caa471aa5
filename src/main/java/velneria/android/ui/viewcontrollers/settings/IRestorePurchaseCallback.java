/*
 * Reports whether a restore-purchases attempt ended in success or failure.
 */
package velneria.android.ui.viewcontrollers.settings;

public interface IRestorePurchaseCallback {

    void success();

    void failure();

}
