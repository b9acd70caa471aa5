/*
 * Holds the view references for each kind of favorites row, so an adapter looks the views up once
 * and reuses them. The header, gallery, audio and video holders receive views that were already
 * found through their constructors. The two document holders take the row view, look up their
 * children by resource id themselves, and hide the description field. All fields are final, and
 * nothing runs beyond the constructors.
 */
package velneria.android.ui.templates.favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.utils.view.AspectRatioImageView;

public class ViewHoldersForItems {

    /**
     * Header row holder; it keeps only the text view that shows the section title.
     */
    public final static class ViewHolderHeader {
        @Nonnull
        public final TextView sectionTextView;

        public ViewHolderHeader(@Nonnull TextView sectionTextView) {
            this.sectionTextView = sectionTextView;
        }
    }

    /**
     * Gallery row holder: thumbnail, title, date, picture count, progress bar, overflow and
     * border. Unlike the other holders, this class is not final.
     */
    public static class ViewHolderGallery {
        @Nonnull
        public final AspectRatioImageView thumbnailImageView;
        @Nonnull
        public final TextView titleTextView;
        @Nonnull
        public final TextView dateTextView;
        @Nonnull
        public final TextView picsCountTextView;
        @Nonnull
        public final ProgressBar progressBar;
        @Nonnull
        public final View overflow;
        @Nonnull
        public final View border;

        public ViewHolderGallery(@Nonnull AspectRatioImageView thumbnailImageView,
                @Nonnull TextView titleTextView, @Nonnull TextView dateTextView,
                @Nonnull TextView picsCountTextView, @Nonnull ProgressBar progressBar,
                @Nonnull View overflow, @Nonnull View border) {
            this.thumbnailImageView = thumbnailImageView;
            this.titleTextView = titleTextView;
            this.dateTextView = dateTextView;
            this.picsCountTextView = picsCountTextView;
            this.progressBar = progressBar;
            this.overflow = overflow;
            this.border = border;
        }
    }

    /**
     * Audio row holder. Its field set is the same as ViewHolderVideo's, but it is kept as a
     * separate type so each row kind has its own tag class.
     */
    public static final class ViewHolderAudio {
        @Nonnull
        public final TextView titleTextView;
        @Nonnull
        public final TextView pubdateTextView;
        @Nonnull
        public final TextView durationTextview;
        @Nonnull
        public final ImageView thumbnailImageView;
        @Nonnull
        public final ProgressBar progressBar;

        @Nonnull
        public final View overflow;
        @Nonnull
        public final View border;

        /**
         * Views are passed in already found; this holder does no lookups of its own.
         */
        public ViewHolderAudio(@Nonnull TextView titleTextView, @Nonnull TextView pubdateTextView,
                @Nonnull TextView durationTextview, @Nonnull ImageView thumbnailImageView,
                @Nonnull ProgressBar progressBar, @Nonnull View overflow, @Nonnull View border) {
            this.titleTextView = titleTextView;
            this.pubdateTextView = pubdateTextView;
            this.durationTextview = durationTextview;
            this.thumbnailImageView = thumbnailImageView;
            this.progressBar = progressBar;
            this.overflow = overflow;
            this.border = border;
        }
    }

    /**
     * Video row holder, field for field the same as ViewHolderAudio.
     */
    public static final class ViewHolderVideo {
        @Nonnull
        public final TextView titleTextView;
        @Nonnull
        public final TextView pubdateTextView;
        @Nonnull
        public final TextView durationTextview;
        @Nonnull
        public final ImageView thumbnailImageView;
        @Nonnull
        public final ProgressBar progressBar;

        @Nonnull
        public final View overflow;
        @Nonnull
        public final View border;

        public ViewHolderVideo(@Nonnull TextView titleTextView, @Nonnull TextView pubdateTextView,
                @Nonnull TextView durationTextview, @Nonnull ImageView thumbnailImageView,
                @Nonnull ProgressBar progressBar, @Nonnull View overflow, @Nonnull View border) {
            this.titleTextView = titleTextView;
            this.pubdateTextView = pubdateTextView;
            this.durationTextview = durationTextview;
            this.thumbnailImageView = thumbnailImageView;
            this.progressBar = progressBar;
            this.overflow = overflow;
            this.border = border;
        }
    }

    public static class TopImageViewHolderDocument {
        public final View thumbnailTopViewContainer;
        public final ImageView thumbnailTopViewImage;
        public final View thumbnailTopViewProgress;
        public final TextView titleView;
        public final TextView issueAndDateView;
        public final TextView descriptionView;
        public final View overflow;
        public final View border;

        public TopImageViewHolderDocument(@Nonnull View itemView) {
            thumbnailTopViewContainer = itemView
                    .findViewById(R.id.shortdocument_thumbnailTop_container);
            // The cast throws ClassCastException if the id belongs to a view that is not an
            // ImageView.
            thumbnailTopViewImage = (ImageView) itemView
                    .findViewById(R.id.shortdocument_thumbnailTop_image);
            thumbnailTopViewProgress = itemView
                    .findViewById(R.id.shortdocument_thumbnailTop_progress);
            titleView = (TextView) itemView.findViewById(R.id.shortdocument_titleAndSubtitle);
            issueAndDateView = (TextView) itemView.findViewById(R.id.shortdocument_issueAndDate_text);
            // The description view is looked up only so it can be hidden below.
            descriptionView = (TextView) itemView.findViewById(R.id.shortdocument_description);
            overflow = itemView.findViewById(R.id.document_item_overflow);
            border = itemView.findViewById(R.id.border_for_selection);

            // Hide a description field in the layout
            if (descriptionView != null) {
                // The null check lets layouts without the description id pass without error.
                descriptionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holder for document rows without a thumbnail. It keeps the row view itself as listItem, plus
     * a separate clickable area, and has no overflow view.
     */
    public final static class ViewHolderDocument {
        public final View listItem;
        public final TextView titleView;
        public final TextView issueAndDateView;
        public final TextView descriptionView;
        public final View clickableArea;
        public final View border;

        public ViewHolderDocument(@Nonnull View itemView) {
            // The row view is kept as well, so callers can act on the whole row and not only its
            // children.
            this.listItem = itemView;
            titleView = (TextView) itemView.findViewById(R.id.shortdocument_titleAndSubtitle);
            issueAndDateView = (TextView) itemView.findViewById(R.id.shortdocument_issueAndDate_text);
            descriptionView = (TextView) itemView.findViewById(R.id.shortdocument_description);
            clickableArea = itemView.findViewById(R.id.shortdocument_clickableArea);
            border = itemView.findViewById(R.id.border_for_selection);

            // Hide a description field in the layout
            if (descriptionView != null) {
                // Same rule as the top-image holder: the description is hidden when present and
                // skipped when absent.
                descriptionView.setVisibility(View.GONE);
            }
        }

    }

}
