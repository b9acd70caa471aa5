/*
 * Static helpers that fill recycled favorites list rows with document, gallery, audio and video
 * data, wire their click and touch listeners, and keep each item's selected flag in step with the
 * connector's delete list. An adapter passes a row view whose tag already holds the matching view
 * holder. The bind method fills text, loads a local thumbnail file through Picasso, and shows the
 * border from the item's selected flag. In edit mode a click toggles that flag and reports it
 * through addDelItem; otherwise it opens the item. selectAllItemInBaseAdapter applies one selected
 * value to every item in the list, unpacking pairs or triples by column count.
 */
package velneria.android.ui.templates.favorites;

import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.templates.videos.VideoItem;
import velneria.android.ui.templates.videos.VideosAdapter;
import velneria.android.ui.utils.DateFormatter;

public class SettersForData {

    /**
     * Compared against DocumentItem.getType() to choose ITEM_NEWS over ITEM_DOC. equals is called
     * on the type, so a document with a null type throws wherever this comparison runs.
     */
    @Nonnull
    public static final String NEWS_TYPE = "news";

    /**
     * ****************************************************************************************************************
     * * Заполняем section
     * ***************************************************************************************************************
     */

    public static void setDataForSection(String name,
                                  View v) {
        // The view's tag must be a ViewHolderHeader; a tag of any other holder class makes this
        // cast throw ClassCastException.
        ViewHoldersForItems.ViewHolderHeader holder = (ViewHoldersForItems.ViewHolderHeader) v.getTag();
        holder.sectionTextView.setText(name);
    }

    /**
     * ****************************************************************************************************************
     * * Заполняем данные в items document
     * ***************************************************************************************************************
     */

