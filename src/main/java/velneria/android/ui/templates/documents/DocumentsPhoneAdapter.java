/*
 * Phone list adapter for documents that gives each document one of three row layouts (big image,
 * small image or no image) and can put a header row at the top. The layout comes from the tile
 * width, and a row falls back to no image when the chosen layout has no thumbnail URL. Each layout
 * has a type processor that creates its view holder, reads and stores the matching thumbnail URL
 * and path, and fills the views. All three document processors share fillBaseViewHolder for the
 * title, description, bottom gap, issue and date, and click handling. Banner positions count
 * document rows only and step over pinned and header rows.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;

import timber.log.Timber;

public class DocumentsPhoneAdapter extends DocumentsBaseAdapter {
    /**
     * Must equal the number of distinct view type ids below (0 to 3); the base adapter receives
     * it, so adding a layout means raising it.
     */
    private static final int VIEW_TYPE_COUNT = 4;

    /**
     * Tile widths that getTypeProcessor compares against; any other width gets the no-image
     * layout.
     */
    private static final int PHONE_TILE_SMALL_IMAGE = 2;
    private static final int PHONE_TILE_BIG_IMAGE = 3;

    private static final int VIEW_TYPE_NO_IMAGE = 0;
    private static final int VIEW_TYPE_SMALL_IMAGE = 1;
    private static final int VIEW_TYPE_BIG_IMAGE = 2;
    private static final int VIEW_TYPE_HEADER_VIEW = 3;

    /**
     * When non-null, indexCells puts a header row at list position 0.
     */
    @Nullable
    private DocumentsHeaderController.IHeaderFiller mHeaderFiller;

    @Nonnull
    private final ITypeProcessor<DocumentsItem> mBigImageTypeProcessor;
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mSmallImageTypeProcessor;
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mNoImageTypeProcessor;
    @Nonnull
    private final ITypeProcessor<DocumentsHeaderController.IHeaderFiller> mHeaderViewTypeProcessor;
    /**
     * For periodicals the issue-and-date line is hidden and the no-image title spacer is shown.
     */
    private boolean mIsPeriodical;

    public DocumentsPhoneAdapter(@Nonnull Context context, @Nonnull DocumentsViewController.IDocumentsConnector connector,
                                 boolean documentsAreInPortrait, boolean isPeriodical) {
        super(context, connector, documentsAreInPortrait, VIEW_TYPE_COUNT);

        mBigImageTypeProcessor = new BigImageTypeProcessor(VIEW_TYPE_BIG_IMAGE, R.layout.kom_phone_documents_document_item_bigimage);
        mSmallImageTypeProcessor = new SmallImageTypeProcessor(VIEW_TYPE_SMALL_IMAGE, R.layout.kom_phone_documents_document_item_smallimage);
        mNoImageTypeProcessor = new NoImageTypeProcessor(VIEW_TYPE_NO_IMAGE, R.layout.kom_phone_documents_document_item_noimage);
        mHeaderViewTypeProcessor = new HeaderViewTypeProcessor(R.layout.kom_documents_list_header_view_container);

        mIsPeriodical = isPeriodical;
    }

    /**
     * Only stores the filler; the header row is added or dropped the next time indexCells runs.
     */
    public void setHeaderFiller(@Nullable DocumentsHeaderController.IHeaderFiller headerFiller) {
        mHeaderFiller = headerFiller;
    }

    @Override
    protected @Nonnull ITypeProcessor<DocumentsItem> getTypeProcessor(@Nonnull DocumentsItem.Tile tile, @Nonnull DocumentsItem document) {
        ITypeProcessor<DocumentsItem> typeProcessor;
        // Width 3 gives the big image layout, width 2 the small image layout, and anything else,
        // such as 1, the no-image layout.
        if (tile.getWidth() == PHONE_TILE_BIG_IMAGE)
            typeProcessor = mBigImageTypeProcessor;
        else if (tile.getWidth() == PHONE_TILE_SMALL_IMAGE)
            typeProcessor = mSmallImageTypeProcessor;
        else
            typeProcessor = mNoImageTypeProcessor;

        // The chosen processor is downgraded when it has no URL: a width-3 tile whose 2x1
        // thumbnail URL is null or empty is shown as a no-image row.
        String url = typeProcessor.getUrl(document);
        if (url == null || url.length() == 0)
            typeProcessor = mNoImageTypeProcessor;

        return typeProcessor;
    }

    @Override
    protected int getNumberOfLoadingMoreItems() {
        // One row is reserved for the loading-more indicator.
        return 1;
    }

    @Override
    protected void indexLoadingCells() {
    }

    @Override
    protected void indexCells(@Nonnull List<ListItem2> inOutPosition2ItemInfo) {
        if (mHeaderFiller != null) {
            // Inserting at index 0 shifts every other indexed entry down by one.
            inOutPosition2ItemInfo.add(0, new ListItem2(mHeaderFiller, mHeaderViewTypeProcessor));
        }
    }

    @Override
    protected int findSuitableBannerPosition(int insertPosition) {
        // Turns insertPosition, counted in document rows, into a list position by adding the
        // pinned and header rows that come before that many documents. Example: rows [header,
        // pinned, doc, doc, pinned, doc] with insertPosition 2 give nSectionHeaders 2 and
        // nDocuments 2, and the loop stops at position 4, so the result is min(4, 6) = 4.
        int nSectionHeaders = 0;
        int nDocuments = 0;
        for (int position = 0; position < getCount(); ++position) {
            ListItem2 item = getItem(position);
            // The check comes before counting, so pinned rows after the insertPosition-th document
            // row do not push the banner further down.
            if (nDocuments >= insertPosition)
                break;

            // Any row that is neither pinned nor a header counts as a document here, whatever it
            // shows.
            int viewType = item.typeParams.viewType;
            if (isItemViewTypePinned(viewType) || viewType == VIEW_TYPE_HEADER_VIEW)
                ++nSectionHeaders;
             else
                ++nDocuments;
        }

        // Clamped to getCount, so a position beyond the end becomes an append.
        return Math.min(insertPosition + nSectionHeaders, getCount());
    }

    /**
     * Big image rows use the document's 2x1 thumbnail fields and resize the image to the container
     * width.
     */
    private class BigImageTypeProcessor extends DocumentsItemTypeProcessor {
        public BigImageTypeProcessor(int viewType, int layoutResourceId) {
            super(viewType, layoutResourceId);
        }

        @Override
        public boolean isClickable(@Nonnull DocumentsItem document) {
            // Returns false; taps reach onItemClick through the listener that fillBaseViewHolder
            // sets on clickableArea.
            return false;
        }

        @Override
        public @Nonnull IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new BigImageViewHolder(view);
        }

        @Override
        @Nullable
        public String getUrl(@Nonnull DocumentsItem data) {
            return data.getThumbnail2X1Url();
        }

        @Override
        @Nullable
        public String getDownloadedUrl(@Nonnull DocumentsItem document) {
            return document.getDownloaded2x1Url();
        }

        @Override
        @Nullable
        public String getPath(@Nonnull DocumentsItem data) {
            return data.getThumbnail2x1Path();
        }

        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsItem document, @Nullable String downloadedUrl, @Nullable String path) {
            document.setDownloaded2x1Url(downloadedUrl);
            document.setThumbnail2x1Path(path);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, final @Nonnull DocumentsItem document, int position) {
            // A holder of the wrong type is left unfilled.
            if (!(viewHolderObject instanceof BigImageViewHolder))
                return;

            final BigImageViewHolder viewHolder = (BigImageViewHolder) viewHolderObject;
            fillBaseViewHolder(viewHolder, document, position);

            // scale bitmap on image view. NOTE: this actions completed in UI thread
            final View bigViewContainer = viewHolder.thumbnailBigViewContainer;
            final View imageView = viewHolder.thumbnailBigViewImage;
            final View progressView = viewHolder.thumbnailBigViewProgress;

            ViewTreeObserver obs = imageView.getViewTreeObserver();
            // The resolution string has the form "WxH"; a part that cannot be read becomes 0.
            int[] resolutionBuffer = fillParseResolution(document.getThumbnail2x1Resolution());
            final int imageWidth = resolutionBuffer[0];
            final int imageHeight = resolutionBuffer[1];
            int bigWidth = bigViewContainer.getMeasuredWidth();
            // Example: resolution "800x400" in a 360 px wide container gives 360 * 400 / 800 =
            // 180. If the image view is already 180 tall, no listener is added. A container that
            // has not been measured (width 0) always gets the listener.
            int scaledHeight = imageHeight != 0 && imageWidth != 0 ? bigWidth * imageHeight / imageWidth : 0;
            // A zero width or height in the resolution means the aspect ratio is unknown, so the
            // image keeps its layout size.
            if (imageHeight == 0 || imageWidth == 0 || (bigWidth != 0 && scaledHeight == imageView.getHeight()))
                return;

            // Sizing waits until just before the next draw, when the container has a measured
            // width.
            obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver obs = imageView.getViewTreeObserver();
                    // Removed first so that each bind resizes only once and listeners do not build
                    // up on a recycled view.
                    obs.removeOnPreDrawListener(this);

                    int bigWidth = bigViewContainer.getMeasuredWidth();
                    // Integer division truncates, so with width 361 and "800x400" the height is
                    // 180.
                    int bigHeight = imageHeight * bigWidth / imageWidth;

                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = bigWidth;
                    params.height = bigHeight;

                    // The progress view gets the same size, so the placeholder takes up the area
                    // the image will fill.
                    params = progressView.getLayoutParams();
                    params.width = bigWidth;
                    params.height = bigHeight;

                    imageView.requestLayout();

                    // Returning false cancels this draw so the frame is drawn again after the
                    // relayout, at the new size.
                    return false;
                }
            });
        }

        /**
         * Splits at the first lowercase 'x' and parses each side on its own. A side that fails to
         * parse is logged and left at 0: "640x" gives {640, 0}, and a string with no 'x' gives {0,
         * 0}.
         */
        private @Nonnull int[] fillParseResolution(@Nonnull String bigImageResolution) {
            final char X = 'x';
            int x_char_index = bigImageResolution.indexOf(X);

            // if string not contain "x" char then width = height = 0
            int[] width_height = { 0, 0 };
            if (x_char_index == -1)
                return width_height;

            try {
                width_height[0] = Integer.parseInt(bigImageResolution.substring(0, x_char_index));
            } catch (NumberFormatException ex) {
                Timber.e("DocumentsPhoneAdapter.fillParseResolution(). width-parse. Incorrect string: " + bigImageResolution);
            }

            try {
                width_height[1] = Integer.parseInt(bigImageResolution.substring(x_char_index + 1));
            } catch (NumberFormatException ex) {
                Timber.e("DocumentsPhoneAdapter.fillParseResolution(). height-parse. Incorrect string: " + bigImageResolution);
            }
            return width_height;
        }
    }

    /**
     * Small image rows use the 1x1 thumbnail fields and no resizing is done.
     */
    private class SmallImageTypeProcessor extends DocumentsItemTypeProcessor {
        public SmallImageTypeProcessor(int viewType, int layoutResourceId) {
            super(viewType, layoutResourceId);
        }

        @Override
        public boolean isClickable(@Nonnull DocumentsItem document) {
            return false;
        }

        @Override
        public @Nonnull IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new SmallImageViewHolder(view);
        }

        @Override
        @Nullable
        public String getUrl(@Nonnull DocumentsItem data) {
            return data.getThumbnail1X1Url();
        }

        @Override
        @Nullable
        public String getDownloadedUrl(@Nonnull DocumentsItem document) {
            return document.getDownloaded1x1Url();
        }

        @Override
        @Nullable
        public String getPath(@Nonnull DocumentsItem data) {
            return data.getThumbnail1x1Path();
        }

        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsItem document, @Nullable String downloadedUrl, @Nullable String path) {
            document.setDownloaded1x1Url(downloadedUrl);
            document.setThumbnail1x1Path(path);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, final @Nonnull DocumentsItem document, final int position) {
            if (!(viewHolderObject instanceof SmallImageViewHolder))
                return;

            SmallImageViewHolder viewHolder = (SmallImageViewHolder) viewHolderObject;
            fillBaseViewHolder(viewHolder, document, position);
        }

    }

    /**
     * Rows without a thumbnail; the URL and path handling comes from
     * NoImageDocumentsItemTypeProcessor.
     */
    private class NoImageTypeProcessor extends NoImageDocumentsItemTypeProcessor {
        public NoImageTypeProcessor(int viewType, int layoutResourceId) {
            super(viewType, layoutResourceId);
        }

        @Override
        public boolean isClickable(@Nonnull DocumentsItem document) {
            return false;
        }

        @Override
        public @Nonnull IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new NoImagesViewHolder(view);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, final @Nonnull DocumentsItem document, final int position) {
            if (!(viewHolderObject instanceof NoImagesViewHolder))
                return;

            final NoImagesViewHolder viewHolder = (NoImagesViewHolder) viewHolderObject;
            // The spacer is shown for periodicals, whose issue-and-date line fillBaseViewHolder
            // hides.
            viewHolder.titleSpace.setVisibility(mIsPeriodical ? View.VISIBLE : View.GONE);
            fillBaseViewHolder(viewHolder, document, position);
        }
    }

    /**
     * Fills the parts shared by all document layouts, and sets both possible padding and
     * visibility values, since row views are reused between positions.
     */
    private void fillBaseViewHolder(@Nonnull final BaseDocumentsViewHolder viewHolder, @Nonnull final DocumentsItem document, @Nonnull final int position) {
        Resources resources = viewHolder.titleView.getResources();
        // The subtitle color comes from resources, with gray used when no Resources are available.
        viewHolder.titleView.setText(formatTitle(document.getTitle(),document.getSubtitle(), Color.BLACK, resources != null ? resources.getColor(R.color.kom_documents_documentItem_subtitle) : Color.GRAY));

        // Rows with an empty description hide that view so it takes no space.
        if (document.getDescription().length() > 0) {
            viewHolder.descriptionView.setText(document.getDescription());
            viewHolder.descriptionView.setVisibility(View.VISIBLE);
        }
        else
            viewHolder.descriptionView.setVisibility(View.GONE);
        // Bottom padding for list item should be 0 if the next item is pinned
        View listItem = viewHolder.listItem;
        // The next row is looked up in the adapter; the last row and rows followed by a non-pinned
        // row keep the full row gap.
        listItem.setPadding(listItem.getPaddingLeft(),
                            listItem.getPaddingTop(),
                            listItem.getPaddingRight(),
                            position + 1 < getCount() && getItem(position + 1).typeParams.isPinned ? 0 : listItem.getResources().getDimensionPixelSize(R.dimen.kom_documents_mosaic_rowsGaps));

        CharSequence issueAndDate = formatIssueAndDate(document);
        viewHolder.issueAndDateView.setText(issueAndDate);

        if (mIsPeriodical)
            viewHolder.issueAndDateView.setVisibility(View.GONE);

        // The listener captures the position given at bind time; binding the view again replaces
        // it. onItemClick gets null as the parent view.
        viewHolder.clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null, v, position, getItemId(position));
            }
        });
    }

    /**
     * Looks up the shared child views once per row view by id; every document layout must contain
     * these ids.
     */
    private static abstract class BaseDocumentsViewHolder implements IViewHolder {
        public final View listItem;
        public final TextView titleView;
        public final TextView issueAndDateView;
        public final TextView descriptionView;
        public final View clickableArea;

        public BaseDocumentsViewHolder(@Nonnull View view) {
            listItem = view;
            titleView = (TextView) view.findViewById(R.id.shortdocument_titleAndSubtitle);
            issueAndDateView = (TextView) view.findViewById(R.id.shortdocument_issueAndDate_text);
            descriptionView = (TextView) view.findViewById(R.id.shortdocument_description);
            clickableArea = view.findViewById(R.id.shortdocument_clickableArea);
        }
    }

    private static class SmallImageViewHolder extends BaseDocumentsViewHolder {
        public final View thumbnailSmallViewContainer;
        public final ImageView thumbnailSmallViewImage;
        public final View thumbnailSmallViewProgress;

        public SmallImageViewHolder(@Nonnull View view) {
            super(view);

            thumbnailSmallViewContainer = view.findViewById(R.id.shortdocument_thumbnailSmallRight_container);
            thumbnailSmallViewImage = (ImageView) view.findViewById(R.id.shortdocument_thumbnailSmallRight_image);
            thumbnailSmallViewProgress = view.findViewById(R.id.shortdocument_thumbnailSmallRight_progress);
        }

        @Override
        public @Nullable
        ImageView getImageView() {
            return thumbnailSmallViewImage;
        }

        @Override
        public @Nullable View getProgressView(){
            return thumbnailSmallViewProgress;
        }

    }

    /**
     * No image or progress views, so image loading has nothing to fill for these rows.
     */
    private static class NoImagesViewHolder extends BaseDocumentsViewHolder {
        public final Space titleSpace;

        public NoImagesViewHolder(@Nonnull View view) {
            super(view);

            titleSpace = (Space) view.findViewById(R.id.spacer_no_document_date);
        }

        @Override
        public @Nullable
        ImageView getImageView() {
            return null;
        }

        @Override
        public @Nullable
        View getProgressView() {
            return null;
        }

    }

    private static class BigImageViewHolder extends BaseDocumentsViewHolder {
        public final View thumbnailBigViewContainer;
        public final ImageView thumbnailBigViewImage;
        public final View thumbnailBigViewProgress;

        public BigImageViewHolder(@Nonnull View view) {
            super(view);

            thumbnailBigViewContainer = view.findViewById(R.id.shortdocument_thumbnailTop_container);
            thumbnailBigViewImage = (ImageView) view.findViewById(R.id.shortdocument_thumbnailTop_image);
            thumbnailBigViewProgress = view.findViewById(R.id.shortdocument_thumbnailTop_progress);
        }

        @Override
        public @Nullable
        ImageView getImageView() {
            return thumbnailBigViewImage;
        }

        @Override
        public @Nullable View getProgressView(){
            return thumbnailBigViewProgress;
        }
    }

    /**
     * Casting the root to FrameLayout requires the header container layout's root to be a
     * FrameLayout.
     */
    private static class HeaderViewViewHolder implements IViewHolder {
        public final FrameLayout view;

        public HeaderViewViewHolder(@Nonnull View view) {
            this.view = (FrameLayout) view;
        }

        @Override
        public @Nullable ImageView getImageView() {
            return null;
        }

        @Override
        public @Nullable View getProgressView() {
            return null;
        }
    }

    /**
     * The header row has no images, no node link and no click handling; only its content is filled
     * by the header filler.
     */
    private static class HeaderViewTypeProcessor implements ITypeProcessor<DocumentsHeaderController.IHeaderFiller> {
        @Nonnull private final TypeParams mTypeParams;

        HeaderViewTypeProcessor(int layoutResourceId) {
            mTypeParams = new TypeParams(VIEW_TYPE_HEADER_VIEW, layoutResourceId, false, false);
        }

        @Override
        public @Nonnull TypeParams getTypeParams() {
            return mTypeParams;
        }

        @Nullable
        @Override
        public String getUrl(@Nonnull DocumentsHeaderController.IHeaderFiller data) {
            return null;
        }

        @Override
        public @Nullable String getDownloadedUrl(@Nonnull DocumentsHeaderController.IHeaderFiller data) {return null;}

        @Override
        public @Nullable String getPath(@Nonnull DocumentsHeaderController.IHeaderFiller data) {
            return null;
        }

        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsHeaderController.IHeaderFiller data, @Nullable String downloadedUrl, @Nullable String path) {

        }

        @Override
        public @Nullable PageManager.INodeLink createNodeLink(@Nonnull DocumentsHeaderController.IHeaderFiller data) {
            return null;
        }

        @Override
        public boolean isClickable(@Nonnull DocumentsHeaderController.IHeaderFiller data) {
            return false;
        }

        @Override
        public @Nonnull
        IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new HeaderViewViewHolder(view);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, @Nonnull DocumentsHeaderController.IHeaderFiller headerFiller, int position) {
            if (!(viewHolderObject instanceof HeaderViewViewHolder))
                return;

            HeaderViewViewHolder viewHolder = (HeaderViewViewHolder) viewHolderObject;

            // The current child, which is null when the container is empty, is passed to the
            // filler for reuse. If the filler returns that same view nothing changes; otherwise
            // the container's contents are replaced by the returned view.
            View oldView = viewHolder.view.getChildAt(0);
            View headerView = headerFiller.fillHeaderView(oldView);
            if (oldView != headerView) {
                viewHolder.view.removeAllViews();
                viewHolder.view.addView(headerView);
            }
        }
    }
}
