/*
 * Fills the side list shown next to a document with its attached videos and audio, its related
 * documents and its theme collections, and sends taps on those entries back through a connector.
 * initDocumentsViewController stores the context, list view and adapter in static fields and
 * subscribes to document changes. Each document delivered through that subscription goes to
 * handleDocumentLoaded, which rebuilds the adapter's content. Because the static fields are shared
 * by every call, init must run before any document arrives, and a later init replaces the view and
 * adapter that the handler writes to.
 */
package velneria.android.ui.templates.document;

import android.content.Context;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.document.support.DocumentSupportAdapter;
import velneria.android.ui.templates.document.support.DocumentSupportData;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.templates.videos.VideoItem;

public class DocumentSupportViewController {

    /**
     * Services the host supplies: navigation when an entry is tapped, publishing lookup by id,
     * image loading and the document-change subscription.
     */
    public interface IDocumentSupportConnector {

        void handleLinkClick(@Nonnull final PageManager.INodeLink documentItem);

        @Nonnull
        Settings.KomPublishing getPublishingById(int id);

        void loadImage(
                @Nonnull final String imageUrl,
                @Nonnull final MainThreadImageLoader.IMtImageLoadingListener listener
        );

        void subscribeDocumentsChanging(@Nonnull final DocumentFragment.IDocumentLoadedHandler handler);
    }

    /**
     * These static fields are shared state: init sets them, and both handleDocumentLoaded and the
     * thumbnail callbacks read them.
     */
    private static DocumentSupportAdapter mAdapter;
    private static PinnedSectionListView mListView;
    private static Context mContext;

