/*
 * Immutable position, header count and size of one mosaic cell. The constructor takes
 * headersBefore second, ahead of width and height.
 */
package velneria.android.ui.templates.documents.mosaic;

public class Cell {

    public final int position;
    public final int width;
    public final int height;
    public final int headersBefore;

    public Cell(final int position, final int headersBefore, final int width, final int height) {
        this.position = position;
        this.headersBefore = headersBefore;
        this.width = width;
        this.height = height;
    }
}
