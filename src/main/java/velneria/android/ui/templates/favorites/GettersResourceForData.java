/*
 * Prepares favorites list rows for binding by finding each row's child views by resource id,
 * wrapping them in a holder from ViewHoldersForItems, and storing that holder as the row's tag so
 * later binding can read it back without searching again. The video, audio, gallery and header
 * methods throw Resources.NotFoundException when a required view is absent. The document method
 * instead picks a holder type from Config's tablet flag. Each method expects a row inflated from
 * the layout whose ids it looks up.
 */
package velneria.android.ui.templates.favorites;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.utils.view.AspectRatioImageView;

public class GettersResourceForData {

    public static void getResourceForVideoData(View layoutItem){
        TextView textViewTitle = (TextView) layoutItem.findViewById(R.id.videos_title_textview);
        TextView textPubDate = (TextView) layoutItem.findViewById(R.id.videos_pubdate_textview);
        TextView textViewDuration = (TextView) layoutItem.findViewById(R.id.videos_duration_textview);
        ImageView imageViewThumbnail = (ImageView) layoutItem.findViewById(R.id.videos_image_thumbnail);
        ProgressBar progressBarLoader = (ProgressBar) layoutItem.findViewById(R.id.videos_loader_progressbar);
        View overflow = layoutItem.findViewById(R.id.videos_item_overflow);
        // The selection border uses one shared id across row types and is left out of the null
        // check, so it may reach the holder as null.
        View borderForSelection = layoutItem.findViewById(R.id.border_for_selection);

        // Every other view must be found. A row inflated from another layout, such as the audio
        // one, lacks these ids and makes the method throw instead of tagging the row.
        if (textViewTitle != null && textPubDate !=null  && textViewDuration != null &&
                imageViewThumbnail != null && progressBarLoader != null && overflow != null) {

            ViewHoldersForItems.ViewHolderVideo holderVideo = new ViewHoldersForItems.ViewHolderVideo
                    (textViewTitle,textPubDate,textViewDuration,imageViewThumbnail,progressBarLoader,overflow,borderForSelection);
            // setTag replaces any earlier tag, so calling this again on the same row swaps in a
            // fresh holder.
            layoutItem.setTag(holderVideo);
        } else
            throw new Resources.NotFoundException();
    }


    /**
     * Follows the video method step for step, but with the audio_ ids and ViewHolderAudio.
     */
    public static void getResourceForAudioData(View layoutItem){
        TextView textViewTitle = (TextView) layoutItem.findViewById(R.id.audio_title_textview);
        TextView textPubDate = (TextView) layoutItem.findViewById(R.id.audio_pubdate_textview);
        TextView textViewDuration = (TextView) layoutItem.findViewById(R.id.audio_duration_textview);
        ImageView imageViewThumbnail = (ImageView) layoutItem.findViewById(R.id.audio_image_thumbnail);
        ProgressBar progressBarLoader = (ProgressBar) layoutItem.findViewById(R.id.audio_loader_progressbar);
        View overflow = layoutItem.findViewById(R.id.audio_item_overflow);
        View borderForSelection = layoutItem.findViewById(R.id.border_for_selection);

        if (textViewTitle != null && textPubDate !=null  && textViewDuration != null &&
                imageViewThumbnail != null && progressBarLoader != null && overflow != null) {

            ViewHoldersForItems.ViewHolderAudio holderAudio = new ViewHoldersForItems.ViewHolderAudio
                    (textViewTitle, textPubDate, textViewDuration, imageViewThumbnail, progressBarLoader, overflow,borderForSelection);
            layoutItem.setTag(holderAudio);
        } else
            throw new Resources.NotFoundException();
    }


    /**
     * Header rows need only the favorites_header text view, and the method throws if it is absent.
     */
    public static void getResourceForSection(View layoutItem){
        TextView textViewHeader= (TextView) layoutItem.findViewById(R.id.favorites_header);
        if (textViewHeader !=null){
            ViewHoldersForItems.ViewHolderHeader viewHeader = new ViewHoldersForItems.ViewHolderHeader(textViewHeader);
            layoutItem.setTag(viewHeader);
        }else throw new Resources.NotFoundException();
    }


    public static void getResourceForGalleryData(View layoutItem){
        TextView textViewTitle = (TextView) layoutItem.findViewById(R.id.galleries_item_title);
        TextView textViewDateDescription = (TextView) layoutItem.findViewById(R.id.galleries_item_date);
        TextView textViewImagesCoutnDescription = (TextView) layoutItem.findViewById(R.id.galleries_item_images_count);
        AspectRatioImageView imageViewThumbnail =(AspectRatioImageView) layoutItem.findViewById(R.id.galleries_item_thumbnail_image);

        ProgressBar loaderProgress = (ProgressBar) layoutItem.findViewById(R.id.galleries_loader_progressbar);
        View overflow = layoutItem.findViewById(R.id.galleries_item_overflow);
        View borderForSelection = layoutItem.findViewById(R.id.border_for_selection);

        if (textViewTitle != null && textViewDateDescription !=null  && textViewImagesCoutnDescription!= null &&
                imageViewThumbnail != null && loaderProgress != null && overflow != null) {

            // Unlike the video and audio holders, this constructor takes the thumbnail first, so
            // the argument order must match ViewHolderGallery's signature.
            ViewHoldersForItems.ViewHolderGallery holderGallery = new ViewHoldersForItems.ViewHolderGallery
                    (imageViewThumbnail, textViewTitle, textViewDateDescription, textViewImagesCoutnDescription, loaderProgress, overflow, borderForSelection);
            layoutItem.setTag(holderGallery);

        } else  throw new Resources.NotFoundException();
    }

    public static void getResourceForDocument(View layoutView, Config mConfig){
        // Non-tablet layouts get ViewHolderDocument and tablet layouts get
        // TopImageViewHolderDocument. Both receive the whole row, so any view lookup happens in
        // their constructors, and this method itself checks nothing. mConfig must be non-null
        // because isTabletView is called on it.
        if (!mConfig.isTabletView()){
            ViewHoldersForItems.ViewHolderDocument viewHolder = new ViewHoldersForItems.ViewHolderDocument(layoutView);
            layoutView.setTag(viewHolder);
        }else {
            ViewHoldersForItems.TopImageViewHolderDocument viewHolder = new ViewHoldersForItems.TopImageViewHolderDocument(layoutView);
            layoutView.setTag(viewHolder);
        }
    }



}
