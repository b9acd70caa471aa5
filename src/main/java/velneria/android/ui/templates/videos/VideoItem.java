/*
 * Holds one video entry: its id, source type, title, thumbnail, link, publishing date, duration
 * and sharing link, plus two view-side values, a local thumbnail path and a selected flag. Callers
 * create it through the nested Builder, which fills every field except those two view-side values;
 * they are set with setters after build. It moves between components as a Parcelable, and the
 * CREATOR must read fields in exactly the order writeToParcel writes them. Equality and hashing
 * use only the id.
 */
package velneria.android.ui.templates.videos;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;

public class VideoItem implements PageManager.INodeLink, Parcelable {

	@Nonnull
	private static final String TYPE_YOUTUBE = "youtube";
	
	@Nonnull
	private static final String TYPE_NEWSTUBE = "newstube";

	@Nonnull
    private String mId;
	
	@Nonnull
	private String mType;

    @Nonnull
    private String mTitle;
    
    @Nonnull
    private String mThumbnail;
    
    @Nonnull
    private String mUrl;
    
    private long mPubDate;
    
    private int mDuration;
    
    @Nonnull
    private String mSharingUrl;
    
    @Nullable
    private String mThumbnailPath;

    private boolean mSelected;
    
    /**
     * Rebuilds an item from a parcel in the same order writeToParcel uses, so adding or reordering
     * a field must change both places together.
     */
    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
		@Override
		public VideoItem createFromParcel(Parcel source) {
		    String id = source.readString();
    		String type = source.readString();
		    String title = source.readString();
			String thumbnail = source.readString();
			String url = source.readString();
		    long pubdate = source.readLong();
		    int dur = source.readInt();
			String sharing = source.readString();
			String thumbnailPath = source.readString();
			VideoItem.Builder builder = new VideoItem.Builder(id, type, title, thumbnail, url);
			builder.setPublishingDate(pubdate);
			builder.setDuration(dur);
			builder.setSharingUrl(sharing);
			VideoItem item = builder.build();
			// The thumbnail path and the selected flag are not Builder fields, so they are
			// restored on the built item.
			item.setThumbnailPath(thumbnailPath);
			// The flag was written as 1 or 0, so any other value reads as not selected.
			item.setSelected((source.readInt() == 1));
			return item;
		}
		@Override
		public VideoItem[] newArray(int size) {
			// A negative size is clamped to 0, so it yields an empty array instead of throwing.
			return new VideoItem[Math.max(size, 0)];
		}
	};
    
    /**
     * The five constructor arguments are required, while the publishing date and duration stay 0
     * unless their setters are called.
     */
    public static final class Builder {    	

    	@Nonnull
        private String type;

        @Nonnull
        private String id;
        
        @Nonnull
        private String title;
        
        @Nonnull
        private String thumbnail;
        
        @Nonnull
        private String url;
        
        private long pubDate;
        
        private int duration;
        
        @Nonnull
        private String sharingUrl;
        
        public Builder(@Nonnull String _id, @Nonnull String _type, @Nonnull String _title, @Nonnull String _thumb, @Nonnull String _url) {
        	id = _id;
        	type = _type;
            title = _title;
            thumbnail = _thumb;
            url = _url;
        }
        
        public Builder setPublishingDate(long _pubDate) {
        	pubDate = _pubDate;
        	return this;
        }
        
        public Builder setDuration(int _dur) {
        	duration = _dur;
        	return this;
        }
        
        public Builder setSharingUrl(@Nonnull String url) {
        	sharingUrl = url;
        	return this;
        }
        
        public VideoItem build() {
            return new VideoItem(this);
        }
    }
    
	/**
	 * Copies the builder's values only; the thumbnail path starts null and the selected flag
	 * starts false.
	 */
	public VideoItem(VideoItem.Builder builder) {
		super();
		mId = builder.id;
		mType = builder.type;
		mTitle = builder.title;
		mThumbnail = builder.thumbnail;
		mUrl = builder.url;
		mPubDate = builder.pubDate;
		mDuration = builder.duration;
		mSharingUrl = builder.sharingUrl;
	}
	
	@Nonnull
	public String getType() {
		return mType;
	}
	
	@Override
	@Nonnull
	public String getTitle() {
		return mTitle;
	}

	@Override
	public int getPublishingId() {
		// Always -1 for videos, whatever the item holds.
		return -1;
	}
	
    @Nonnull
	public String getThumbnail() {
		return mThumbnail;
	}

	@Nonnull
	public String getUrl() {
		return mUrl;
	}

	public long getPubDate() {
		return mPubDate;
	}

	/**
	 * VideosAdapter formats this value as seconds, so 125 shows as " 2:05".
	 */
	public int getDuration() {
		return mDuration;
	}

	@Nonnull
	public String getSharingUrl() {
		return mSharingUrl;
	}

	@Override
	@Nonnull
	public ETemplateType getTemplateType() {
		return ETemplateType.VIDEO;
	}
	
	@Override
	@Nonnull
	public String getId() {
		return mId;
	}
	
	@Nullable
	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(@Nullable String value) {
		mThumbnailPath = value;
	}
	
	/**
	 * A case-sensitive exact match, so "YouTube" does not count as this type.
	 */
	public boolean isYoutube() {
		return mType.equals(TYPE_YOUTUBE) ? true : false;
	}
	
	public boolean isNewsTube() {
		return mType.equals(TYPE_NEWSTUBE) ? true : false;
	}
	
	public boolean isSelected() {
		return mSelected;
	}
	
	public void setSelected(boolean value) {
		mSelected = value;
	}
	
	/**
	 * Two items with the same id are equal even if their titles, paths or selection differ, which
	 * keeps equals consistent with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
	    return (this == o) || (o instanceof VideoItem && mId.equals(((VideoItem)o).mId));
	}
	
	@Override
	public int hashCode() {
	    return mId.hashCode();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mType);
		dest.writeString(mTitle);
		dest.writeString(mThumbnail);
		dest.writeString(mUrl);
		dest.writeLong(mPubDate);
		dest.writeInt(mDuration);
		dest.writeString(mSharingUrl);
		dest.writeString(mThumbnailPath);
		// The boolean is stored as an int, 1 for true and 0 for false, matching the check in
		// createFromParcel.
		dest.writeInt(mSelected ? 1 : 0);
	}

}
