/*
 * Holds one loaded article or news item: its texts, gallery, attached videos and audio, related
 * and theme documents, publication data, paid-access status and subscriptions, plus UI state such
 * as the favorite, selected and shown flags. Items built from loaded data go through the nested
 * Builder, which replaces missing media lists with empty ones and leaves the UI state at Java
 * defaults. The private full constructor is used only when restoring from a Parcel. writeToParcel
 * and CREATOR must handle the same fields in the same order, because a Parcel stores values
 * without names. Through its interfaces the item also acts as a page link and a context document,
 * reporting its template type, publishing id and date.
 */
package velneria.android.ui.templates.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.context.KomContextManager;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.subscription.SubscriptionItem;
import velneria.android.ui.templates.videos.VideoItem;

public class DocumentItem implements PageManager.INodeLink, Parcelable, KomContextManager.IContextDocument {

    /**
     * Neither constructor sets this flag; it starts false and changes only through setShown, which
     * CREATOR also calls after construction to restore it.
     */
    private boolean mIsShown;

    /**
     * The Builder carries only the fields that come from loaded data. An item it builds starts
     * with a null thumbnail path, favorite and selected both false, and stat page 0.
     */
    public static final class Builder {
        @Nonnull
        private String id;
        @Nonnull
        private String title;
        @Nonnull
        private String subtitle;
        @Nonnull
        private String description;
        @Nonnull
        private String fullText;
        @Nonnull
        private GalleryItem gallery;
        @Nonnull
        private String sharingUrl;
        @Nonnull
        private String type;
        @Nonnull
        private String issueNodeId;
        @Nonnull
        private String issueNumber;
        private int issueId;
        @Nonnull
        private String paymentStatus;
        @Nonnull
        private List<VideoItem> videoList;
        private int audiosCount;
        @Nonnull
        private List<AudioItem> audiosList;
        @Nonnull
        private List<NewsItem> relatedDocumentsList;
        @Nonnull
        private List<RubricatorItem> themeNodes;
        @Nonnull
        private List<NewsItem> themeNewsList;
        private long publishingId;
        private long pubDateUnixTime;

        @Nullable
        String thumbnail;
        @Nonnull
        private PaidDocumentStatus paidDocumentStatus;
        @Nonnull
        private List<SubscriptionItem> subscriptions;

        /**
         * All arguments except the two media lists are stored as given, with no copying and no
         * null checks, so the item shares these lists with the caller.
         */
        public Builder(@Nonnull final String id,
                       @Nonnull final String title,
                       @Nonnull final String subtitle,
                       @Nonnull final String description,
                       @Nonnull final String fullText,
                       @Nonnull final GalleryItem gallery,
                       @Nonnull final String sharingUrl,
                       @Nonnull final String type,
                       @Nonnull final String issueNodeId,
                       @Nonnull final String issueNumber,
                       final int issueId,
                       @Nonnull final String paymentStatus,
                       @Nullable final List<VideoItem> videoList,
                       final int audiosCount,
                       @Nullable final List<AudioItem> audioList,
                       @Nonnull final List<NewsItem> relatedDocumentsList,
                       @Nonnull final List<RubricatorItem> themeNodes,
                       @Nonnull final List<NewsItem> themeNewsList,
                       final long publishingId,
                       final long pubDateUnixTime,
                       @Nullable final String thumbnail,
                       @Nonnull final PaidDocumentStatus paidDocumentStatus,
                       @Nonnull final List<SubscriptionItem> subscriptionItems) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.fullText = fullText;
            this.gallery = gallery;
            this.sharingUrl = sharingUrl;
            this.type = type;
            this.issueNodeId = issueNodeId;
            this.issueNumber = issueNumber;
            this.issueId = issueId;
            this.paymentStatus = paymentStatus;
            // A null video or audio list becomes a new empty ArrayList, so getVideosList and
            // getAudios never return null for an item built here.
            this.videoList = videoList != null ? videoList : new ArrayList<VideoItem>();
            // The audio count follows the audio list. With a null list the count is forced to 0
            // whatever value was passed, so a count-driven loop over getAudios(i) runs zero times
            // instead of indexing the empty list.
            this.audiosCount = audioList != null ? audiosCount : 0;
            this.audiosList = audioList != null ? audioList : new ArrayList<AudioItem>();
            this.relatedDocumentsList = relatedDocumentsList;
            this.themeNodes = themeNodes;
            this.themeNewsList = themeNewsList;
            this.publishingId = publishingId;
            this.pubDateUnixTime = pubDateUnixTime;
            this.thumbnail = thumbnail;

