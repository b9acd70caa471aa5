/*
 * Holds the five favorites lists of one page (documents, videos, audios, galleries with picture
 * URL, news) so they can be stored and read back later. The page connectivity manager builds one
 * in createStateBundle and unpacks it in restoreState.
 */
package velneria.android.ui.templates.favorites;

import java.util.List;

import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.videos.VideoItem;

public class AllFavoritesData {
    private List<DocumentItem> documents;

    private List<VideoItem> videos;

    private List<AudioItem> audios;

    private List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries;

    private List<DocumentItem> news;

    /**
     * Keeps the given references as they are, without copying. Any list may be null and then reads
     * back as null.
     */
    public AllFavoritesData( List<DocumentItem> documents,  List<VideoItem> videos,  List<AudioItem> audios,  List<DataFavoritesClasses.GalleryItemWithPictureURL> galleries, List<DocumentItem> news) {

        this.documents = documents;
        this.videos = videos;
        this.audios = audios;
        this.galleries = galleries;
        this.news = news;
    }

    public List<DocumentItem> getDocuments() {
        return documents;
    }
    public List<VideoItem> getVideos() {
        return videos;
    }
    public List<AudioItem> getAudios() {
        return audios;
    }
    public List<DataFavoritesClasses.GalleryItemWithPictureURL> getGalleries() {
        return galleries;
    }

    public List<DocumentItem> getNews() {
        return news;
    }
}
