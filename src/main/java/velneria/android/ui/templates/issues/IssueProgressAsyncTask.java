/*
 * Copies download progress from IssueProgressItem entries onto IssueItem objects on a background
 * thread, then calls the handler on the main thread when done. Both lists must be set through
 * their setters before execute. The updated items are the same objects the caller passed in, and
 * getIssueItems returns them.
 */
package velneria.android.ui.templates.issues;

import android.os.AsyncTask;

import java.util.List;

import javax.annotation.Nonnull;

import org.omich.velo.handlers.IListenerVoid;

public class IssueProgressAsyncTask extends AsyncTask<Void, Void, Void> {

    // privates
    @Nonnull
    private IListenerVoid mHandler;
    @Nonnull
    private List<IssueItem> mIssueItems;
    @Nonnull
    private List<IssueProgressItem> mIssueProgressItems;

    // constructors
    public IssueProgressAsyncTask(@Nonnull final IListenerVoid handler) {
        mHandler = handler;
    }

    // public
    public void setIssueLoaderItems(
        @Nonnull
            final List<IssueProgressItem> issueProgressItems) {

        mIssueProgressItems = issueProgressItems;
    }

    public void setIssueItems(
        @Nonnull
            final List<IssueItem> issueItems) {

        mIssueItems = issueItems;
    }

    @Nonnull
    public List<IssueItem> getIssueItems() {
        return mIssueItems;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Copy download progress onto the matching issue items
        for (IssueProgressItem issueProgressItem : mIssueProgressItems) {
            for (IssueItem item : mIssueItems) {
                // Only ISSUE items are checked, which also keeps placeholders without a node out
                // of the comparison. The break stops at the first match: progress 40 for node "n5"
                // sets only the first issue whose node id is "n5".
                if (
                    item.itemIssueType == IssueItem.ItemIssueType.ISSUE
                        && item.node.id.equals(issueProgressItem.nodeId)
                        ) {
                    item.downloadPercent = issueProgressItem.progress;
                    break;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);

        mHandler.handle();
    }
}