    /**
     * The adapter is created and attached to the list before the listeners that use it. The
     * subscription is made last, after mAdapter is set, because the handler writes into mAdapter.
     */
    public static void initDocumentsViewController(
            @Nonnull final Context context,
            @Nonnull final View parentView,
            @Nonnull final IDocumentSupportConnector connector) {
        mContext = context;

        mListView = (PinnedSectionListView)parentView.findViewById(R.id.document_support_listview);
        mListView.setShadowVisible(false);

        mAdapter = new DocumentSupportAdapter(mContext);
        mListView.setAdapter(mAdapter);

        // Each case casts the entry to the subclass matching its type, navigates through the
        // connector and logs a Flurry event with the item id. The audio case passes the Audio
        // entry itself as the link, while the other cases pass their wrapped data. Types with no
        // case, such as headers, do nothing.
        mAdapter.setClickListener(new DocumentSupportAdapter.OnDocumentSupportDataClickListener() {
            @Override
            public void onSupportDataClick(final int type,
                                           @Nonnull final DocumentSupportData documentSupportData) {
                Map<String, String> flurryArgument = new HashMap<>();

                // 0 - видео, 1 - аудио, 2 - связанный документ, 4 - документ темы
                switch (type) {
                    case DocumentSupportData.TYPE_AUDIO:
                        connector.handleLinkClick((DocumentSupportData.Audio) documentSupportData);
                        flurryArgument.put(mContext.getResources().getString(R.string.flurry_argument_id),
                                ((DocumentSupportData.Audio) documentSupportData).getId());
                        FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_audio_audioattach), flurryArgument);
                        break;
                    case DocumentSupportData.TYPE_VIDEO:
                        connector.handleLinkClick(((DocumentSupportData.Video) documentSupportData).data);
                        flurryArgument.put(mContext.getResources().getString(R.string.flurry_argument_id),
                                ((DocumentSupportData.Video) documentSupportData).data.getId());
                        FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_video_attach_document), flurryArgument);
                        break;
                    case DocumentSupportData.TYPE_RELATED:
                        connector.handleLinkClick(((DocumentSupportData.Related) documentSupportData).data);
                        flurryArgument.put(mContext.getResources().getString(R.string.flurry_argument_id),
                                ((DocumentSupportData.Related) documentSupportData).data.getId());
                        FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_document_rigth_related), flurryArgument);
                        break;
                    case DocumentSupportData.TYPE_THEME_DOCUMENT:
                        connector.handleLinkClick(((DocumentSupportData.ThemeDocument) documentSupportData).data);
                        flurryArgument.put(mContext.getResources().getString(R.string.flurry_argument_id),
                                ((DocumentSupportData.ThemeDocument) documentSupportData).data.getId());
                        FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_document_rigth_topic), flurryArgument);
                        break;
                }
            }
        });
        mListView.setOnItemClickListener(mAdapter);

        // Each changed document rebuilds the list through handleDocumentLoaded, using the same
        // connector that init received.
        connector.subscribeDocumentsChanging(new DocumentFragment.IDocumentLoadedHandler() {
            @Override
            public void handle(@Nonnull final DocumentItem documentItem) {
                handleDocumentLoaded(documentItem, connector);
            }
        });
    }

    // обработка подгруженного документа
    private static void handleDocumentLoaded(@Nonnull final DocumentItem documentItem,
                                             @Nonnull final IDocumentSupportConnector connector) {
        // Builds the entries in section order (videos, audio, related documents, theme
        // collections) and replaces the adapter's contents only at the end. For example, 2 videos,
        // no audio, no related documents and one theme node matching 2 of 3 theme news give 8
        // entries: Header, Video, Video, Header (read more), ThemeTitle, ThemeDocument,
        // ThemeDocument, BottomShadow.
        List<DocumentSupportData> supportDataList = new ArrayList<>();

        // отрисовка видео файлов
        List<VideoItem> videosList = documentItem.getVideosList();

        // A section header is added only when its section has entries.
        if (!videosList.isEmpty()) {
            String header =
                    mContext.getString(R.string.kom_document_support_header_text_video);
            supportDataList.add(new DocumentSupportData.Header(header));
        }

        for (final VideoItem item : videosList) {
            DocumentSupportData.Video currentVideo =
                    new DocumentSupportData.Video(item);
            supportDataList.add(currentVideo);

            // A thumbnail is requested only when the item has no stored path. The callback stores
            // the path on the same item object and calls notifyDataSetChanged so the row redraws,
            // and a later pass over that object skips the request.
            if (item.getThumbnailPath() == null) {
                connector.loadImage(
                        item.getThumbnail(),
                        new MainThreadImageLoader.IMtImageLoadingListener() {
                            @Override
                            public void handleImageLoaded(@Nonnull final String url,
                                                          @Nullable final String path,
                                                          final boolean packFinishedFlag) {
                                item.setThumbnailPath(path);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
            }
        }

        // отрисовка аудио файлов
        int audioFilesCount = documentItem.getAudiosCount();

        if (audioFilesCount > 0) {
            String header =
                    mContext.getString(R.string.kom_document_support_header_text_audio);
            supportDataList.add(new DocumentSupportData.Header(header));
        }

        // The loop is bounded by getAudiosCount, not by the list size, and reads each entry by
        // index.
        for (int i=0; i<audioFilesCount; i++) {
            final AudioItem item = documentItem.getAudios(i);
            DocumentSupportData.Audio currentAudio = new DocumentSupportData.Audio(item);
            supportDataList.add(currentAudio);

            if (item.getThumbnailPath() == null) {
                connector.loadImage(
                        item.getThumbnail(),
                        new MainThreadImageLoader.IMtImageLoadingListener() {
                            @Override
                            public void handleImageLoaded(@Nonnull final String url,
                                                          @Nullable final String path,
                                                          final boolean packFinishedFlag) {
                                item.setThumbnailPath(path);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
            }
        }

        // отрисовка связанных новостей(Читайте также)
        List<NewsItem> relatedNews = documentItem.getRelatedDocumentsList();
        // This header text is fetched once because both the related section and the theme section
        // use it.
        String readMoreHeader = mContext.getString(R.string.kom_document_support_header_text_readmore);

        if (!relatedNews.isEmpty()) {
            supportDataList.add(new DocumentSupportData.Header(readMoreHeader));
        }

        for (NewsItem item : relatedNews) {
            DocumentSupportData.Related relatedNewsItem =
                    new DocumentSupportData.Related(
                            item,
                            connector.getPublishingById(item.getPublishingId()));
            supportDataList.add(relatedNewsItem);
        }

        // отрисовка тематических подборок
        List<RubricatorItem> nodes = documentItem.getThemeNodes();
        List<NewsItem> themeNews = documentItem.getThemeNewsList();

        // Theme collections reuse the read-more header. It is added here only when no related
        // documents were listed; otherwise the themes follow under the header already added for
        // related documents.
        if (relatedNews.isEmpty() && !nodes.isEmpty()) {
            supportDataList.add(new DocumentSupportData.Header(readMoreHeader));
        }

        // проверка на соответствие документа его теме
        for (RubricatorItem currentNode : nodes) {
            supportDataList.add(new DocumentSupportData.ThemeTitle(currentNode.getTitle()));
            String nodeId = currentNode.getId();

            // Every theme news item is checked against each node and kept when its nodeId equals
            // the node id. News whose nodeId matches no node is not listed.
            for (NewsItem newsItem : themeNews) {
                if (nodeId.equals(newsItem.nodeId)) {
                    DocumentSupportData.ThemeDocument currentDocument =
                            new DocumentSupportData.ThemeDocument(
                                    newsItem,
                                    connector.getPublishingById(newsItem.getPublishingId()));
                    supportDataList.add(currentDocument);
                }
            }

            // Each node ends with a BottomShadow, even when no news matched it.
            DocumentSupportData.BottomShadow bottomShadow = new DocumentSupportData.BottomShadow();
            supportDataList.add(bottomShadow);
        }

        // Clearing first means the previous document's entries are replaced, not appended to.
        mAdapter.clear();
        mAdapter.addAll(supportDataList);
    }
}
