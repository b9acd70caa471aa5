/*
 * Loads the subscription offers for one publishing through the connectivity layer and reports the
 * outcome to an ISubscriptionHandler. loadDataFromBl sends the request for the stored publishing
 * id, and isDataLoaded decides whether a response counts as usable. Depending on the outcome,
 * handleData passes the offers as SubscriptionItem objects to onSubscriptionsLoaded, handleError
 * passes a description to onError, or handleUnsubscribed calls onUnsubscribed.
 */
package velneria.android.ui.templates.subscription;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

public class SubscriptionsReceiver extends CleverReceiver<Types.ModelSubscriptions>
{
	@Nonnull private final ISubscriptionHandler mHandler;
	private final int publishingId;

	public SubscriptionsReceiver(@Nonnull IPageConnectivity pageConnectionLayer,
								 int publishingId,
								 @Nonnull ISubscriptionHandler handler)
	{
		super(pageConnectionLayer, true);
		this.publishingId = publishingId;
		mHandler = handler;
	}

	@Override
	@Nullable
	protected Connectivity.ConnectivityListenerType getListenerType()
	{
		return Connectivity.ConnectivityListenerType.ListenerForModelSubscriptions;
	}

	@Override
	protected void loadDataFromBl(@Nonnull Connectivity bl, boolean fromCache) throws IOException
	{
		// fromCache is not used here; the same request is sent either way.
		bl.sendRequestGetSubscriptionsForPublishing(publishingId);
	}

	@Override
	protected void handleData(@Nonnull Types.ModelSubscriptions data)
	{
		// Converts the received list with SubscriptionItem.createList, which turns a null list
		// into an empty one.
		final List<SubscriptionItem> subscriptions = SubscriptionItem.createList(data.getSubscriptions().getSubscriptionsList());
		mHandler.onSubscriptionsLoaded(subscriptions);
	}

	@Override
	protected void handleError(@Nullable Types.ModelSubscriptions data)
	{
		// Passes the literal text NULL when there is no response object, so the handler still gets
		// a description.
		mHandler.onError((data == null) ? "NULL" : data.getResponseHeader().getErrorDescription());
	}

	@Override
	protected boolean isDataLoaded(@Nonnull Types.ModelSubscriptions data)
	{
		// A response counts as loaded only if its header shows no error and the subscriptions part
		// is both present and non-null.
		final boolean noErrorHeader = ResponseHeaderHelper.noErrorHeader(data.getResponseHeader());
		final boolean hasData = data.hasSubscriptions();
		final boolean dataNotNull = data.getSubscriptions() != null;
		return noErrorHeader && hasData && dataNotNull;
	}
	
	@Override
	protected void handleUnsubscribed()
	{
		mHandler.onUnsubscribed();
	}
	
	public interface ISubscriptionHandler
	{
		void onUnsubscribed();
		void onSubscriptionsLoaded(@Nonnull List<SubscriptionItem> subscriptions);
		void onError(@Nonnull String description);
	}
}
