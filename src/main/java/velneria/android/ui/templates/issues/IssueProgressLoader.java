/*
 * Queues progress requests and starts them one after another on a single worker thread that all
 * loaders share. addRequest appends a request under the list's lock and schedules run when no
 * drain is active. executeRequests then empties the queue, starting each request with a wrapper
 * callback that forwards its results to the handler. When the loop ends it checks again under the
 * same lock, so requests that arrived meanwhile get another run. close stops both further draining
 * and forwarding.
 */
package velneria.android.ui.templates.issues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public class IssueProgressLoader implements Runnable {
    @Nonnull
    public static final String LOG_TAG = "IssueProgressLoader";

    protected final IPageConnectivity mConnectivity;
    @Nonnull
    private List<IssueProgressReceiver> mRequestList;
    @Nonnull
    private IssueProgressItem.IIssuesProgressItemListener mHandler;
    private int mCurrentRunningRequests;
    /**
     * Static, so every loader instance submits to the same thread and their drains never overlap.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private boolean mIsClosed;
    private int mIncrementalId;
    private boolean mIsRunning;


    public IssueProgressLoader(@Nonnull IPageConnectivity connectivity, int incrementalId, @Nonnull IssueProgressItem.IIssuesProgressItemListener handler) {
        mIncrementalId = incrementalId;
        mConnectivity = connectivity;
        // The list's own monitor also guards the running flag handoff between addRequest and the
        // end of executeRequests.
        mRequestList = Collections.synchronizedList(new ArrayList<IssueProgressReceiver>());
        mHandler = handler;
        mCurrentRunningRequests = 0;
    }

    public void addRequest(@Nullable String mIssueNodeIDorNULL) {
        IssueProgressReceiver request = new IssueProgressReceiver(mIssueNodeIDorNULL, mIncrementalId, mConnectivity);
        synchronized (mRequestList) {
            add(request);

            // While a drain is active, the new request is taken by that loop or by its final
            // recheck, so no second run is queued here.
            if (!mIsRunning) {
                mExecutorService.execute(this);
            }
        }
    }

    @Override
    public void run() {
        if (!mIsClosed) {
            executeRequests();
        }
    }

    private void add(IssueProgressReceiver request) {
        mRequestList.add(request);
    }

    /**
     * Removes and returns the head of the queue, or null when it is empty.
     */
    private IssueProgressReceiver get() {
        IssueProgressReceiver receiver = null;
        if (mRequestList.size() > 0) {
            receiver = mRequestList.get(0);
            mRequestList.remove(0);
        }
        return receiver;
    }

    private void executeRequests() {
        mIsRunning = true;
        while (!mRequestList.isEmpty() && !mIsClosed) {
            IssueProgressReceiver request = get();
            if (request != null) {
                mCurrentRunningRequests++;
                // Requests are started without waiting for their responses. The wrapper drops any
                // result that arrives after close.
                request.execute(new IssueProgressItem.IIssuesProgressItemListener() {
                    @Override
                    public void handle(@Nullable List<IssueProgressItem> issueProgressItems) {
                        if (!mIsClosed) {
                            mCurrentRunningRequests--;
                            mHandler.handle(issueProgressItems);
                        }
                    }
                });
            }
        }

        // The flag is cleared and the queue rechecked under the lock addRequest holds. A request
        // added just as the loop ends either sees the flag cleared and schedules a run itself, or
        // is found here and rescheduled.
        synchronized (mRequestList) {
            mIsRunning = false;
            if (!mRequestList.isEmpty() && !mIsClosed) {
                mExecutorService.execute(this);
            }
        }
    }

    /**
     * Only sets the flag. Queued requests are never started, and results from started ones are
     * ignored.
     */
    public void close() {
        mIsClosed = true;
    }


}
