package velneria.android.ui.modelmanagers;

import android.util.SparseArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PagesDataManager {


    @Nonnull
    private final SparseArray<Object> mPagesDataByUniquePageId = new SparseArray<Object>();

    /**
     * Returns the data stored for the page if it is an instance of the given class, otherwise null.
     * */
    @Nullable public <T> T getPageData(int uniquePageId,@Nonnull Class<T> dataClass) {
        final Object pageData = mPagesDataByUniquePageId.get(uniquePageId);
        // A value of another class yields null just like a missing one; isInstance makes the
        // unchecked cast hold.
        return (T)(dataClass.isInstance(pageData) ? pageData : null);
    }

    public void setPageData(int uniquePageId,@Nullable Object pageData) {
        // Null removes the entry, so null is never stored.
        if (pageData!=null) {
            mPagesDataByUniquePageId.put(uniquePageId, pageData);
        } else {
            mPagesDataByUniquePageId.remove(uniquePageId);
        }
    }


}