    public static void setPhoneDocument(
            final DocumentItem document,
            View v,
            final boolean mSelectedFlag,
            final boolean mIsEditModeOn, final FavoritesBaseAdapter adapter) {

        // Phone layout binding, reached from setDocumentDataForItem when the config is not tablet
        // view. It takes the holder from the view tag. Unlike the tablet branch, it loads no
        // thumbnail and sets no touch overlay.
        final ViewHoldersForItems.ViewHolderDocument viewHolder = (ViewHoldersForItems.ViewHolderDocument) v.getTag();

        /// title & subtitle
        String title = document.getTitle();
        final String subtitle = document.getSubtitle();

        // Title and subtitle are merged into one span, styled with resources taken from the title
        // view itself, so no separate Context is needed here.
        SpannableString spanString = FormattingTextSource.formatTitle(title, subtitle, viewHolder.titleView.getResources());
        viewHolder.titleView.setText(spanString);

        /// publishing
        Settings.KomPublishing komPublishing = adapter.getSettings().getPublishingById(document.getPublishingId());
        // The publishing record is looked up by the document's publishing id. Its name, periodical
        // flag and color, plus the issue number and unix publish time, build the single
        // issue-and-date line.
        SpannableString issueAndDate = FormattingTextSource.formatIssueAndDate(komPublishing.name, komPublishing.isPeriodical, komPublishing.color, document.getIssueNumber(),
                document.getPubDateUnixTime());
        viewHolder.issueAndDateView.setText(issueAndDate);

        /// select item
        if (document.isSelected()) viewHolder.border.setVisibility(View.VISIBLE);
        else viewHolder.border.setVisibility(View.GONE);

        // The border above is set in both branches so a recycled row never keeps the previous
        // item's highlight. The listener goes on clickableArea rather than the whole row. Each
        // bind replaces the listener, so it always captures the current document and holder.
        viewHolder.clickableArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // mIsEditModeOn is captured when the row is bound. If edit mode changes later, the
                // row has to be bound again for this listener to see the new mode.
                if (mIsEditModeOn) {
                    // Toggling flips the item's flag and its border, then reports the new state.
                    // false asks addDelItem to take the item out of the delete list, true to add
                    // it. The news or document type is picked the same way as in
                    // selectAllItemInBaseAdapter.
                    if (document.isSelected()) {
                        document.setSelected(false);
                        viewHolder.border.setVisibility(View.GONE);
                        addDelItem(document.getId(),
                                (document.getType().equals(NEWS_TYPE)) ? FavoritesItem.ITEM_NEWS : FavoritesItem.ITEM_DOC, false, adapter);
                    } else {
                        document.setSelected(true);
                        viewHolder.border.setVisibility(View.VISIBLE);
                        addDelItem(document.getId(),
                                (document.getType().equals(NEWS_TYPE)) ? FavoritesItem.ITEM_NEWS : FavoritesItem.ITEM_DOC, true, adapter);
                    }
                } else {
                    // Outside edit mode the click opens the document through the connector's link
                    // handling.
                    if (adapter.getConnector() != null)
                        adapter.getConnector().handleLinkClick(document);
                }
            }
        });
    }

    /**
     * Entry point for document rows. If config, context, connector or settings is missing, it
     * returns without touching the view, so the row keeps whatever a previous bind left in it.
     * Phone layouts are delegated and the method returns early.
     */
    public static void setDocumentDataForItem(
            final DocumentItem document,
            View v,
            final boolean mSelectedFlag,
            final boolean mIsEditModeOn, final FavoritesBaseAdapter adapter) {

        if (adapter.getConfig() == null || adapter.getContext() == null ||
                adapter.getConnector() == null || adapter.getSettings() == null) {
            return;
        }

        if (!adapter.getConfig().isTabletView()) {
            setPhoneDocument(document, v, mSelectedFlag, mIsEditModeOn, adapter);
            return;
        }

        // The tablet row uses a holder with a top thumbnail and a pressed overlay, so its tag must
        // be a TopImageViewHolderDocument.
        final ViewHoldersForItems.TopImageViewHolderDocument viewHolder = (ViewHoldersForItems.TopImageViewHolderDocument) v.getTag();

        /// title & subtitle
        String title = document.getTitle();
        final String subtitle = document.getSubtitle();
        SpannableString spanString = FormattingTextSource.formatTitle(title, subtitle, viewHolder.titleView.getResources());
        viewHolder.titleView.setText(spanString);

        /// publishing
        Settings.KomPublishing komPublishing = adapter.getSettings().getPublishingById(document.getPublishingId());
        SpannableString issueAndDate = FormattingTextSource.formatIssueAndDate(komPublishing.name, komPublishing.isPeriodical, komPublishing.color, document.getIssueNumber(),
                document.getPubDateUnixTime()
        );
        viewHolder.issueAndDateView.setText(issueAndDate);

        /// picasso
        String url = document.getThumbnailPath();
        // The thumbnail path is a local file path, not a URL, despite the variable name; see
        // setPicassoImage.
        setPicassoImage(url, viewHolder, adapter);

        if (document.isSelected()) viewHolder.border.setVisibility(View.VISIBLE);
        else viewHolder.border.setVisibility(View.GONE);

        // Here the listener goes on the whole row. Every selection change is reported as ITEM_DOC,
        // while the phone branch reports news documents as ITEM_NEWS.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsEditModeOn) {
                    if (document.isSelected()) {
                        document.setSelected(false);
                        viewHolder.border.setVisibility(View.GONE);
                        addDelItem(document.getId(), FavoritesItem.ITEM_DOC, false, adapter);
                    } else {
                        document.setSelected(true);
                        viewHolder.border.setVisibility(View.VISIBLE);
                        addDelItem(document.getId(), FavoritesItem.ITEM_DOC, true, adapter);
                    }
                } else {
                    if (adapter.getConnector() != null)
                        adapter.getConnector().handleLinkClick(document);
                }

            }
        });

        // The overflow overlay shows while a finger is down and hides on release or cancel.
        // Returning false leaves the event unconsumed, so the click listener above still receives
        // the tap.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        viewHolder.overflow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        viewHolder.overflow.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        viewHolder.overflow.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Loads the document thumbnail from a local file into the tablet holder. On success the
     * spinner is removed and the image shown. On error both become INVISIBLE, keeping their space.
     * A null path means nothing to load yet, so the spinner stays visible and the image hidden.
     */
    public static void setPicassoImage(String url,
                                        final ViewHoldersForItems.TopImageViewHolderDocument viewHolder,
                                        FavoritesBaseAdapter adapter) {
        if (url != null) {
            // Picasso.with returns the shared instance for the adapter's context. The load runs
            // asynchronously, so the callback may fire after this method has returned.
            Picasso.with(adapter.getContext()).load(new File(url)).into(viewHolder.thumbnailTopViewImage,
                    new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            viewHolder.thumbnailTopViewProgress.setVisibility(View.GONE);
                            viewHolder.thumbnailTopViewImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.thumbnailTopViewProgress.setVisibility(View.INVISIBLE);
                            viewHolder.thumbnailTopViewImage.setVisibility(View.INVISIBLE);
                        }

                    }
            );
        } else {
            viewHolder.thumbnailTopViewProgress.setVisibility(View.VISIBLE);
            viewHolder.thumbnailTopViewImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ****************************************************************************************************************
     * * Заполняем данные в items gallery
     * ***************************************************************************************************************
     */

    public static void setGalleryDataForItem(
            final GalleryItem galleryItem,
            View v,
            boolean mSelectedFlag,
            final boolean mIsEditModeOn, final FavoritesBaseAdapter adapter) {

        if (adapter.getConfig() == null || adapter.getContext() == null ||
                adapter.getConnector() == null || adapter.getSettings() == null) {
            return;
        }

        final ViewHoldersForItems.ViewHolderGallery holder = (ViewHoldersForItems.ViewHolderGallery) v.getTag();
        // The overlay is reset on every bind so a recycled row does not stay darkened from a press
        // on another item.
        holder.overflow.setVisibility(View.GONE);

        ///title
        holder.titleTextView.setText(galleryItem.title);
        // The gallery's pubDate is passed to DateFormatter.formatTime with false as the second
        // argument. The picture count is the size of the photos list, so photos must be non-null.
        holder.dateTextView.setText(DateFormatter.formatTime(galleryItem.pubDate, false));
        ///picture quantity
        holder.picsCountTextView.setText(String.valueOf(galleryItem.photos.size()));
        /// picasso
        String url = galleryItem.getThumbnailListPath();
        // On success the spinner goes and the image appears. The error callback changes nothing,
        // so a failed load leaves the spinner and image as they were before the call.
        if (url != null) {
            Picasso.with(adapter.getContext()).load(new File(url)).into(holder.thumbnailImageView,
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.thumbnailImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    }
            );
        } else {
            ///если url == nullm что означет, что загрузка еще не начиналась
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.thumbnailImageView.setVisibility(View.INVISIBLE);
        }

        // The border is set from the stored flag in both branches, for the same recycling reason
        // as the document rows.
        if (galleryItem.isSelected())
            holder.border.setVisibility(View.VISIBLE);
        else
            holder.border.setVisibility(View.GONE);

        // Galleries report ITEM_FOTO when toggled. Outside edit mode they open GalleryActivity
        // directly instead of going through the connector's link handling.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mIsEditModeOn) {
                    if (galleryItem.isSelected()) {
                        galleryItem.setSelected(false);
                        holder.border.setVisibility(View.GONE);
                        addDelItem(galleryItem.getId(), FavoritesItem.ITEM_FOTO, false, adapter);
                    } else {
                        galleryItem.setSelected(true);
                        holder.border.setVisibility(View.VISIBLE);
                        addDelItem(galleryItem.getId(), FavoritesItem.ITEM_FOTO, true, adapter);
                    }
                } else {

                    // A fresh unique page id is generated first. The incremental id is then looked
                    // up for that id, so the two calls must stay in this order. The sub-image id
                    // is passed to the intent as a string.
                    int uniquePageId = adapter.getConnector().generateNextUniquePageId();
                    int pageIncrementId = adapter.getConnector().getPageIncrementalId(uniquePageId);

                    adapter.getContext().startActivity(
                            GalleryActivity.createIntent(
                                    adapter.getContext(),
                                    galleryItem.getId(),
                                    uniquePageId,
                                    pageIncrementId,
                                    String.valueOf(galleryItem.getSubIdImage())));
                }
            }
        });

        // Same press overlay as the other rows. It returns false so the click still goes through.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.overflow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * ****************************************************************************************************************
     * * Заполняем данные в items audio
     * ***************************************************************************************************************
     */

    public static void setAudioDataForItem(
            final AudioItem audio,
            View v,
            boolean mSelectedFlag,
            final boolean mIsEditModeOn, final FavoritesBaseAdapter adapter) {

        if (adapter.getConfig() == null || adapter.getContext() == null ||
                adapter.getConnector() == null || adapter.getSettings() == null) {
            return;
        }

        // Audio rows reuse the gallery pattern: reset the overlay, fill the title and the duration
        // formatted by VideosAdapter.getDurationString, load the thumbnail, then set the border
        // and listeners.
        final ViewHoldersForItems.ViewHolderAudio holder = (ViewHoldersForItems.ViewHolderAudio) v.getTag();
        holder.overflow.setVisibility(View.GONE);

        ///title
        holder.titleTextView.setText(audio.getTitle());
        /// duration
        holder.durationTextview.setText(VideosAdapter.getDurationString(audio.getDuration()));
        /// picasso
        String url = audio.getThumbnailPath();
        // The duration label is shown only once the thumbnail has loaded, together with the image.
        // With a null path it is hidden alongside the image while the spinner shows.
        if (url != null) {
            Picasso.with(adapter.getContext()).load(new File(url)).into(holder.thumbnailImageView,
                    new com.squareup.picasso.Callback() {

                        @Override
                        public void onSuccess() {
                            holder.durationTextview.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.thumbnailImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }

                    }
            );
        } else {
            ///если url == nullm что означет, что загрузка еще не начиналась
            holder.durationTextview.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.thumbnailImageView.setVisibility(View.INVISIBLE);
        }

        if (audio.isSelected()) holder.border.setVisibility(View.VISIBLE);
        else holder.border.setVisibility(View.GONE);

        // Edit mode toggles selection as ITEM_AUD; otherwise the audio item is passed to the
        // connector's link handling.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mIsEditModeOn) {
                    if (audio.isSelected()) {
                        audio.setSelected(false);
                        holder.border.setVisibility(View.GONE);
                        addDelItem(audio.getId(), FavoritesItem.ITEM_AUD, false, adapter);
                    } else {
                        audio.setSelected(true);
                        holder.border.setVisibility(View.VISIBLE);
                        addDelItem(audio.getId(), FavoritesItem.ITEM_AUD, true, adapter);
                    }
                } else {
                    if (adapter.getConnector() != null)
                        adapter.getConnector().handleLinkClick(audio);
                }
            }
        });

        // Pressed overlay identical to the other rows; false keeps click delivery intact.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.overflow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

    }

    /**
     * ******************************************************************************************************************
     * заполняем данные в items videos
     * ******************************************************************************************************************
     */

    public static void setVideoDataForItem(
            final VideoItem video,
            View v,
            boolean mSelectedFlag,
            final boolean mIsEditModeOn, final FavoritesBaseAdapter adapter) {

        if (adapter.getConfig() == null || adapter.getContext() == null ||
                adapter.getConnector() == null || adapter.getSettings() == null) {
            return;
        }

        // Video rows add a formatted publish date to the audio layout's title and duration. The
        // thumbnail rules, with duration shown only after a successful load, are the same.
        final ViewHoldersForItems.ViewHolderVideo holder = (ViewHoldersForItems.ViewHolderVideo) v.getTag();
        holder.overflow.setVisibility(View.GONE);

        ///title
        holder.titleTextView.setText(video.getTitle());
        /// duration
        holder.durationTextview.setText(VideosAdapter.getDurationString(video.getDuration()));
        /// pub date
        holder.pubdateTextView.setText(DateFormatter.formatTime(video.getPubDate(), false));
        /// picasso
        String url = video.getThumbnailPath();
        if (url != null) {
            Picasso.with(adapter.getContext()).load(new File(url)).into(holder.thumbnailImageView,
                    new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.durationTextview.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.thumbnailImageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    }
            );
        } else {
            ///если url == nullm что означет, что загрузка еще не начиналась
            holder.durationTextview.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.thumbnailImageView.setVisibility(View.INVISIBLE);
        }

        if (video.isSelected()) holder.border.setVisibility(View.VISIBLE);
        else holder.border.setVisibility(View.GONE);

        // Edit mode toggles selection as ITEM_VID; otherwise the video goes to the connector's
        // link handling.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mIsEditModeOn) {
                    if (video.isSelected()) {
                        video.setSelected(false);
                        holder.border.setVisibility(View.GONE);
                        addDelItem(video.getId(), FavoritesItem.ITEM_VID, false, adapter);
                    } else {
                        video.setSelected(true);
                        holder.border.setVisibility(View.VISIBLE);
                        addDelItem(video.getId(), FavoritesItem.ITEM_VID, true, adapter);
                    }
                } else {
                    if (adapter.getConnector() != null)
                        adapter.getConnector().handleLinkClick(video);
                }
            }
        });

        // Pressed overlay, not consuming the event so the click listener still fires.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.overflow.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        holder.overflow.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Wraps the item in a new FavoritesFragment.DeleteItem and hands it with the flag to the
     * connector. The string id is parsed with Long.decode, which accepts decimal, 0x/# hex and
     * leading-zero octal: "42" gives 42, "0x1F" gives 31, "010" gives 8. A non-numeric id throws
     * NumberFormatException. The connector must be non-null here; only the bind methods check it
     * first.
     */
    public static void addDelItem(String id,
                                   int dataType,
                                   boolean isDeleteTrue,
                                   FavoritesBaseAdapter adapter) {
        adapter.getConnector().addDelItemToListForDelete(new FavoritesFragment.DeleteItem(Long.decode(id), dataType), isDeleteTrue);
    }

    /**
     * Sets every item in the list to one selected state and reports each through addDelItem, so
     * item flags and the delete list stay consistent. Document and news rows split by layout:
     * phone rows hold single documents, tablet rows hold groups. Gallery, audio and video rows
     * always go through the column helpers. A numberColumn other than 2 or 3 makes those helpers
     * select nothing.
     */
    public static void selectAllItemInBaseAdapter(List<FavoritesItem> list, Config config,
                                           boolean selected,
                                           FavoritesBaseAdapter adapter,
                                           int numberColumn) {
        DocumentItem documentItem;
        for (FavoritesItem favoritesItem : list) {
            // ITEM_DOC and ITEM_NEWS rows share one path. The reported type is taken from each
            // document's own type string, not from the row type.
            if (favoritesItem.type == FavoritesItem.ITEM_DOC || favoritesItem.type == FavoritesItem.ITEM_NEWS) {
                if (!config.isTabletView()) {
                    // In phone mode the document field holds a single DocumentItem. In tablet mode
                    // the same field is cast to DocumentPair in addDocument, so its runtime type
                    // depends on the layout.
                    documentItem = (DocumentItem) favoritesItem.document;
                    if (documentItem != null) {
                        documentItem.setSelected(selected);
                        addDelItem(documentItem.getId(), (documentItem.getType().equals(NEWS_TYPE)) ? FavoritesItem.ITEM_NEWS : FavoritesItem.ITEM_DOC, selected, adapter);
                    }
                    // The news field is checked independently of the document field, so a row
                    // carrying both reports both.
                    documentItem = favoritesItem.news;
                    if (documentItem != null) {
                        documentItem.setSelected(selected);
                        addDelItem(documentItem.getId(), (documentItem.getType().equals(NEWS_TYPE)) ? FavoritesItem.ITEM_NEWS : FavoritesItem.ITEM_DOC, selected, adapter);
                    }
                } else {
                    addDocument(numberColumn, favoritesItem, selected, adapter);
                }
            } else if (favoritesItem.type == FavoritesItem.ITEM_FOTO) {
                addGallery(numberColumn, favoritesItem, selected, adapter);
            } else if (favoritesItem.type == FavoritesItem.ITEM_AUD) {
                addAudio(numberColumn, favoritesItem, selected, adapter);
            } else if (favoritesItem.type == FavoritesItem.ITEM_VID) {
                addVideo(numberColumn, favoritesItem, selected, adapter);
            }
        }
    }

    /**
     * Chooses the pair or the triple field by column count, then selects and reports each non-null
     * member as ITEM_VID. For example, numberColumn 3 with two videos in the triple updates first
     * and second and skips the null third.
     */
    private static void addVideo(int numberColumn, FavoritesItem favoritesItem, boolean selected, FavoritesBaseAdapter adapter) {
        VideoItem first = null;
        VideoItem second = null;
        VideoItem third = null;
        if (numberColumn == 2) {
            first = favoritesItem.video.first;
            second = favoritesItem.video.second;
        } else if (numberColumn == 3) {
            first = favoritesItem.videoTriple.first;
            second = favoritesItem.videoTriple.second;
            third = favoritesItem.videoTriple.third;
        }

        if (first != null) {
            first.setSelected(selected);
            addDelItem(first.getId(), FavoritesItem.ITEM_VID, selected, adapter);
        }
        if (second != null) {
            second.setSelected(selected);
            addDelItem(second.getId(), FavoritesItem.ITEM_VID, selected, adapter);
        }
        if (third != null) {
            third.setSelected(selected);
            addDelItem(third.getId(), FavoritesItem.ITEM_VID, selected, adapter);
        }
    }

    /**
     * Same scheme as addVideo for audio rows: the pair for two columns, the triple for three, and
     * each non-null member reported as ITEM_AUD.
     */
    private static void addAudio(int numberColumn, FavoritesItem favoritesItem, boolean selected, FavoritesBaseAdapter adapter) {
        AudioItem first = null;
        AudioItem second = null;
        AudioItem third = null;
        if (numberColumn == 2) {
            first = favoritesItem.audio.first;
            second = favoritesItem.audio.second;
        } else if (numberColumn == 3) {
            first = favoritesItem.audioTriple.first;
            second = favoritesItem.audioTriple.second;
            third = favoritesItem.audioTriple.third;
        }

        if (first != null) {
            first.setSelected(selected);
            addDelItem(first.getId(), FavoritesItem.ITEM_AUD, selected, adapter);
        }
        if (second != null) {
            second.setSelected(selected);
            addDelItem(second.getId(), FavoritesItem.ITEM_AUD, selected, adapter);
        }
        if (third != null) {
            third.setSelected(selected);
            addDelItem(third.getId(), FavoritesItem.ITEM_AUD, selected, adapter);
        }

    }

    /**
     * Gallery slots hold wrappers whose getGallery gives the item. The first wrapper is
     * dereferenced without a check, so it must exist, while the second and third may be null.
     */
    private static void addGallery(int numberColumn, FavoritesItem favoritesItem, boolean selected, FavoritesBaseAdapter adapter) {
        GalleryItem first = null;
        GalleryItem second = null;
        GalleryItem third = null;
        if (numberColumn == 2) {
            first = favoritesItem.gallery.first.getGallery();
            if (favoritesItem.gallery.second != null) {
                second = favoritesItem.gallery.second.getGallery();
            }
        } else if (numberColumn == 3) {
            first = favoritesItem.galleryTriple.first.getGallery();
            if (favoritesItem.galleryTriple.second != null) {
                second = favoritesItem.galleryTriple.second.getGallery();
            }
            if (favoritesItem.galleryTriple.third != null) {
                third = favoritesItem.galleryTriple.third.getGallery();
            }
        }

        if (first != null) {
            first.setSelected(selected);
            addDelItem(first.getId(), FavoritesItem.ITEM_FOTO, selected, adapter);
        }
        if (second != null) {
            second.setSelected(selected);
            addDelItem(second.getId(), FavoritesItem.ITEM_FOTO, selected, adapter);
        }
        if (third != null) {
            third.setSelected(selected);
            addDelItem(third.getId(), FavoritesItem.ITEM_FOTO, selected, adapter);
        }

    }

    /**
     * Tablet document rows: two columns cast the document field to DocumentPair, three use
     * documentTriple. Every member is reported as ITEM_DOC, as in the tablet click handler.
     */
    private static void addDocument(int numberColumn, FavoritesItem favoritesItem, boolean selected, FavoritesBaseAdapter adapter) {
        DocumentItem first = null;
        DocumentItem second = null;
        DocumentItem third = null;
        if (numberColumn == 2) {
            // The cast assumes the adapter built a DocumentPair for two-column tablet layouts; any
            // other type in this field throws ClassCastException.
            first = ((DataFavoritesClasses.DocumentPair) favoritesItem.document).first;
            second = ((DataFavoritesClasses.DocumentPair) favoritesItem.document).second;
        } else if (numberColumn == 3) {
            first = favoritesItem.documentTriple.first;
            second = favoritesItem.documentTriple.second;
            third = favoritesItem.documentTriple.third;
        }

        if (first != null) {
            first.setSelected(selected);
            addDelItem(first.getId(), FavoritesItem.ITEM_DOC, selected, adapter);
        }
        if (second != null) {
            second.setSelected(selected);
            addDelItem(second.getId(), FavoritesItem.ITEM_DOC, selected, adapter);
        }
        if (third != null) {
            third.setSelected(selected);
            addDelItem(third.getId(), FavoritesItem.ITEM_DOC, selected, adapter);
        }
    }
}
