/*
 * Holds one subscription offer as plain fields copied from a Types.Subscription and lets it travel
 * in Android bundles as a Parcelable. createList and create convert objects from the network layer
 * and accept null input. writeToParcel and CREATOR write and read the fields in one fixed order:
 * the id first, then six strings.
 */
package velneria.android.ui.templates.subscription;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class SubscriptionItem implements Parcelable
{
	public static final Parcelable.Creator<SubscriptionItem> CREATOR	= new Parcelable.Creator<SubscriptionItem>()
	{
		@Override
		public SubscriptionItem createFromParcel(Parcel in)
		{
			// Same order as writeToParcel: id, purchaseId, name, description, image, duration,
			// price; a change must be made on both sides.
			final int id = in.readInt();
			final String purchaseId = in.readString();
			final String name = in.readString();
			final String description = in.readString();
			final String image = in.readString();
			final String duration = in.readString();
			final String price = in.readString();
			return new SubscriptionItem(id,
										purchaseId,
										name,
										description,
										image,
										duration,
										price);
		}
		
		@Override
		public SubscriptionItem[] newArray(int size)
		{
			return new SubscriptionItem[size];
		}
	};
	
	public final int id;
	@Nullable public final String purchaseId;
	@Nullable public final String name;
	@Nullable public final String description;
	@Nullable public final String image;
	@Nullable public final String duration;
	@Nullable public final String price;
	
	public SubscriptionItem(int newId,
							@Nullable String newPurchaseId,
							@Nullable String newName,
							@Nullable String newDescription,
							@Nullable String newImage,
							@Nullable String newDuration,
							@Nullable String newPrice)
	{
		id = newId;
		purchaseId = newPurchaseId;
		name = newName;
		description = newDescription;
		image = newImage;
		duration = newDuration;
		price = newPrice;
	}
	
	@Nonnull
	public static List<SubscriptionItem> createList(@Nullable List<Types.Subscription> data)
	{
		// A null list gives an empty result; otherwise the capacity matches the input size.
		final List<SubscriptionItem> items = new ArrayList<SubscriptionItem>(data == null ? 0 : data.size());
		if (data != null) {
			for(Types.Subscription item : data) {
				items.add(create(item));
			}
		}
		return items;
	}
	
	@Nonnull
	public static SubscriptionItem create(@Nullable Types.Subscription item)
	{
		// A null entry becomes an item with id 0 and every string null, so a list with nulls keeps
		// its length; for example, three inputs with one null give three items.
		return new SubscriptionItem(
			(item == null) ? 0 : item.getId(),
			(item == null) ? null : item.getPurchaseId(),
			(item == null) ? null : item.getName(),
			(item == null) ? null : item.getDescription(),
			(item == null) ? null : item.getImage(),
			(item == null) ? null : item.getDuration(),
			(item == null) ? null : item.getPrice());
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int i)
	{
		dest.writeInt(id);
		dest.writeString(purchaseId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(image);
		dest.writeString(duration);
		dest.writeString(price);
	}
}