            this.paidDocumentStatus = paidDocumentStatus;
            this.subscriptions = subscriptionItems;
        }

        /**
         * Each call makes a new item from the builder's current fields. Items built from the same
         * builder share its list objects by reference.
         */
        public DocumentItem build() {
            return new DocumentItem(this);
        }
    }

    /**
     * Fields the Builder does not carry keep their Java defaults: null, false or 0.
     */
    public DocumentItem(@Nonnull DocumentItem.Builder builder) {
        mId = builder.id;
        mTitle = builder.title;
        mSubtitle = builder.subtitle;
        mDescription = builder.description;
        mFullText = builder.fullText;
        mGallery = builder.gallery;
        mSharingUrl = builder.sharingUrl;
        mType = builder.type;
        mIssueNodeId = builder.issueNodeId;
        mIssueNumber = builder.issueNumber;
        mIssueId = builder.issueId;
        mPaymentStatus = builder.paymentStatus;
        mVideosList = builder.videoList;
        mAudiosCount = builder.audiosCount;
        mAudiosList = builder.audiosList;
        mRelatedDocumentsList = builder.relatedDocumentsList;
        mThemeNodes = builder.themeNodes;
        mThemeNewsList = builder.themeNewsList;
        mPublishingId = builder.publishingId;
        mPubDateUnixTime = builder.pubDateUnixTime;
        mThumbnail = builder.thumbnail;

        mPaidDocumentStatus = builder.paidDocumentStatus;
        mSubscriptions = builder.subscriptions;
    }

    /**
     * Only an exact, case-sensitive type of "news" yields NEWS. Any other value, for example
     * "document" or an empty string, yields DOCUMENT.
     */
    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        return "news".equals(getType()) ? ETemplateType.NEWS : ETemplateType.DOCUMENT;
    }

    /**
     * CREATOR uses this full-state constructor. Unlike the Builder path, it also restores the
     * thumbnail path, the favorite and selected flags and the stat page. It stores the lists
     * exactly as they were read, with no null replacement and no forcing of the audio count.
     */
    private DocumentItem(@Nonnull String id,
                         @Nonnull String title,
                         @Nonnull String subtitle,
                         @Nonnull String description,
                         @Nonnull String fullText,
                         @Nonnull GalleryItem gallery,
                         @Nonnull String sharingUrl,
                         @Nonnull String type,
                         @Nonnull String issueNodeId,
                         @Nonnull String issueNumber,
                         int issueId,
                         @Nonnull String payment_status,
                         @Nonnull List<VideoItem> videosList,
                         int audiosCount,
                         @Nonnull List<AudioItem> audiosList,
                         @Nonnull List<NewsItem> relatedDocumentsList,
                         @Nonnull List<RubricatorItem> themeNodes,
                         @Nonnull List<NewsItem> themeNewsList,
                         long publishingId,
                         long pubDateUnixTime,
                         String thumbnail,
                         String thumbnailPath,
                         boolean inFavorites,
                         boolean selected,
                         int statPage,
                         @Nonnull PaidDocumentStatus paidDocumentStatus,
                         @Nonnull List<SubscriptionItem> subscriptions
    ) {
        mId = id;
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mFullText = fullText;
        mGallery = gallery;
        mSharingUrl = sharingUrl;
        mType = type;
        mIssueNodeId = issueNodeId;
        mIssueNumber = issueNumber;
        mIssueId = issueId;
        mPaymentStatus = payment_status;
        mVideosList = videosList;
        mAudiosCount = audiosCount;
        mAudiosList = audiosList;
        mRelatedDocumentsList = relatedDocumentsList;
        mThemeNodes = themeNodes;
        mThemeNewsList = themeNewsList;
        mPublishingId = publishingId;
        mPubDateUnixTime = pubDateUnixTime;
        mThumbnail = thumbnail;
        mThumbnailPath = thumbnailPath;
        mInFavorites = inFavorites;
        mSelected = selected;
        mStatPage = statPage;

        mPaidDocumentStatus = paidDocumentStatus;
        mSubscriptions = subscriptions;
    }

    @Nonnull
    private String mId;

    @Nonnull
    private String mTitle;

    @Nonnull
    private String mSubtitle;

    // Краткое содержание
    @Nonnull
    private String mDescription;

    // Тело документа
    @Nonnull
    private String mFullText;

    // Галерея
    @Nonnull
    private GalleryItem mGallery;

    @Nonnull
    private String mSharingUrl;

    // Документ или новость
    @Nonnull
    private String mType;

    // Идентификатор рубрики
    @Nonnull
    private String mIssueNodeId;

    // Номер выпуска
    @Nonnull
    private String mIssueNumber;

    /*
        Идентификатор выпуска
     */
    private int mIssueId;

    @Nonnull
    private String mPaymentStatus;

    @Nonnull
    private List<VideoItem> mVideosList;

    /**
     * This count is kept apart from mAudiosList, and code that reads audio by index uses it as the
     * bound, so it must not exceed the list size.
     */
    private int mAudiosCount;

    // Прикрепленные аудио
    @Nonnull
    private List<AudioItem> mAudiosList;

    // Связанные документы
    @Nonnull
    private List<NewsItem> mRelatedDocumentsList;

    // Темы в рамках документа
    @Nonnull
    private List<RubricatorItem> mThemeNodes;

    // документы для каждой темы
    @Nonnull
    private List<NewsItem> mThemeNewsList;

    // Id издания/группы изданий
    private long mPublishingId;

    // Дата публикации (unix time)
    private long mPubDateUnixTime;

    // Иконка документа
    @Nullable
    private String mThumbnail;

    /**
     * Set after creation through setThumbnailPath and null until then; the Builder never fills it.
     */
    @Nullable
    private String mThumbnailPath;

    private boolean mInFavorites;

    private boolean mSelected;

    /**
     * Restored from the parcel value that CREATOR reads as paragraphIndex.
     */
    private int mStatPage;

    @Nonnull
    private PaidDocumentStatus mPaidDocumentStatus;

    @Nonnull
    private List<SubscriptionItem> mSubscriptions;

    public int getIssueId() {
        return mIssueId;
    }

    @Nonnull
    @Override
    public String getId() {
        return mId;
    }

    @Nonnull
    @Override
    public String getTitle() {
        return mTitle;
    }

    @Nonnull
    @Override
    public String getSubtitle() {
        return mSubtitle;
    }

    @Nonnull
    public String getDescription() {
        return mDescription;
    }

    @Nonnull
    public String getFullText() {
        return mFullText;
    }

    @Nonnull
    public GalleryItem getGallery() {
        return mGallery;
    }

    @Nonnull
    public String getSharingUrl() {
        return mSharingUrl;
    }

    @Nonnull
    public String getType() {
        return mType;
    }

    @Nonnull
    public List<VideoItem> getVideosList() {
        return mVideosList;
    }

    public int getAudiosCount() {
        return mAudiosCount;
    }

    /**
     * The list is indexed directly, so position must be between 0 and size minus 1. Otherwise
     * List.get throws IndexOutOfBoundsException.
     */
    public AudioItem getAudios(int position) {
        return mAudiosList.get(position);
    }

    @Nonnull
    public List<AudioItem> getAudios() {
        return mAudiosList;
    }

    public List<NewsItem> getRelatedDocumentsList() {
        return mRelatedDocumentsList;
    }

    @Nonnull
    public List<RubricatorItem> getThemeNodes() {
        return mThemeNodes;
    }

    @Nonnull
    public List<NewsItem> getThemeNewsList() {
        return mThemeNewsList;
    }

    /**
     * The value is stored as a long but returned as an int. The cast keeps only the low 32 bits,
     * so 2147483648 comes back as -2147483648.
     */
    @Override
    public int getPublishingId() {
        return (int) mPublishingId;
    }

    public long getPubDateUnixTime() {
        return mPubDateUnixTime;
    }

    @Nullable
    public String getThumbnail() {
        return mThumbnail;
    }

    @Nullable
    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(@Nullable String thumbnailPath) {
        this.mThumbnailPath = thumbnailPath;
    }

    @Nonnull
    public String getIssueNodeId() {
        return mIssueNodeId;
    }

    @Nonnull
    @Override
    public String getIssueNumber() {
        return mIssueNumber;
    }

    @Nonnull
    public String getPaymentStatus() {
        return mPaymentStatus;
    }

    @Override
    public boolean needHighlighting() {
        return false;
    }

    public boolean isInFavorites() {
        return mInFavorites;
    }

    public void setInFavorites(boolean inFavorites) {
        this.mInFavorites = inFavorites;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public int getStatPage() {
        return mStatPage;
    }

    public void setStatPage(final int statPage) {
        this.mStatPage = statPage;
    }

    @Nonnull
    public PaidDocumentStatus getPaidDocumentStatus() {
        return mPaidDocumentStatus;
    }

    @Nonnull
    public List<SubscriptionItem> getSubscriptions() {
        return mSubscriptions;
    }

    public boolean isShown() {
        return mIsShown;
    }

    public void setShown(boolean isShown) {
        this.mIsShown = isShown;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read.
     */
    public static final Creator<DocumentItem> CREATOR = new Creator<DocumentItem>() {
        @Override
        public DocumentItem createFromParcel(Parcel in) {
            String id = in.readString();
            String title = in.readString();
            String subtitle = in.readString();
            String description = in.readString();
            String fullText = in.readString();
            // The gallery is read by GalleryItem.CREATOR with no class-name prefix, matching the
            // direct mGallery.writeToParcel call on the write side.
            GalleryItem gallery = GalleryItem.CREATOR.createFromParcel(in);
            String sharingUrl = in.readString();
            String type = in.readString();
            String issueNodeId = in.readString();
            String issueNumber = in.readString();
            int issueId = in.readInt();
            String paymentStatus = in.readString();
            // Each typed list is read into a new ArrayList, filled by readTypedList using that
            // element type's CREATOR.
            List<VideoItem> videos = new ArrayList<>();
            in.readTypedList(videos, VideoItem.CREATOR);
            int audiosCount = in.readInt();
            List<AudioItem> audios = new ArrayList<>();
            in.readTypedList(audios, AudioItem.CREATOR);
            List<NewsItem> relatedNews = new ArrayList<>();
            in.readTypedList(relatedNews, NewsItem.CREATOR);
            List<RubricatorItem> themeNodes = new ArrayList<>();
            in.readTypedList(themeNodes, RubricatorItem.CREATOR);
            List<NewsItem> themeNews = new ArrayList<>();
            in.readTypedList(themeNews, NewsItem.CREATOR);
            long publishingId = in.readLong();
            long pubDateUnixTime = in.readLong();
            String thumbnail = in.readString();
            String thumbnailPath = in.readString();
            // Booleans are stored inverted. writeToParcel writes 0 for true and 1 for false, so 0
            // == readInt() turns a 0 back into true. Changing only one side would flip every flag.
            boolean inFavorites = 0 == in.readInt();
            boolean selected = 0 == in.readInt();
            // This int is the value writeToParcel wrote from mStatPage, and it is passed into the
            // stat page parameter.
            int paragraphIndex = in.readInt();
            boolean documentStatusAllowAccess = 0 == in.readInt();
            boolean documentStatusShowWarning = 0 == in.readInt();
            String documentStatusWarning = in.readString();
            // The paid status is not parceled as an object. It is rebuilt from its three written
            // parts: two inverted booleans and the warning string.
            PaidDocumentStatus paidDocumentStatus = new PaidDocumentStatus(documentStatusAllowAccess, documentStatusShowWarning, documentStatusWarning);
            List<SubscriptionItem> subscriptions = new ArrayList<>();
            in.readTypedList(subscriptions, SubscriptionItem.CREATOR);
            // The shown flag is read last and applied through setShown, because the private
            // constructor has no parameter for it.
            boolean isShown = 0 == in.readInt();

            DocumentItem item =
                    new DocumentItem(
                            id,
                            title,
                            subtitle,
                            description,
                            fullText,
                            gallery,
                            sharingUrl,
                            type,
                            issueNodeId,
                            issueNumber,
                            issueId,
                            paymentStatus,
                            videos,
                            audiosCount,
                            audios,
                            relatedNews,
                            themeNodes,
                            themeNews,
                            publishingId,
                            pubDateUnixTime,
                            thumbnail,
                            thumbnailPath,
                            inFavorites,
                            selected,
                            paragraphIndex,
                            paidDocumentStatus,
                            subscriptions);
            item.setShown(isShown);
            return item;
        }

        @Override
        public DocumentItem[] newArray(int size) {
            return new DocumentItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the parcel layout that CREATOR reads back. mGallery and
     * mPaidDocumentStatus are dereferenced, so both must be non-null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
        dest.writeString(mDescription);
        dest.writeString(mFullText);
        // без имени класса: CREATOR читает галерею напрямую через GalleryItem.CREATOR
        mGallery.writeToParcel(dest, 0);
        dest.writeString(mSharingUrl);
        dest.writeString(mType);
        dest.writeString(mIssueNodeId);
        dest.writeString(mIssueNumber);
        dest.writeInt(mIssueId);
        dest.writeString(mPaymentStatus);
        dest.writeTypedList(mVideosList);
        dest.writeInt(mAudiosCount);
        dest.writeTypedList(mAudiosList);
        dest.writeTypedList(mRelatedDocumentsList);
        dest.writeTypedList(mThemeNodes);
        dest.writeTypedList(mThemeNewsList);
        dest.writeLong(mPublishingId);
        dest.writeLong(mPubDateUnixTime);
        // A null thumbnail or thumbnail path is written as an empty string. After a round trip,
        // getThumbnail and getThumbnailPath return an empty string rather than null.
        dest.writeString(null == mThumbnail ? "" : mThumbnail);
        dest.writeString(null == mThumbnailPath ? "" : mThumbnailPath);
        // Flags use the inverted encoding that CREATOR expects: true is written as 0 and false as
        // 1.
        dest.writeInt(mInFavorites ? 0 : 1);
        dest.writeInt(mSelected ? 0 : 1);
        dest.writeInt(mStatPage);
        // The paid status is written field by field, matching the three separate reads in CREATOR.
        dest.writeInt(mPaidDocumentStatus.allowAccess ? 0 : 1);
        dest.writeInt(mPaidDocumentStatus.showWarning ? 0 : 1);
        dest.writeString(mPaidDocumentStatus.warning);
        dest.writeTypedList(mSubscriptions);
        dest.writeInt(mIsShown ? 0 : 1);
    }

    /**
     * The context-document date is the raw unix time, passed through unchanged.
     */
    @Override
    public long getPublishingDate() {
        return getPubDateUnixTime();
    }
}
