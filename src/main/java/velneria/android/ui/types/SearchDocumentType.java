/*
 * Immutable search-result document built from Types.SearchDocument, with its video list, audio
 * list and gallery converted by their matching factories, and usable as a
 * KomContextManager.IContextDocument. create reads each scalar getter and hands the nested parts
 * to VideoItemType.createList, AudioItemType.createList and GalleryType.create; createList applies
 * create to each document in order. writeToParcel and CREATOR move all nineteen fields through a
 * Parcel in one fixed order, the three nested values last. The interface methods expose a few
 * fields directly and add fixed answers for the template type and highlighting.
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
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.context.KomContextManager;

public class SearchDocumentType implements Parcelable, KomContextManager.IContextDocument {

    /**
     * Numeric document id; getId hands it to the interface as a decimal string.
     */
    public final int id;
    @Nullable public final String uniqueId;

    @Nullable public final String type;
    @Nullable public final String title;
    @Nullable public final String subtitle;
    @Nullable public final String description;
    public final int publishingId;
    @Nullable public final String issueNumber;
    /**
     * Publication time as a long read from getPubDateUnixTime; getPublishingDate returns it
     * unchanged.
     */
    public final long pubDateUnixTime;
    @Nullable public final String url;
    @Nullable public final String nodeId;
    /**
     * Position value copied from the source document; nothing in this class sorts by it.
     */
    public final int order;
    @Nullable public final String tileSize;
    @Nullable public final String thumbnail;
    @Nullable public final String splashThumbnail;
    @Nullable public final String highlight;
    /**
     * Filled from VideoItemType.createList in create or from a parceled array in createFromParcel;
     * writeToParcel calls size and toArray on this list and on audios.
     */
    @Nullable public final List<VideoItemType> videos;
    @Nullable public final List<AudioItemType> audios;
    @Nullable public final GalleryType gallery;

    public SearchDocumentType(
            int id,
            String uniqueId,
            String type,
            String title,
            String subtitle,
            String description,
            int publishingId,
            String issueNumber,
            long pubDateUnixTime,
            String url,
            String nodeId,
            int order,
            String tileSize,
            String thumbnail,
            String splashThumbnail,
            String highlight,
            List<VideoItemType> videos,
            List<AudioItemType> audios,
            GalleryType gallery) {

        this.id = id;
        this.uniqueId = uniqueId;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.publishingId = publishingId;
        this.issueNumber = issueNumber;
        this.pubDateUnixTime = pubDateUnixTime;
        this.url = url;
        this.nodeId = nodeId;
        this.order = order;
        this.tileSize = tileSize;
        this.thumbnail = thumbnail;
        this.splashThumbnail = splashThumbnail;
        this.highlight = highlight;
        this.videos = videos;
        this.audios = audios;
        this.gallery = gallery;
    }

    @Nonnull
    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Nonnull
    @Override
    public String getIssueNumber() {
        return issueNumber;
    }

    @Override
    public long getPublishingDate() {
        return pubDateUnixTime;
    }

    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        // Every instance reports the DOCUMENT template, whatever its type string holds.
        return ETemplateType.DOCUMENT;
    }

    @Nonnull
    @Override
    public String getId() {
        // The int id becomes its decimal text, so id 42 is reported as "42" and -7 as "-7".
        return String.valueOf(id);
    }

    @Nonnull
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getPublishingId() {
        // Unlike getId, the publishing id is passed through as an int with no conversion.
        return publishingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Field order here is the contract with createFromParcel below: ints, strings and the long
        // in declaration order, then the two arrays, then the gallery. Adding a field means
        // inserting its write and its read at the same position in both methods.
        parcel.writeInt(id);
        parcel.writeString(uniqueId);
        parcel.writeString(type);
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(description);
        parcel.writeInt(publishingId);
        parcel.writeString(issueNumber);
        parcel.writeLong(pubDateUnixTime);
        parcel.writeString(url);
        parcel.writeString(nodeId);
        parcel.writeInt(order);
        parcel.writeString(tileSize);
        parcel.writeString(thumbnail);
        parcel.writeString(splashThumbnail);
        parcel.writeString(highlight);
        // writeParcelableArray takes an array, so the list is copied into a typed array sized to
        // the list; each item is written with the same flags i.
        parcel.writeParcelableArray(videos.toArray(new VideoItemType[videos.size()]), i);
        parcel.writeParcelableArray(audios.toArray(new AudioItemType[audios.size()]), i);
        // writeParcelable records the gallery's class, which is why the read side passes
        // GalleryType's class loader.
        parcel.writeParcelable(gallery, i);
    }

    public static final Creator<SearchDocumentType> CREATOR = new Creator<SearchDocumentType>() {

        @Override
        public SearchDocumentType createFromParcel(Parcel parcel) {
            final int id = parcel.readInt();
            final String uniqueId = parcel.readString();
            final String type = parcel.readString();
            final String title = parcel.readString();
            final String subtitle = parcel.readString();
            final String description = parcel.readString();
            final int publishingId = parcel.readInt();
            final String issueNumber = parcel.readString();
            final long pubDateUnixTime = parcel.readLong();
            final String url = parcel.readString();
            final String nodeId = parcel.readString();
            final int order = parcel.readInt();
            final String tileSize = parcel.readString();
            final String thumbnail = parcel.readString();
            final String splashThumbnail = parcel.readString();
            final String highlight = parcel.readString();
            // readParcelableArray returns a plain Parcelable[], so the items are copied into a typed array
            final Parcelable[] parcelableVideos = parcel.readParcelableArray(
                    VideoItemType.class.getClassLoader());
            // Arrays.copyOf with VideoItemType[].class gives an array of the right element type;
            // an element of another class would raise ArrayStoreException here.
            final VideoItemType[] arrayVideos = Arrays.copyOf(parcelableVideos, parcelableVideos.length,
                    VideoItemType[].class);
            // Arrays.asList is a fixed-size view, so the items are copied into an ArrayList to
            // give the document a resizable list.
            final List<VideoItemType> videos = new ArrayList<>(Arrays.asList(arrayVideos));
            final Parcelable[] parcelableAudios = parcel.readParcelableArray(
                    AudioItemType.class.getClassLoader());
            // Same typed copy as for videos; the audio array is read second because it was written
            // second.
            final AudioItemType[] arrayAudios = Arrays.copyOf(parcelableAudios, parcelableAudios.length,
                    AudioItemType[].class);
            final List<AudioItemType> audios = new ArrayList<>(Arrays.asList(arrayAudios));
            // Read last, matching the write order; the class loader lets the Parcel find
            // GalleryType.
            final GalleryType gallery = parcel.readParcelable(GalleryType.class.getClassLoader());

            return new SearchDocumentType(
                    id,
                    uniqueId,
                    type,
                    title,
                    subtitle,
                    description,
                    publishingId,
                    issueNumber,
                    pubDateUnixTime,
                    url,
                    nodeId,
                    order,
                    tileSize,
                    thumbnail,
                    splashThumbnail,
                    highlight,
                    videos,
                    audios,
                    gallery);
        }

        @Override
        public SearchDocumentType[] newArray(int i) {
            return new SearchDocumentType[i];
        }
    };

    @Nonnull
    public static final SearchDocumentType create(@Nonnull Types.SearchDocument searchDocument) {
        // Scalars are copied one to one; only the nested videos, audios and gallery go through
        // their own converters below.
        final int id = searchDocument.getId();
        final String uniqueId = searchDocument.getUniqueId();
        final String type = searchDocument.getType();
        final String title = searchDocument.getTitle();
        final String subtitle = searchDocument.getSubtitle();
        final String description = searchDocument.getDescription();
        final int publishingId = searchDocument.getPublishingId();
        final String issueNumber = searchDocument.getIssueNumber();
        final long pubDateUnixTime = searchDocument.getPubDateUnixTime();
        final String url = searchDocument.getUrl();
        final String nodeId = searchDocument.getNodeId();
        final int order = searchDocument.getOrder();
        final String tileSize = searchDocument.getTileSize();
        final String thumbnail = searchDocument.getThumbnail();
        final String splashThumbnail = searchDocument.getSplashThumbnail();
        final String highlight = searchDocument.getHighlight();
        // Each video in the source list is converted in order by VideoItemType.createList.
        final List<VideoItemType> videos = VideoItemType.createList(searchDocument.getVideosList());
        final List<AudioItemType> audios = AudioItemType.createList(searchDocument.getAudiosList());
        final GalleryType gallery = GalleryType.create(searchDocument.getGallery());

        return new SearchDocumentType(
                id,
                uniqueId,
                type,
                title,
                subtitle,
                description,
                publishingId,
                issueNumber,
                pubDateUnixTime,
                url,
                nodeId,
                order,
                tileSize,
                thumbnail,
                splashThumbnail,
                highlight,
                videos,
                audios,
                gallery);
    }

    @Override
    public boolean needHighlighting() {
        // Search results always ask for highlighting, no matter what the highlight field holds.
        return true;
    }

    @Nonnull
    public static final List<SearchDocumentType> createList(@Nonnull List<Types.SearchDocument> searchDocumentList) {
        // Output is presized to the input and keeps its order; an empty input gives an empty list.
        List<SearchDocumentType> searchDocumentTypeList = new ArrayList<>(searchDocumentList.size());
        for (Types.SearchDocument searchDocument : searchDocumentList) {
            searchDocumentTypeList.add(create(searchDocument));
        }
        return searchDocumentTypeList;
    }
}
