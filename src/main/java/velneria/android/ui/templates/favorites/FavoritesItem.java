/*
 * Holds one row of the favorites list: a type tag fixed at construction, list and section
 * positions, deletion and last-item flags, and one payload stored in one of several nullable
 * fields. The first constructor fills the pair-typed payload fields and the second fills the
 * triple-typed ones. Each constructor assigns only the payload arguments that are non-null, and
 * always sets the type and the text. Payload fields a constructor does not touch stay null, so a
 * reader must check the field that matches both the type and the constructor used.
 */
package velneria.android.ui.templates.favorites;

import javax.annotation.Nullable;

import velneria.android.ui.templates.document.DocumentItem;

public class FavoritesItem {
    /**
     * Holds one of the ITEM_ or SECTION constants below and cannot change after construction.
     */
    public final int type;
    public int sectionPosition;
    public int listPosition;
    /**
     * Private, unlike the other state fields, so it is reached only through isLastItem and
     * setLastItem.
     */
    private boolean isLastItem;
    public boolean selectedForDelete;

    /**
     * The four triple fields are set only by the second constructor, and the pair, document and
     * news fields only by the first, except news, which both set.
     */
    public DataFavoritesClasses.DocumentTriple documentTriple;
    public DataFavoritesClasses.VideoTriple videoTriple;
    public DataFavoritesClasses.AudioTriple audioTriple;
    public DataFavoritesClasses.GalleryTriple galleryTriple;
    public Object document;
    public DataFavoritesClasses.VideoPair video;
    public DataFavoritesClasses.AudioPair audio;
    public DataFavoritesClasses.GalleryPair gallery;
    public DocumentItem news;
    @Nullable
    public String text;

    /**
     * The type codes from 0 to 5 share one int space. ITEM_NEWS is the code the news adapter sends
     * with its deletion requests.
     */
    public static final int ITEM_DOC = 0;
    public static final int ITEM_NEWS = 1;
    public static final int ITEM_FOTO = 2;
    public static final int ITEM_VID = 3;
    public static final int ITEM_AUD = 4;
    public static final int SECTION = 5;

    /**
     * Stores untyped document content, and pair-typed video, audio and gallery content. The triple
     * fields stay null.
     */
    public FavoritesItem(int type, @Nullable Object document, @Nullable DocumentItem news,
                         @Nullable DataFavoritesClasses.VideoPair video,
                         @Nullable DataFavoritesClasses.AudioPair audio,
                         final @Nullable DataFavoritesClasses.GalleryPair gallery,
                         @Nullable String text) {
        // Skipping null arguments leaves the field at its default null, so passing null and
        // leaving the argument out give the same result.
        if( document != null )
            this.document = document;

        if( news != null )
            this.news = news;

        if( video != null )
            this.video = video;

        if( audio != null )
            this.audio = audio;

        if( gallery != null )
            this.gallery = gallery;

        this.type = type;
        this.text = text;
    }


    /**
     * Mirrors the first constructor, but stores the document, video, audio and gallery arguments
     * in the triple-typed fields.
     */
    public FavoritesItem(int type, @Nullable DataFavoritesClasses.DocumentTriple document,
                         @Nullable DocumentItem news,
                         @Nullable DataFavoritesClasses.VideoTriple video,
                         @Nullable DataFavoritesClasses.AudioTriple audio,
                         final @Nullable DataFavoritesClasses.GalleryTriple gallery,
                         @Nullable String text) {
        if( document != null )
            this.documentTriple = document;

        if( news != null )
            this.news = news;

        if( video != null )
            this.videoTriple = video;

        if( audio != null )
            this.audioTriple = audio;

        if( gallery != null )
            this.galleryTriple = gallery;

        this.type = type;
        this.text = text;

    }

    /**
     * The position getters and setters below hold values that some other code assigns. This class
     * never computes them.
     */
    public int getSectionPosition() {
        return sectionPosition;
    }

    public void setSectionPosition(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public boolean isSelectedForDelete() {
        return selectedForDelete;
    }

    public void setSelectedForDelete(boolean selectedForDelete) {
        this.selectedForDelete = selectedForDelete;
    }

    public boolean isLastItem() {
        return isLastItem;
    }

    public void setLastItem(boolean isLastItem) {
        this.isLastItem = isLastItem;
    }
}
