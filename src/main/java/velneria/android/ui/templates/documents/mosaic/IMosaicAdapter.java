package velneria.android.ui.templates.documents.mosaic;

import android.widget.Adapter;

import javax.annotation.Nullable;

/**
 * Adapter for the mosaic layout, addressed both by adapter position and by row. Header rows carry
 * a header cell instead of item cells.
 */
public interface IMosaicAdapter extends Adapter {

    /**
     * Get the count of all rows.
     */
    int getRowsCount();

    int getMaxRowsInCell();

    int getRowByPosition(final int position);

    /**
     * Null when no cell exists at this position and row.
     */
    @Nullable
    Cell getCell(final int position, final int row);

    /**
     * Check if row is a header row.
     */
    boolean isHeaderRow(final int row);

    /**
     * Get header cell.
     */
    @Nullable
    Cell getHeaderCell(final int row);

    int getIncorrectViewType();

    /**
     * Get header height.
     */
    int getHeaderHeight();

    /**
     * Check if elements at this position is enabled or disabled.
     */
    boolean isEnabled(int position);

}
