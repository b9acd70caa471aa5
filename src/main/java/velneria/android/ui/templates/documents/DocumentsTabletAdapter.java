/*
 * Lays out documents for a tablet as a mosaic grid of rows with a fixed number of columns, and
 * binds each document to one of five item layouts. indexCells turns the flat item list into mRows.
 * Each pinned category header sets a row offset, and each document's 1-based portrait or landscape
 * tile position becomes a cell stored at its top-left slot. indexLoadingCells then appends a
 * full-width row for the loading item. The mosaic view reads the grid back through getCell,
 * isHeaderRow, getHeaderCell and getRowByPosition, while getTypeProcessor picks a layout from the
 * tile size and the inner processors fill the matching view holders.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.documents.mosaic.Cell;
import velneria.android.ui.templates.documents.mosaic.IMosaicAdapter;

public class DocumentsTabletAdapter extends DocumentsBaseAdapter implements IMosaicAdapter {

    /**
     * Count of the five view type ids 0 to 4 declared below, passed to the base adapter; adding a
     * layout type means raising it.
     */
    private static final int VIEW_TYPE_COUNT = 5;
    private static final int VIEW_TYPE_NO_IMAGE_SMALL = 0;
    private static final int VIEW_TYPE_NO_IMAGE_BIG = 1;
    private static final int VIEW_TYPE_TOP_IMAGE_SMALL = 2;
    private static final int VIEW_TYPE_TOP_IMAGE_BIG = 3;
    private static final int VIEW_TYPE_LEFT_IMAGE = 4;

    /**
     * Decides whether tile positions come from getTilePortrait or getTileLandscape, in both
     * indexCells and getRowByPosition, so the two agree on rows.
     */
    private final boolean mIsPortrait;
    /**
     * Width of every grid row; a document whose tile column is at or beyond it is left out of the
     * grid.
     */
    private final int mColsNumber;
    /**
     * Number of pinned category headers counted by the last indexCells; indexLoadingCells gives it
     * to the loading cell.
     */
    private int mHeadersCount;
    /**
     * Measured height of the last category header, or 0 when the list had no header.
     */
    private int mHeaderHeight;
    /**
     * Each processor is bound to one view type id and one layout; getTypeProcessor chooses among
     * these instances and compares them by identity.
     */
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mTypeProcessor2x2 = new Image2x2TypeProcessor(VIEW_TYPE_TOP_IMAGE_BIG, R.layout.kom_tablet_documents_document_item_topimage_big);
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mTypeProcessor2x1 = new LeftImageTypeProcessor(VIEW_TYPE_LEFT_IMAGE, R.layout.kom_tablet_documents_document_item_leftimage);
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mTypeProcessor1xN = new Image1xNTypeProcessor(VIEW_TYPE_TOP_IMAGE_SMALL, R.layout.kom_tablet_documents_document_item_topimage_small);
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mTypeProcessorNoImageBig = new NoImageTypeProcessor(VIEW_TYPE_NO_IMAGE_BIG, R.layout.kom_tablet_documents_document_item_noimage_big);
    @Nonnull
    private final ITypeProcessor<DocumentsItem> mTypeProcessorNoImageSmall = new NoImageTypeProcessor(VIEW_TYPE_NO_IMAGE_SMALL, R.layout.kom_tablet_documents_document_item_noimage_small);

    /**
     * Grid built by indexCells: one RowInfo per row, each holding only the cells whose top-left
     * corner lies in that row.
     */
    @Nonnull
    private final ArrayList<RowInfo> mRows = new ArrayList<RowInfo>();

    /**
     * Maps a category id to the number of grid rows before that category's first row; indexCells
     * fills it and getRowByPosition adds a document's tile row to it.
     */
    @Nonnull
    private final Map<String, Integer> mRowsBeforeCategory = new HashMap<String, Integer>();
    /**
     * When set, the issue and date line is hidden, and the title spacer can be shown if the
     * resource flag also allows it.
     */
    private boolean mIsPeriodical;
    private Context mContext;

    public DocumentsTabletAdapter(
            @Nonnull Context context,
            @Nonnull DocumentsViewController.IDocumentsConnector connector,
            boolean isPortrait,
            int colsNumber,
            boolean isPeriodical) {
        super(context, connector, isPortrait, VIEW_TYPE_COUNT);
        mContext = context;
        mIsPortrait = isPortrait;
        mColsNumber = colsNumber;
        mIsPeriodical = isPeriodical;
    }

    @Nullable
    public Cell getCell(int row, int col) {
        // An out-of-range row or column yields null instead of an exception; slots covered by a
        // larger cell other than its top-left one are null as well.
        return isCorrectRowCol(row, col) ? getCellAt(row, col) : null;
    }

    public boolean isHeaderRow(int row) {
        // Only rows that received the first document after a category header are marked.
        return isCorrectRowCol(row, 0) && mRows.get(row).isHeaderRow;
    }

    @Nullable
    public Cell getHeaderCell(int row) {
        return isCorrectRowCol(row, 0) ? mRows.get(row).headerCell : null;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getRowsCount() {
        return mRows.size();
    }

    public int getIncorrectViewType() {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Maps an adapter position to its grid row by stepping back to the nearest non-pinned item,
     * then adding the document's tile row to its category's row offset. Example: a document whose
     * category offset is 3 and whose tile y is 2 lands in row 3 + 1 = 4.
     */
    public int getRowByPosition(int position) {
        int result = 0;
        ListItem2 item = null;
        // The loop stops before fetching position 0, so position 0 gives row 0, and a pinned item
        // at position 1 is kept as is and gives row 0 unless it is a document or the loading item.
        while ((item == null || item.typeParams.isPinned) && position > 0) {
            item = getItem(position);
            --position;
        }
        if (item != null) {
            Object contentItem = item.contentItem;
            // The loading item sits in the last row, which indexLoadingCells appends.
            if (item.typeParams.isLoadingItem) {
                result = getRowsCount() - 1;
            } else if (contentItem instanceof DocumentsItem) {
                DocumentsItem documentsItem = (DocumentsItem) contentItem;
                DocumentsItem.Tile tile;
                if (mIsPortrait) {
                    tile = documentsItem.getTilePortrait();
                } else {
                    tile = documentsItem.getTileLandscape();
                }
                Integer result1 = mRowsBeforeCategory.get(documentsItem.getNodeId());
                int result2 = getTileRow(tile);
                // A category id not recorded by indexCells counts as offset 0.
                result1 = result1 == null ? 0 : result1;
                result = result1 + result2;
            }
        }
        return result;
    }

    public int getMaxRowsInCell() {
        return 2;
    }


    @Nonnull
    protected ITypeProcessor<DocumentsItem> getTypeProcessor(@Nonnull DocumentsItem.Tile tile, @Nonnull DocumentsItem documentsItem) {
        ITypeProcessor<DocumentsItem> typeProcessor;
        if (tile.getWidth() == 1) {
            typeProcessor = mTypeProcessor1xN;
        } else if (tile.getWidth() == 2 && tile.getHeight() == 1) {
            typeProcessor = mTypeProcessor2x1;
        } else if (tile.getWidth() == 2 && tile.getHeight() == 2) {
            typeProcessor = mTypeProcessor2x2;
        } else {
            typeProcessor = mTypeProcessorNoImageSmall;
        }
        String url = typeProcessor.getUrl(documentsItem);
        // Without a thumbnail URL for that size, a no-image layout is used instead, and only the
        // 2x2 size keeps a big variant. For example, a 2x1 tile with no 2x1 URL gets the small
        // no-image layout.
        if (url == null || url.length() == 0) {
            typeProcessor = typeProcessor == mTypeProcessor2x2 ? mTypeProcessorNoImageBig : mTypeProcessorNoImageSmall;
        }
        return typeProcessor;
    }

    /**
     * Rebuilds the grid from the whole item list and discards what was indexed before. indexRow
     * counts every item, so cells store adapter positions, and indexHeader counts the headers seen
     * so far.
     */
    protected void indexCells(@Nonnull List<ListItem2> items) {
        mRows.clear();
        mRowsBeforeCategory.clear();
        mHeadersCount = 0;
        int indexHeader = 0;
        int indexRow = 0;
        int lastHeader = -1;
        int rowsBeforeCategory = 0;
        boolean isRightAfterHeader = false;
        for (ListItem2 item : items) {
            Object contentItem = item.contentItem;
            // A pinned category header: the documents that follow are offset by the rows built so
            // far, and its position is remembered to label the next row.
            if (item.typeParams.isPinned && contentItem instanceof RubricatorItem) {
                lastHeader = indexRow;
                isRightAfterHeader = true;
                RubricatorItem rubricatorItem = (RubricatorItem) contentItem;
                // The offset is taken before this category's documents are placed, so tile y = 1
                // maps to the first row below the previous category's lowest cell, including rows
                // that taller cells added.
                rowsBeforeCategory = mRows.size();
                mRowsBeforeCategory.put(rubricatorItem.getId(), rowsBeforeCategory);
                ++indexHeader;
                ++mHeadersCount;
            } else if (contentItem instanceof DocumentsItem) {
                DocumentsItem documentsItem = (DocumentsItem) contentItem;
                DocumentsItem.Tile tile;
                if (mIsPortrait) {
                    tile = documentsItem.getTilePortrait();
                } else {
                    tile = documentsItem.getTileLandscape();
                }
                // Tile coordinates are 1-based. For example, offset 4 and tile x = 2, y = 3 give
                // row 6, column 1.
                int row = rowsBeforeCategory + getTileRow(tile);
                int col = getTileCol(tile);
                // Tiles beyond the column count are dropped from the grid but still counted in
                // indexRow, so later positions stay aligned with the adapter.
                if (col < mColsNumber) {
                    Cell complexCell = new Cell(indexRow, indexHeader, tile.getWidth(), tile.getHeight());
                    setCellTo(row, col, complexCell);
                    // Only the first document after a header can mark the header row, and any
                    // document clears the flag, whether it was placed or not.
                    if (isRightAfterHeader) {
                        // For a tile y of at least 1, setCellTo has already grown mRows past
                        // rowsBeforeCategory, so this index is in range.
                        RowInfo rowInfo = mRows.get(rowsBeforeCategory);
                        rowInfo.isHeaderRow = true;
                        // The header cell has zero size and carries the header's adapter position
                        // and its 0-based header index.
                        rowInfo.headerCell = new Cell(lastHeader, indexHeader - 1, 0, 0);
                    }
                }
                isRightAfterHeader = false;
            }
            ++indexRow;
        }
        // Only the last header is measured, and that value is the single height returned by
        // getHeaderHeight().
        mHeaderHeight = indexHeader == 0 ? 0 : getHeaderHeight(lastHeader);
    }

    /**
     * How many trailing items indexLoadingCells checks for the loading marker.
     */
    protected int getNumberOfLoadingMoreItems() {
        return 1;
    }

    @Override
    protected void indexLoadingCells() {
        int rowsCount = getNumberOfLoadingMoreItems();
        int countItems = getCount();
        int firstIndex = countItems - rowsCount;
        int firstRow = getRowsCount();
        for (int dRow = 0; dRow < rowsCount && dRow < mColsNumber; ++dRow) {
            int itemIndex = firstIndex + dRow;
            ListItem2 listItem2 = getItem(itemIndex);
            if (listItem2.typeParams.isLoadingItem) {
                Cell complexCell = new Cell(itemIndex, mHeadersCount, mColsNumber, 1);
                setCellTo(firstRow + dRow, 0, complexCell);
            }
        }
    }

    /**
     * Builds the header through getView with no recycled view and no parent, and gives it
     * wrap-content params if it has none. It then measures with spec 0, which is
     * MeasureSpec.UNSPECIFIED, so the result is the view's natural height.
     */
    private int getHeaderHeight(int position) {
        View header = getView(position, null, null);
        ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(layoutParams);
        }
        header.measure(0, 0);
        return header.getMeasuredHeight();
    }

    /**
     * Appends empty rows of mColsNumber slots until index is a valid row; rows are never removed
     * here.
     */
    private void pushRowsForIndex(int index) {
        while (mRows.size() <= index) {
            mRows.add(new RowInfo(false, null, mColsNumber));
        }
    }

    private int getTileCol(@Nonnull DocumentsItem.Tile tile) {
        return tile.getX() - 1;
    }

    private int getTileRow(@Nonnull DocumentsItem.Tile tile) {
        return tile.getY() - 1;
    }

    @Nullable
    private Cell getCellAt(int row, int col) {
        // Checks only the row bound; public callers check the column through isCorrectRowCol
        // first.
        return mRows.size() <= row ? null : mRows.get(row).cells[col];
    }

    private void setCellTo(int row, int col, @Nonnull Cell complexCell) {
        // Grows the grid to cover every row the cell spans, but stores the cell only at its
        // top-left slot. For example, a 2x2 cell at row 5 makes sure rows 5 and 6 exist and sets
        // only one slot of row 5. A later cell at the same slot replaces it.
        pushRowsForIndex(complexCell.height + row - 1);
        mRows.get(row).cells[col] = complexCell;
    }

    private boolean isCorrectRowCol(int row, int col) {
        return row >= 0 && col >= 0 && row < mRows.size() && col < mColsNumber;
    }

    /**
     * Binding shared by all layouts. The title and subtitle go into one formatted text, with the
     * subtitle colored from a resource, or gray when the view has no resources; the description
     * and the issue and date line follow. For periodicals the issue and date line is hidden.
     */
    private void fillBaseViewHolder(@Nonnull BaseDocumentsViewHolder viewHolder, @Nonnull DocumentsItem documentsItem) {
        Resources resources = viewHolder.titleView.getResources();
        viewHolder.titleView.setText(formatTitle(documentsItem.getTitle(), documentsItem.getSubtitle(),
                Color.BLACK, resources != null ? resources.getColor(R.color.kom_documents_documentItem_subtitle) : Color.GRAY));
        viewHolder.descriptionView.setText(documentsItem.getDescription());
        final CharSequence text = formatIssueAndDate(documentsItem);
        viewHolder.issueAndDateView.setText(text);
        if (mIsPeriodical) {
            viewHolder.issueAndDateView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the resource flag on every call; the spacer is visible only when both this flag and
     * the periodical flag are set.
     */
    private boolean isSpacerVisible() {
        boolean isSpaceVisibleResource = mContext.getResources().getBoolean(R.bool.kom_documents_item_is_space_visible);
        return mIsPeriodical && isSpaceVisibleResource;
    }

    /**
     * Looks up the three text views that every item layout shares.
     */
    private static abstract class BaseDocumentsViewHolder implements IViewHolder {

        public final TextView titleView;
        public final TextView issueAndDateView;
        public final TextView descriptionView;

        public BaseDocumentsViewHolder(@Nonnull View view) {
            titleView = (TextView) view.findViewById(R.id.shortdocument_titleAndSubtitle);
            issueAndDateView = (TextView) view.findViewById(R.id.shortdocument_issueAndDate_text);
            descriptionView = (TextView) view.findViewById(R.id.shortdocument_description);
        }
    }

    private static class NoImagesViewHolder extends BaseDocumentsViewHolder {

        public final Space titleSpace;

        public NoImagesViewHolder(@Nonnull View view) {
            super(view);
            titleSpace = (Space) view.findViewById(R.id.spacer_no_document_date);
        }

        /**
         * This layout has no thumbnail, so the image and progress views are null.
         */
        @Nullable
        public ImageView getImageView() {
            return null;
        }

        @Nullable
        public View getProgressView() {
            return null;
        }
    }

    /**
     * Used by both the 2x2 layout and the width-1 layout.
     */
    private static class TopImageViewHolder extends BaseDocumentsViewHolder {
        public final View thumbnailTopViewContainer;
        public final ImageView thumbnailTopViewImage;
        public final View thumbnailTopViewProgress;

        public TopImageViewHolder(@Nonnull View view) {
            super(view);
            thumbnailTopViewContainer = view.findViewById(R.id.shortdocument_thumbnailTop_container);
            thumbnailTopViewImage = (ImageView) view.findViewById(R.id.shortdocument_thumbnailTop_image);
            thumbnailTopViewProgress = view.findViewById(R.id.shortdocument_thumbnailTop_progress);
        }

        @Nullable
        public ImageView getImageView() {
            return thumbnailTopViewImage;
        }

        @Nullable
        public View getProgressView() {
            return thumbnailTopViewProgress;
        }
    }

    private static class LeftImageViewHolder extends BaseDocumentsViewHolder {

        public final View thumbnailLeftViewContainer;
        public final ImageView thumbnailLeftViewImage;
        public final View thumbnailLeftViewProgress;
        public final Space titleSpace;

        public LeftImageViewHolder(@Nonnull View view) {
            super(view);
            thumbnailLeftViewContainer = view.findViewById(R.id.shortdocument_thumbnailLeft_container);
            thumbnailLeftViewImage = (ImageView) view.findViewById(R.id.shortdocument_thumbnailLeft_image);
            thumbnailLeftViewProgress = view.findViewById(R.id.shortdocument_thumbnailLeft_progress);
            titleSpace = (Space) view.findViewById(R.id.spacer_no_document_date);
        }

        @Nullable
        public ImageView getImageView() {
            return thumbnailLeftViewImage;
        }

        @Nullable
        public View getProgressView() {
            return thumbnailLeftViewProgress;
        }
    }


    /**
     * One grid row: mColsNumber slots, plus the header cell that labels it when it is a category's
     * first row.
     */
    private static class RowInfo {

        public boolean isHeaderRow;

        @Nullable
        public Cell headerCell;

        @Nonnull
        public final Cell[] cells;

        public RowInfo(boolean isHeaderRow, @Nullable Cell headerCell, int cellsCount) {
            this.isHeaderRow = isHeaderRow;
            this.headerCell = headerCell;

            cells = new Cell[cellsCount];
        }
    }

    /**
     * Binds only the shared text fields, for any holder type; Image1xNTypeProcessor relies on this
     * binding unchanged.
     */
    private abstract class TabletDocumentsItemTypeProcessor extends DocumentsItemTypeProcessor {

        public TabletDocumentsItemTypeProcessor(int viewType, int viewResourceId) {
            super(viewType, viewResourceId);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, @Nonnull DocumentsItem documentsItem, int position) {
            if (viewHolderObject instanceof BaseDocumentsViewHolder) {
                BaseDocumentsViewHolder viewHolder = (BaseDocumentsViewHolder) viewHolderObject;
                fillBaseViewHolder(viewHolder, documentsItem);
            }
        }
    }

    /**
     * Serves both no-image view types and shows the title spacer only when isSpacerVisible()
     * allows it.
     */
    private class NoImageTypeProcessor extends NoImageDocumentsItemTypeProcessor {

        public NoImageTypeProcessor(int viewType, int viewResourceId) {
            super(viewType, viewResourceId);
        }

        @Nonnull
        @Override
        public IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new NoImagesViewHolder(view);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, @Nonnull DocumentsItem documentsItem, int position) {
            if (viewHolderObject instanceof NoImagesViewHolder) {
                NoImagesViewHolder viewHolder = (NoImagesViewHolder) viewHolderObject;
                int visibilityDate = isSpacerVisible() ? View.VISIBLE : View.GONE;
                viewHolder.titleSpace.setVisibility(visibilityDate);
                fillBaseViewHolder(viewHolder, documentsItem);
            }
        }
    }

    /**
     * Reads and writes the item's 2x2 thumbnail fields and binds only top-image holders.
     */
    private class Image2x2TypeProcessor extends TabletDocumentsItemTypeProcessor {

        public Image2x2TypeProcessor(int viewType, int viewResourceId) {
            super(viewType, viewResourceId);
        }

        @Nonnull
        @Override
        public IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new TopImageViewHolder(view);
        }

        @Nullable
        @Override
        public String getUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail2X2Url();
        }

        @Nullable
        @Override
        public String getDownloadedUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getDownloaded2x2Url();
        }

        @Nullable
        @Override
        public String getPath(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail2x2Path();
        }

        /**
         * Stores the downloaded URL and the local path on the item as a pair for the 2x2 size.
         */
        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsItem documentsItem, @Nullable String url, @Nullable String path) {
            documentsItem.setDownloaded2x2Url(url);
            documentsItem.setThumbnail2x2Path(path);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, @Nonnull DocumentsItem documentsItem, int position) {
            if (viewHolderObject instanceof TopImageViewHolder) {
                TopImageViewHolder viewHolder = (TopImageViewHolder) viewHolderObject;
                fillBaseViewHolder(viewHolder, documentsItem);
            }
        }
    }

    /**
     * Same role as the 2x2 processor but uses the item's 1x1 thumbnail fields; binding comes from
     * the base class.
     */
    private class Image1xNTypeProcessor extends TabletDocumentsItemTypeProcessor {

        public Image1xNTypeProcessor(int viewType, int viewResourceId) {
            super(viewType, viewResourceId);
        }

        @Nonnull
        @Override
        public IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new TopImageViewHolder(view);
        }

        @Nullable
        @Override
        public String getUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail1X1Url();
        }

        @Nullable
        @Override
        public String getDownloadedUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getDownloaded1x1Url();
        }

        @Nullable
        @Override
        public String getPath(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail1x1Path();
        }

        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsItem documentsItem, @Nullable String url, @Nullable String path) {
            documentsItem.setDownloaded1x1Url(url);
            documentsItem.setThumbnail1x1Path(path);
        }

    }

    /**
     * Extends the shared processor directly, so it does its own binding: it uses the 2x1 thumbnail
     * fields and the left-image holder, and applies the same spacer rule as the no-image layout.
     */
    private class LeftImageTypeProcessor extends DocumentsItemTypeProcessor {

        public LeftImageTypeProcessor(int viewType, int viewResourceId) {
            super(viewType, viewResourceId);
        }

        @Nonnull
        @Override
        public IViewHolder createViewHolderOfView(@Nonnull View view) {
            return new LeftImageViewHolder(view);
        }

        @Nullable
        @Override
        public String getUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail2X1Url();
        }

        @Nullable
        @Override
        public String getDownloadedUrl(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getDownloaded2x1Url();
        }

        @Nullable
        @Override
        public String getPath(@Nonnull DocumentsItem documentsItem) {
            return documentsItem.getThumbnail2x1Path();
        }

        @Override
        public void setDownloadedUrlPath(@Nonnull DocumentsItem documentsItem, @Nullable String url, @Nullable String path) {
            documentsItem.setDownloaded2x1Url(url);
            documentsItem.setThumbnail2x1Path(path);
        }

        @Override
        public void fillViewHolderByData(@Nonnull IViewHolder viewHolderObject, @Nonnull DocumentsItem documentsItem, int position) {
            // A holder of any other type is left untouched.
            if (viewHolderObject instanceof LeftImageViewHolder) {
                LeftImageViewHolder viewHolder = (LeftImageViewHolder) viewHolderObject;
                int visibilityDate = isSpacerVisible() ? View.VISIBLE : View.GONE;
                viewHolder.titleSpace.setVisibility(visibilityDate);
                fillBaseViewHolder(viewHolder, documentsItem);
            }
        }
    }

}
