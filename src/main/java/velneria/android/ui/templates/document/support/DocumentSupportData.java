/*
 * Row models for DocumentSupportAdapter. Each subclass passes a fixed type constant to the base
 * constructor, and the adapter reads that type to choose the layout and to cast the row back to
 * its subclass. Audio rows also implement PageManager.INodeLink, exposing the wrapped audio's id
 * and title with a fixed AUDIO template type and a publishing id of 0.
 */
package velneria.android.ui.templates.document.support;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.templates.videos.VideoItem;

public abstract class DocumentSupportData<T extends DocumentSupportData> {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_RELATED = 2;
    public static final int TYPE_THEME_TITLE = 3;
    public static final int TYPE_THEME_DOCUMENT = 4;
    public static final int TYPE_HEADER = 5;
    public static final int TYPE_BOTTOM_SHADOW = 6;

    /**
     * The adapter returns this as its view type count, so it must stay one more than the highest
     * TYPE_ constant (6 + 1 = 7). A new type needs a new constant and an increase here.
     */
    public static final int TYPES_COUNT = 7;

    /**
     * Set once by the subclass constructor. The adapter casts rows by this value, so a subclass
     * must pass the constant matching its own class.
     */
    public final int type;

    protected DocumentSupportData(int type) {
        this.type = type;
    }

    public static class Video extends DocumentSupportData<DocumentSupportData.Video> {

        public final VideoItem data;

        public Video(VideoItem data) {
            super(TYPE_VIDEO);
            this.data = data;
        }
    }

    public static class Audio extends DocumentSupportData<DocumentSupportData.Audio> implements PageManager.INodeLink {

        public final AudioItem data;

        public Audio(AudioItem data) {
            super(TYPE_AUDIO);
            this.data = data;
        }

        /**
         * Parses the string id as a decimal int: "123" gives 123, while a non-numeric id throws
         * NumberFormatException.
         */
        public int getDataId() {
            return Integer.parseInt(data.getId());
        }

        @Override
        public String getId() {
            return data.getId();
        }

        @Override
        public String getTitle() {
            return data.getTitle();
        }

        public String getUrl() {
            return data.getUrl();
        }

        public int getDuration() {
            return data.getDuration();
        }

        /**
         * Returns the audio thumbnail; there is no separate photo field.
         */
        public String getPhoto() {
            return data.getThumbnail();
        }

        @Nonnull
        @Override
        public ETemplateType getTemplateType() {
            return ETemplateType.AUDIO;
        }

        @Override
        public int getPublishingId() {
            return 0;
        }
    }

    public static class ThemeTitle extends DocumentSupportData<DocumentSupportData.ThemeTitle> {
        public final String title;

        public ThemeTitle(String title) {
            super(TYPE_THEME_TITLE);
            this.title = title;
        }
    }

    public static class ThemeDocument extends DocumentSupportData<DocumentSupportData.ThemeDocument> {
        public final NewsItem data;

        /**
         * Supplies the publication name, periodical flag and colour that the adapter formats into
         * the issue and date line.
         */
        @Nonnull
        public final Settings.KomPublishing komPublishing;

        public ThemeDocument(NewsItem data, @Nonnull Settings.KomPublishing publishing) {
            super(TYPE_THEME_DOCUMENT);
            this.data = data;
            this.komPublishing = publishing;
        }
    }

    public static class Related extends DocumentSupportData<DocumentSupportData.Related> {

        public final NewsItem data;
        @Nonnull
        public final Settings.KomPublishing komPublishing;


        public Related(@Nonnull NewsItem data, @Nonnull Settings.KomPublishing publishing) {
            super(TYPE_RELATED);
            this.data = data;
            this.komPublishing = publishing;
        }

    }

    public static final class Header extends DocumentSupportData<DocumentSupportData.Header> {

        @Nonnull
        public final String title;

        public Header(@Nonnull String title) {
            super(TYPE_HEADER);
            this.title = title;
        }
    }

    /**
     * Carries no payload; it only marks the position of the adapter's shadow row.
     */
    public static final class BottomShadow extends DocumentSupportData<BottomShadow> {

        public BottomShadow() {
            super(TYPE_BOTTOM_SHADOW);
        }
    }
}
