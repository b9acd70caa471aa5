/*
 * Always reports an adapter with no data: zero rows, items and header height, null for every cell,
 * item and view, no item enabled, and observers accepted but never kept or called.
 */
package velneria.android.ui.templates.documents.mosaic;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Mosaic adapter with nothing in it, used by MosaicView while it has no adapter.
 */
public class EmptyMosaicAdapter implements IMosaicAdapter {
    @Override public int getRowsCount() { return 0; }
    @Override public int getMaxRowsInCell() { return 0; }
    @Override public int getRowByPosition(int position) { return 0; }
    @Override public Cell getCell(int position, int row) { return null; }
    @Override public boolean isHeaderRow(int row) { return false; }
    @Override public Cell getHeaderCell(int row) { return null; }
    /**
     * Same constant as getItemViewType, the Adapter value for views the list does not recycle.
     */
    @Override public int getIncorrectViewType() { return IGNORE_ITEM_VIEW_TYPE; }
    @Override public int getHeaderHeight() { return 0; }
    @Override public boolean isEnabled(int position) { return false; }
    /**
     * The data never changes, so there is nothing to notify and the observer is dropped.
     */
    @Override public void registerDataSetObserver(DataSetObserver observer) { }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { }
    @Override public int getCount() { return 0; }
    @Override public Object getItem(int position) { return null; }
    @Override public long getItemId(int position) { return 0; }
    @Override public boolean hasStableIds() { return false; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return null; }
    @Override public int getItemViewType(int position) { return IGNORE_ITEM_VIEW_TYPE; }
    /**
     * One rather than zero, since Android list views reject an adapter that reports fewer than one
     * view type.
     */
    @Override public int getViewTypeCount() { return 1; }
    @Override public boolean isEmpty() { return true; }
}
