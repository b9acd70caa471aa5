package velneria.android.ui.templates.subscription;

/** Callback interface */
public interface ISubscriptionCallback
{
	/** Called on purchase success. */
	void success();
	/** Called on purchase failure. */
	void failure();
}
