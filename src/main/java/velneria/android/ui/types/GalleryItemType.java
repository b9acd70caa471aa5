/*
 * Immutable gallery entry built from a Types.GalleryItem and made Parcelable. create copies the
 * scalar fields and turns the photo list into PhotoType objects through PhotoType.createList. In
 * the parcel the scalars come first in declaration order, with the boolean as an int, followed by
 * the photos as a Parcelable array. CREATOR reads the same sequence and rebuilds the photos as a
 * list.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class GalleryItemType implements Parcelable {
	
	public final int id;
	public final boolean hidden;
	@Nullable
	public final String title;
	@Nullable
	public final String subtitle;
	public final long pubDateUnixTime;
	@Nullable
	public final String thumbnailList;
	@Nullable
	public final String thumbnailDocument;
	@Nullable
	public final String owner;
	@Nullable
	public final String sharingUrl;
	@Nullable
	public final List<PhotoType> photos;
	
	/**
	 * Stores values as given, including the photos list reference.
	 */
	public GalleryItemType(int id, boolean hidden, String title, String subtitle, long pubDateUnixTime, String thumbnailList, String thumbnailDocument, String owner, String sharingUrl, List<PhotoType> photos) {
		this.id = id;
		this.hidden = hidden;
		this.title = title;
		this.subtitle = subtitle;
		this.pubDateUnixTime = pubDateUnixTime;
		this.thumbnailList = thumbnailList;
		this.thumbnailDocument = thumbnailDocument;
		this.owner = owner;
		this.sharingUrl = sharingUrl;
		this.photos = photos;
	}

	@Nonnull
	public final static GalleryItemType create(@Nonnull Types.GalleryItem galleryItem) {
		final int id = galleryItem.getId();
		final boolean hidden = galleryItem.getHidden();
		final String title = galleryItem.getTitle();
		final String subtitle = galleryItem.getSubtitle();
		final long pubDateUnixTime = galleryItem.getPubDateUnixTime();
		final String thumbnailList = galleryItem.getThumbnailList();
		final String thumbnailDocument = galleryItem.getThumbnailDocument();
		final String owner = galleryItem.getOwner();
		final String sharingUrl = galleryItem.getSharingUrl();
		final List<PhotoType> photos = PhotoType.createList(galleryItem.getPhotosList());
		return new GalleryItemType(id, hidden, title, subtitle, pubDateUnixTime, thumbnailList, thumbnailDocument, owner, sharingUrl, photos);
	}

	@Nonnull
	public final static List<GalleryItemType> createList(@Nonnull List<Types.GalleryItem> galleryItemList) {
		final List<GalleryItemType> galleryItemTypeList = new ArrayList<GalleryItemType>(galleryItemList.size());
		for (Types.GalleryItem galleryItem : galleryItemList) {
			galleryItemTypeList.add(create(galleryItem));
		}
		return galleryItemTypeList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		// The boolean is stored as 1 or 0 and read back as true only for 1.
		dest.writeInt(hidden ? 1 : 0);
		dest.writeString(title);
		dest.writeString(subtitle);
		dest.writeLong(pubDateUnixTime);
		dest.writeString(thumbnailList);
		dest.writeString(thumbnailDocument);
		dest.writeString(owner);
		dest.writeString(sharingUrl);
		// The list is turned into a typed array of exactly its size, so the reader gets the same
		// number of photos.
		dest.writeParcelableArray(photos.toArray(new PhotoType[photos.size()]), flags);
	}
	
	public static final Parcelable.Creator<GalleryItemType> CREATOR = new Parcelable.Creator<GalleryItemType>() {
		
		// Reads in the order writeToParcel wrote, ending with the photo array.
		public GalleryItemType createFromParcel(Parcel dest) {
			int id = dest.readInt();
			boolean hidden = dest.readInt() == 1;
			String title = dest.readString();
			String subtitle = dest.readString();
			long pubDateUnixTime = dest.readLong();
			String thumbnailList = dest.readString();
			String thumbnailDocument = dest.readString();
			String owner = dest.readString();
			String sharingUrl = dest.readString();
			// The class loader of PhotoType is passed so the array elements can be recreated.
			Parcelable parcelableArray[] = dest.readParcelableArray(PhotoType.class.getClassLoader());
			// Converts the Parcelable[] into a PhotoType[] of the same length; two parcelled
			// photos give a PhotoType[2].
			PhotoType photoArray[] = Arrays.copyOf(parcelableArray, parcelableArray.length, PhotoType[].class);
			// Wrapping Arrays.asList in a new ArrayList gives a list that can grow, unlike the
			// fixed-size view.
			List<PhotoType> photos = new ArrayList<PhotoType>(Arrays.asList(photoArray));
			return new GalleryItemType(id, hidden, title, subtitle, pubDateUnixTime, thumbnailList, thumbnailDocument, owner, sharingUrl, photos);
		}
		
		@Override
		public GalleryItemType[] newArray(int size) {
			return new GalleryItemType[size];
		}
	};
}
