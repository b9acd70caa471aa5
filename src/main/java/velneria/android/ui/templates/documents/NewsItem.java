/*
 * Holds one news or document entry as public final fields plus a settable image path, and moves it
 * through Android Parcels so that lists of entries can be saved in a Bundle. Identity is the pair
 * of numeric id and uniqueId, because equals and hashCode use only those two fields. The feed's
 * contains checks therefore treat two entries with the same pair as one entry. CREATOR reads the
 * fields in exactly the order writeToParcel writes them.
 */
package velneria.android.ui.templates.documents;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;

public class NewsItem implements PageManager.INodeLink, Parcelable {
    @Nonnull
    private static final String EMPTY_STRING = "";

    @Nonnull
    private static final String TYPE_DOCUMENT = "document";

    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel source) {
            // Reads must match writeToParcel slot for slot, and a mismatch shifts every later
            // field. The local named index becomes the id field, and the local named id becomes
            // uniqueId.
            int index = source.readInt();
            String id = source.readString();
            String type = source.readString();
            String title = source.readString();
            String subtitle = source.readString();
            String description = source.readString();
            int publishing_id = source.readInt();
            String issuenumber = source.readString();
            long pubdate = source.readLong();
            String url = source.readString();
            // The image path is the eleventh slot, between url and nodeId, because writeToParcel
            // writes it there.
            String imagepath = source.readString();
            String nodeid = source.readString();

            NewsItem result = new NewsItem(index, id, type, title, subtitle, description, publishing_id, issuenumber,
                    pubdate, url, nodeid);
            // The image path is not a constructor parameter, so it is set after construction.
            result.setImagePath(imagepath);
            return result;
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };
    /**
     * Numeric id, which getId returns as a decimal string, for example 42 becomes "42".
     */
    public final int id;
    public final String uniqueId;
    public final String type;
    public final String title;
    public final String subtitle;
    public final String desctiprion;
    public final int publishindId;
    public final String issueNumber;
    public final long pubdate;
    public final String url;

    /**
     * Это field не включается ни в {@link #equals(Object)}, ни в {@link #hashCode()}
     */
    @Nullable
    private String mImagePath;
    public final String nodeId;

    public NewsItem(int id, String uniqueId, String type, String title, String subtitle, String desctiprion,
                    int publishindId, String issueNumber, long pubdate, String url, String nodeId) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.desctiprion = desctiprion;
        this.publishindId = publishindId;
        this.issueNumber = issueNumber;
        this.pubdate = pubdate;
        this.url = url;
        this.nodeId = nodeId;
    }

    @Nullable
    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(@Nullable String imagePath) {
        mImagePath = imagePath;
    }

    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        // Only the exact, case-sensitive type "document" maps to DOCUMENT, and any other value
        // maps to NEWS. A null type throws here.
        return type.equals(TYPE_DOCUMENT) ? ETemplateType.DOCUMENT : ETemplateType.NEWS;
    }

    @Nonnull
    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Nonnull
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getPublishingId() {
        return publishindId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewsItem)) return false;

        NewsItem newsItem = (NewsItem) o;
        // Title, dates, image path and the other fields are ignored, so a reloaded entry with an
        // edited title still counts as already present.
        return id == newsItem.id && uniqueId.equals(newsItem.uniqueId);
    }

    /**
     * True only when every numeric field is zero and every string field except the image path
     * equals the empty string. A null string field makes the result false.
     */
    public static boolean isEmpty(NewsItem item) {
        return item.id == 0
                && EMPTY_STRING.equals(item.uniqueId)
                && EMPTY_STRING.equals(item.desctiprion)
                && EMPTY_STRING.equals(item.title)
                && EMPTY_STRING.equals(item.subtitle)
                && EMPTY_STRING.equals(item.issueNumber)
                && EMPTY_STRING.equals(item.nodeId)
                && EMPTY_STRING.equals(item.type)
                && EMPTY_STRING.equals(item.url)
                && item.pubdate == 0
                && item.publishindId == 0;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals. For example, id 3 gives 93 plus the hash of
        // uniqueId.
        int result = id;
        result = 31 * result + uniqueId.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uniqueId);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(desctiprion);
        dest.writeInt(publishindId);
        dest.writeString(issueNumber);
        dest.writeLong(pubdate);
        dest.writeString(url);
        // The image path is written in the slot CREATOR reads as imagepath, so it must stay
        // between url and nodeId.
        dest.writeString(mImagePath);
        dest.writeString(nodeId);
    }
}
