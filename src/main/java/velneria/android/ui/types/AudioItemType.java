/*
 * Immutable audio record built from a Types.AudioItem and passed between Android components as a
 * Parcelable. create copies the five fields one by one, and createList maps a whole list in order.
 * writeToParcel and CREATOR must keep the same field order: id, title, url, duration, photo.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class AudioItemType implements Parcelable {
	
	public final int id;
	@Nullable
	public final String title;
	@Nullable
	public final String url;
	public final int duration;
	@Nullable
	public final String photo;
	
	/**
	 * Stores values as given; the three strings may be null.
	 */
	public AudioItemType(int id, String title, String url, int duration, String photo) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.duration = duration;
		this.photo = photo;
	}
	
	@Nonnull
	public final static AudioItemType create(@Nonnull Types.AudioItem audioItem) {
		final int id = audioItem.getId();
		final String title = audioItem.getTitle();
		final String url = audioItem.getUrl();
		final int duration = audioItem.getDuration();
		final String photo = audioItem.getPhoto();
		return new AudioItemType(id, title, url, duration, photo);
	}
	
	/**
	 * Reads every getter of the source item without null checks on the result.
	 */
	@Nonnull
	public final static List<AudioItemType> createList(@Nonnull List<Types.AudioItem> audioItemList) {
		// One output per input in the same order; an empty input gives an empty list.
		final List<AudioItemType> audioItemTypeList = new ArrayList<AudioItemType>(audioItemList.size());
		for (Types.AudioItem audioItem : audioItemList) {
			audioItemTypeList.add(create(audioItem));
		}
		return audioItemTypeList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeInt(duration);
		dest.writeString(photo);
	}
	
	/**
	 * Reads back in write order: int, string, string, int, string.
	 */
	public static final Parcelable.Creator<AudioItemType> CREATOR = new Parcelable.Creator<AudioItemType>() {
		
		@Override
		public AudioItemType createFromParcel(Parcel dest) {
			int id = dest.readInt();
			String title = dest.readString();
			String url = dest.readString();
			int duration = dest.readInt();
			String photo = dest.readString();
			return new AudioItemType(id, title, url, duration, photo);
		}
		
		@Override
		public AudioItemType[] newArray(int size) {
			return new AudioItemType[size];
		}
	};
}
