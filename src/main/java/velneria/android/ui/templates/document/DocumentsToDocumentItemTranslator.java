/*
 * Turns a connectivity-layer document model into the UI DocumentItem. The static create method
 * copies scalar fields from the inner document and hands each nested list to its own translator:
 * gallery, videos, audios, related documents, theme nodes, theme short documents and
 * subscriptions. It wraps the outer model's paid status in a PaidDocumentStatus and feeds all
 * values by position into DocumentItem.Builder.
 */
package velneria.android.ui.templates.document;

import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.audio.AudiosToAudioItemTranslator;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.templates.documents.ShortDocumentsItemToNewsItemTranslator;
import velneria.android.ui.templates.galleries.GalleriesToGalleryItemsTranslator;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.subscription.SubscriptionItem;
import velneria.android.ui.templates.videos.VideoItem;
import velneria.android.ui.templates.videos.VideosToVideoItemsTranslator;
import velneria.android.ui.viewcontrollers.drawer.model.NodesToRubricatorItemTranslator;

public class DocumentsToDocumentItemTranslator {


    /**
     * Throws on every call, so the class cannot be instantiated and is used only through its
     * static create method.
     */
    public DocumentsToDocumentItemTranslator() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    public static DocumentItem create(@Nonnull final Types.Document modelDocument) {
        Types.DocumentItem document = modelDocument.getDocument();
        // The model id is numeric and becomes its decimal text, so an id of 42 yields "42".
        String id = String.valueOf(document.getId());
        String title = document.getTitle();
        String subtitle = document.getSubtitle();
        String description = document.getDescription();
        String fullText = document.getFullText();
        GalleryItem gallery = GalleriesToGalleryItemsTranslator.create(document.getGallery());
        String sharingUrl = document.getSharingUrl();
        String type = document.getType();
        String issueNumber = document.getIssueNumber();
        String issueNodeId = document.getIssueNodeId();
        int issueId = document.getIssueId();
        String paymentStatus = document.getPaymentStatus();
        List<VideoItem> videos = VideosToVideoItemsTranslator.createList(document.getVideosList());
        int audiosCount = document.getAudiosCount();
        List<AudioItem> audios = AudiosToAudioItemTranslator.createList(document.getAudiosList());
        List<NewsItem> relatedDocuments = ShortDocumentsItemToNewsItemTranslator.createList
                (document.getRelatedDocumentsList());

        // Themes carry two separate lists: nodes become RubricatorItem entries, and short
        // documents become NewsItem entries, the same item type used for relatedDocuments.
        Types.DocumentThemes themes = document.getThemes();
        List<RubricatorItem> themesNodes = NodesToRubricatorItemTranslator.createList(themes.getNodesList());
        List<NewsItem> shortDocumentItems = ShortDocumentsItemToNewsItemTranslator.createList
                (themes.getShortDocumentsList());

        long publishingId = document.getPublishingId();
        long pubDateUnixTime = document.getPubDateUnixTime();
        String thumbnail1X1 = document.getThumbnail1X1();

        // Paid status is taken from the outer model, not the inner document, and its three values
        // are copied into the UI-side PaidDocumentStatus in constructor order: show warning, allow
        // access, warning text.
        Types.PaidDocumentStatus paidDocumentStatus = modelDocument.getPaidStatus();
        final PaidDocumentStatus documentItemPaidDocumentStatus = new PaidDocumentStatus(
                paidDocumentStatus.getShowWarning(),
                paidDocumentStatus.getAllowAccess(),
                paidDocumentStatus.getWarning());

        final List<SubscriptionItem> subscriptionItems = SubscriptionItem.createList(document.getSubscriptionsList());

        // The Builder takes its arguments by position, so this order must match its constructor
        // exactly. Several neighbours share a type, for example issueNodeId and issueNumber are
        // both String, and a swap would still compile.
        return new DocumentItem.Builder(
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
                relatedDocuments,
                themesNodes,
                shortDocumentItems,
                publishingId,
                pubDateUnixTime,
                thumbnail1X1,
                documentItemPaidDocumentStatus,
                subscriptionItems

                ).build();
    }
}
