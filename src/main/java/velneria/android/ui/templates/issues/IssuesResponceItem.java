/*
 * Parcelable holder for one issues update: issue items, subscription items, the subscription image
 * URL and local path, and whether the data came from cache. create builds it from a
 * Types.IssuesAndSubscriptions result, and writeToParcel and CREATOR must keep the same field
 * order to round-trip it.
 */
package velneria.android.ui.templates.issues;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.templates.subscription.SubscriptionItem;

public class IssuesResponceItem implements Parcelable {

	@Nullable
	public List<IssueItem> issueItems;

	@Nullable
	public List<SubscriptionItem> subscriptionItems;

	@Nullable
	public String subscriptionUrlImage;

	@Nullable
	public String subscriptionPathImage;

	/**
	 * Stored in the parcel as 1 or 0; on reading, any value other than 1 becomes false.
	 */
	public boolean fromCache;

	/**
	 * Empty mutable lists and no images, flagged as cached.
	 */
	public IssuesResponceItem() {
		this(
				new ArrayList<IssueItem>(),
				new ArrayList<SubscriptionItem>(),
				null, null ,true);
	}

	public IssuesResponceItem(@Nullable List<IssueItem> issueItems_, @Nullable List<SubscriptionItem> subscriptionItems_,
							  @Nullable String subscriptionImage_, @Nullable String subscriptionPathImage_, boolean fromCache_) {
		issueItems = issueItems_;
		subscriptionItems = subscriptionItems_;
		subscriptionUrlImage = subscriptionImage_;
		subscriptionPathImage = subscriptionPathImage_;
		fromCache = fromCache_;
	}

	/**
	 * Only the image URL is taken from the source; the local image path is left null.
	 */
	@Nonnull
	public static IssuesResponceItem create(Types.IssuesAndSubscriptions issues, boolean fromCache_) {
		List<IssueItem> issueItems_ = IssueItem.createList(issues.getIssuesList());
		List<SubscriptionItem> subscriptionItems_ = SubscriptionItem.createList(issues.getSubscriptionsList());
		String imageUrl = issues.getSubscriptionImage();
		return new IssuesResponceItem(issueItems_, subscriptionItems_, imageUrl, null, fromCache_);
	}

	/**
	 * True only when at least one issue is present; subscription items do not count.
	 */
	public boolean isDataCorrected() {
		return issueItems.size() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Write order is issues, subscriptions, URL, path, flag; createFromParcel reads in exactly
		// this order, so changing one side requires changing the other. A null list is written as
		// a null array and comes back as null.
		parcel.writeParcelableArray(
				issueItems != null ? issueItems.toArray(new IssueItem[issueItems.size()]) : null, flags);
		parcel.writeParcelableArray(
				subscriptionItems != null ? subscriptionItems.toArray(new SubscriptionItem[subscriptionItems.size()]) : null, flags);

		parcel.writeString(subscriptionUrlImage);
		parcel.writeString(subscriptionPathImage);

		parcel.writeInt(fromCache ? 1 : 0);
	}

	public static final Parcelable.Creator<IssuesResponceItem> CREATOR = new Parcelable.Creator<IssuesResponceItem>() {
		public IssuesResponceItem createFromParcel(Parcel parcel) {

			List<IssueItem> issueItems_ = null;
			List<SubscriptionItem> subscriptionItems_ = null;
			String subscriptionImage_ = null;
			String subscriptionPathImage_ = null;
			boolean fromCache_ = true;

			Parcelable[] issueParcelables = parcel.readParcelableArray(IssueItem.class.getClassLoader());
			Parcelable[] subscriptionParcelables = parcel.readParcelableArray(SubscriptionItem.class.getClassLoader());
			// readParcelableArray returns Parcelable[], so a plain cast to IssueItem[] would fail;
			// Arrays.copyOf with the target array class makes a correctly typed copy.
			IssueItem[] issueItemsArray = issueParcelables != null
					? Arrays.copyOf(issueParcelables, issueParcelables.length, IssueItem[].class) : null;
			SubscriptionItem[] subscriptionItemArrays = subscriptionParcelables != null
					? Arrays.copyOf(subscriptionParcelables, subscriptionParcelables.length, SubscriptionItem[].class) : null;
			if (issueItemsArray != null) {
				// Arrays.asList gives a fixed-size list backed by the array, so add or remove on a
				// parceled instance throws UnsupportedOperationException, unlike the ArrayList
				// from the default constructor.
				issueItems_ = Arrays.asList(issueItemsArray);
			}
			if (subscriptionItemArrays != null) {
				subscriptionItems_ = Arrays.asList(subscriptionItemArrays);
			}

			subscriptionImage_ = parcel.readString();
			subscriptionPathImage_ = parcel.readString();

			fromCache_ = parcel.readInt() == 1;
			return new IssuesResponceItem(issueItems_, subscriptionItems_, subscriptionImage_, subscriptionPathImage_ ,fromCache_);
		}

		public IssuesResponceItem[] newArray(int paramInt) {
			return new IssuesResponceItem[paramInt];
		}
	};

}
