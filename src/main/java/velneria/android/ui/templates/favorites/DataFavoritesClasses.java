/*
 * Groups small holders used by the favorites screens. DataFavorites maps each non-empty favorites
 * category to its list, keyed by the fixed label constants at the end of the class. Pair and
 * triple holders each bind two or three items of one kind, and GalleryItemWithPictureURL binds a
 * gallery to a picture URL. The holders only store what they are given.
 */
package velneria.android.ui.templates.favorites;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.videos.VideoItem;

public class DataFavoritesClasses {

    public static class DataFavorites{
        /**
         * Maps a label constant to its list and holds only categories that arrived non-null and
         * non-empty. LinkedHashMap keeps the insertion order used by the constructor below, so
         * iteration runs documents, news, galleries, video, audio among the keys present, whatever
         * the parameter order.
         */
        Map<String, Object> listMap;
        /**
         * Example: with no documents, two news items, no galleries, three videos and null audio,
         * the map ends up with two entries, NEWS then VIDEO. All five lists are checked the same
         * way, so any of them may be null, not only docNews.
         */
        public DataFavorites (List<DocumentItem> docItems, List<VideoItem> videoItems,
                              List<AudioItem> audioItems, List<GalleryItemWithPictureURL> galleryItems, @Nullable List<DocumentItem> docNews){
            listMap = new LinkedHashMap<>();
            if (docItems != null && docItems.size()!=0){
                listMap.put(DOCUMENTS, docItems);
            }

            if (docNews != null && docNews.size()!=0){
                listMap.put(NEWS, docNews);
            }

            if (galleryItems != null && galleryItems.size()!=0){
                listMap.put(GALLERIES, galleryItems);
            }

            if (videoItems != null && videoItems.size()!=0){
                listMap.put(VIDEO, videoItems);
            }

            if (audioItems != null && audioItems.size()!=0){
                listMap.put(AUDIO, audioItems);
            }
        }
    }

    /**
     * Pair and triple holders have public, mutable slots, and any slot may be null. Their
     * constructors are package-private, so only code in this package creates them.
     */
    public static class DocumentPair{
        public DocumentItem first;
        public DocumentItem second;


        DocumentPair(@Nullable DocumentItem first, @Nullable DocumentItem second){
            this.first = first;
            this.second = second;
        }
    }

    public static class GalleryPair {
        public GalleryItemWithPictureURL first;
        public GalleryItemWithPictureURL second;

        GalleryPair(@Nullable GalleryItemWithPictureURL first, @Nullable  GalleryItemWithPictureURL second){
            this.first = first;
            this.second = second;
        }
    }

    public static class GalleryTriple {
        public GalleryItemWithPictureURL first;
        public GalleryItemWithPictureURL second;
        public GalleryItemWithPictureURL third;

        GalleryTriple(@Nullable GalleryItemWithPictureURL first, @Nullable  GalleryItemWithPictureURL second, @Nullable  GalleryItemWithPictureURL third){
            this.first = first;
            this.second = second;
            this.third = third;

        }
    }

    public static class DocumentTriple {
        public DocumentItem first;
        public DocumentItem second;
        public DocumentItem third;

        DocumentTriple(@Nullable DocumentItem first,@Nullable  DocumentItem second,@Nullable  DocumentItem third){
            this.first = first;
            this.second = second;
            this.third = third;

        }
    }

    public static class VideoPair {
        public VideoItem first;
        public VideoItem second;

        VideoPair(@Nullable VideoItem first,@Nullable VideoItem second){
            this.first = first;
            this.second = second;
        }

    }

    public static class VideoTriple {
        public VideoItem first;
        public VideoItem second;
        public VideoItem third;

        VideoTriple(@Nullable VideoItem first,@Nullable VideoItem second,@Nullable VideoItem third){
            this.first = first;
            this.second = second;
            this.third = third;
        }

    }

    public static class AudioPair {
        public AudioItem first;
        public AudioItem second;

        AudioPair(@Nullable AudioItem first,@Nullable  AudioItem second){
            this.first = first;
            this.second = second;
        }

    }

    public static class AudioTriple {
        public AudioItem first;
        public AudioItem second;
        public AudioItem third;

        AudioTriple(@Nullable AudioItem first,@Nullable  AudioItem second,@Nullable  AudioItem third){
            this.first = first;
            this.second = second;
            this.third = third;
        }

    }

    /**
     * Binds a gallery to a picture URL, and either may be null. The gallery can be replaced
     * through setGallery, while the URL changes only through the public field. The favorites
     * manager compares these entries by gallery id, so the gallery must be set when they are
     * compared there.
     */
    public static class GalleryItemWithPictureURL {
        public GalleryItem gallery;

        public String pictureUrl;

        GalleryItemWithPictureURL(@Nullable GalleryItem gallery, @Nullable String pictureUrl){
            this.gallery = gallery;
            this.pictureUrl = pictureUrl;

        }

        public GalleryItem getGallery() {
            return gallery;
        }

        public void setGallery(GalleryItem gallery) {
            this.gallery = gallery;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

    }


    /**
     * Fixed labels used as the keys of DataFavorites.listMap, one per category.
     */
    @Nonnull
    public static final String DOCUMENTS = "Документы";

    @Nonnull
    public static final String GALLERIES = "Фото";


    @Nonnull
    public static final String VIDEO = "Видео";

    @Nonnull
    public static final String AUDIO = "Аудио";

    @Nonnull
    public static final String NEWS = "Новости";


}
