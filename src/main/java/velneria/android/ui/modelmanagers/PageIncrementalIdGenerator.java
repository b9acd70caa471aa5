/*
 * Counts page ids: starts at 0, increment() adds one, and getLastIncrementalId() reads the current
 * value without changing it.
 */
package velneria.android.ui.modelmanagers;

public class PageIncrementalIdGenerator implements IPageIncrementalIdGenerator{

    private static final int FIRST_INCREMENTAL_ID = 0;

    private int mLastIncrementalId = FIRST_INCREMENTAL_ID;

    //-------------IPageIncrementalIdGenerator interface---------------

    @Override
    public int getLastIncrementalId() {
        return mLastIncrementalId;
    }

    @Override
    public void increment() {
        mLastIncrementalId++;
    }

}
