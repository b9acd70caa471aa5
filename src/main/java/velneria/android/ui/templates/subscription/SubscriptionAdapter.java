/*
 * Shows a list of subscription offers as rows with a title and a price tinted in a given color,
 * and turns a tap on a row into a purchase request. Each row is built from a
 * SubscriptionAdapterItem that wraps a SubscriptionItem. On click, the adapter builds a
 * PurchaseRequestData from that item plus the publishing id given at construction, and hands it to
 * the ISubscriptionAdapter listener, which decides how the purchase is carried out.
 */
package velneria.android.ui.templates.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.purchase.PurchaseRequestData;

public class SubscriptionAdapter extends ArrayAdapter<SubscriptionAdapter.SubscriptionAdapterItem>
{
	@Nonnull
	private Context mContext;
	@Nonnull
	private LayoutInflater mInflater;
	private int mColor;
	/**
	 * Publishing id copied into every purchase request built on click.
	 */
	private int mPublishingId;
	@Nonnull
	private ISubscriptionAdapter mIISubscriptionAdapter;
	
	public SubscriptionAdapter(@Nonnull Context context,
							   int publishingId,
							   @Nonnull List<SubscriptionAdapterItem> data,
							   int color,
							   @Nonnull ISubscriptionAdapter iSubscriptionAdapter)
	{
		super(context, R.layout.kom_subscription_item_layout, data);
		mContext = context;
		mPublishingId = publishingId;
		mColor = color;
		mIISubscriptionAdapter = iSubscriptionAdapter;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final SubscriptionAdapterItem item = getItem(position);
		
		final View view;
		// A recycled row already carries the SubscriptionHolder set as its tag in the inflate
		// branch, so findViewById runs only once per row view.
		if (convertView != null) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.kom_subscription_item_layout, parent, false);
			view.setTag(new SubscriptionHolder(view));
		}
		
		final SubscriptionHolder holder = (SubscriptionHolder)view.getTag();
		// title
		holder.title.setText(item.subscriptionItem.name);
		// price
		holder.price.setText(item.subscriptionItem.price);
		holder.price.setTextColor(mColor);
		// clicklistener
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mIISubscriptionAdapter.purchaseIssue(new PurchaseRequestData(
					item.subscriptionItem.purchaseId,
					0,
					mPublishingId,
					item.subscriptionItem.duration));
			}
		});
		return view;
	}
	
	public static final class SubscriptionAdapterItem
	{
		@Nonnull public SubscriptionItem subscriptionItem;
		
		public SubscriptionAdapterItem (@Nonnull SubscriptionItem item)
		{
			subscriptionItem = item;
		}
		
		/**
		 * Wraps each item in input order, so size and order match the input; an empty input gives
		 * an empty list.
		 */
		@Nonnull
		public static List<SubscriptionAdapterItem> createList(@Nonnull List<SubscriptionItem> data)
		{
			List<SubscriptionAdapterItem> items = new ArrayList<SubscriptionAdapterItem>(data.size());
			for (SubscriptionItem item : data) {
				items.add(create(item));
			}
			return items;
		}
		
		@Nonnull
		private static SubscriptionAdapterItem create(@Nonnull SubscriptionItem item)
		{
			return new SubscriptionAdapterItem(item);
		}
	}
	
	public static final class SubscriptionHolder
	{
		@Nonnull public TextView title;
		@Nonnull public TextView price;
		
		public SubscriptionHolder(@Nonnull View view)
		{
			title = (TextView)view.findViewById(R.id.kom_subscriptions_item_title_text);
			price = (TextView)view.findViewById(R.id.kom_subscriptions_item_price_text);
		}
	}
	
	/**
	 * Receives the request built on a row click; the dialog fragment implements it to start the
	 * purchase flow.
	 */
	public interface ISubscriptionAdapter
	{
		void purchaseIssue(@Nonnull PurchaseRequestData subscriptionItem);
	}
}
