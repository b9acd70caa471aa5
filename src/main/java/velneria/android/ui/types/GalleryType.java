package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

/**
 * Pairs a TechnikType with a GalleryItemType, built from a Types.Gallery and made Parcelable.
 * create converts both parts through their own create methods. The parcel holds the two objects as
 * nested Parcelables, technik first, and CREATOR reads them back in that order.
 */
public class GalleryType implements Parcelable {
	
	@Nullable
	public final TechnikType technik;
	@Nullable
	public final GalleryItemType gallery;

	/**
	 * Either part may be null; nothing is checked.
	 */
	public GalleryType(TechnikType technik, GalleryItemType gallery) {
		this.technik = technik;
		this.gallery = gallery;
	}
	
	@Nonnull
	public final static GalleryType create(@Nonnull Types.Gallery gallery) {
		final TechnikType technik = TechnikType.create(gallery.getTechnik());
		final GalleryItemType galleryItem = GalleryItemType.create(gallery.getGallery());
		return new GalleryType(technik, galleryItem);
	}
	
	@Nonnull
	public final static List<GalleryType> createList(@Nonnull List<Types.Gallery> galleryList) {
		final List<GalleryType> galleryTypeList = new ArrayList<GalleryType>(galleryList.size());
		for (Types.Gallery gallery : galleryList) {
			galleryTypeList.add(create(gallery));
		}
		return galleryTypeList;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each nested object is written as a nested Parcelable, and the order must match the reads
		// in createFromParcel.
		dest.writeParcelable(technik,  flags);
		dest.writeParcelable(gallery,  flags);
	}
	
	public static final Parcelable.Creator<GalleryType> CREATOR = new Parcelable.Creator<GalleryType>() {
		
		public GalleryType createFromParcel(Parcel dest) {
			// Each read gets its class's loader and is cast to the expected type.
			TechnikType technik = (TechnikType)dest.readParcelable(TechnikType.class.getClassLoader());
			GalleryItemType gallery = (GalleryItemType)dest.readParcelable(GalleryItemType.class.getClassLoader());
			return new GalleryType(technik, gallery);
		}
		
		@Override
		public GalleryType[] newArray(int size) {
			return new GalleryType[size];
		}
	};
}
