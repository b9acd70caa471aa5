package velneria.android.ui.viewcontrollers.settings;

/**
 * Event of restoring purchases
 */
public class RestorePurchasesBusEvent {
}
