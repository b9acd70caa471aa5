/*
 * Mutable tag recording which row, column and cell a view currently shows, whether it is a header,
 * and its view type. setValues overwrites all of these and sets wasRefilled, which only
 * setRefilled clears.
 */
package velneria.android.ui.templates.documents.mosaic;

import javax.annotation.Nonnull;

class WrapperTag {

    /**
     * Shared placeholder with position -1 and zero size, letting cell stay non-null without a real
     * cell.
     */
    @Nonnull
    public static final Cell EMPTY_CELL = new Cell(-1, 0, 0, 0);

    public int row;
    public int col;
    @Nonnull
    public Cell cell;
    public boolean isHeader;
    public int viewType;
    public boolean wasRefilled;


    public WrapperTag(final int row, final int col, @Nonnull final Cell cell,
                      final boolean isHeader, final int viewType) {
        this.row = row;
        this.col = col;
        this.cell = cell;
        this.isHeader = isHeader;
        this.viewType = viewType;
    }

    public void setValues(final int inRow, final int inCol, @Nonnull final Cell inCell,
                          final boolean inIsHeader, final int inViewType) {
        row = inRow;
        col = inCol;
        cell = inCell;
        isHeader = inIsHeader;
        viewType = inViewType;
        wasRefilled = true;
    }

    public void setRefilled(final boolean value) {
        wasRefilled = value;
    }
}
