/*
 * Polls issue download progress about once a second on an Android Handler. The constructor starts
 * the cycle, and each tick queues a request with no node id through the loader. Results reach the
 * inner listener, which stops polling once no item is below 100. It restarts polling when some
 * item is below 100 and polling is stopped. It then forwards non-empty lists to the public
 * listener. close stops the cycle and the loader.
 */
package velneria.android.ui.templates.issues;

import android.os.Handler;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Кюшка для загрузки данных о прогрессе загрузки выпуска
 */
public class IssueProgressManager {
    @Nonnull
    private IssueProgressItem.IIssuesProgressItemListener mInquiryDownloadIssueProgressListener;
    private IssueProgressLoader mIssueProgressLoader;
    private Handler mDemon;
    private static final int DELAY_SELF_RUNNABLE = 1000;

    private static final int PROGRESS_COMPLITE = 100;
    @Nonnull
    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            load(null);
            if (mIsNeedLoadIssueData)
                startDownloadreWithDelay();
        }
    };

    private boolean mIsNeedLoadIssueData;

    public IssueProgressManager(int incrementalId, @Nonnull IPageConnectivity connectivity) {
        mIssueProgressLoader = new IssueProgressLoader(connectivity, incrementalId, new IssueProgressItem.IIssuesProgressItemListener() {

            @Override
            public void handle(@Nullable List<IssueProgressItem> issueProgressItems) {
                // flg turns true at the first item below 100. For progresses 100, 100 it stays
                // false and polling stops; an empty list also stops it.
                boolean flg = false;
                for (IssueProgressItem item : issueProgressItems) {
                    if (item.progress < PROGRESS_COMPLITE) {
                        flg = true;
                        break;
                    }
                }
                if (!flg) {
                    stoptDownloadreWithDelay();
                } else if (!mIsNeedLoadIssueData) {
                    startDownloadreWithDelay();
                }
                // Empty results are not forwarded, and nothing is forwarded before a listener is
                // set.
                if (mInquiryDownloadIssueProgressListener != null && issueProgressItems.size() > 0)
                    mInquiryDownloadIssueProgressListener.handle(issueProgressItems);

            }
        });
        mIsNeedLoadIssueData = true;
        // The Handler binds to the current thread's Looper, so the manager must be built on a
        // thread that has one.
        mDemon = new Handler();
        startDownloadreWithDelay();
    }

    public void load(@Nullable String issueNodeIDorNULL) {
        mIssueProgressLoader.addRequest(issueNodeIDorNULL);
    }

    public void close() {
        stoptDownloadreWithDelay();
        mIssueProgressLoader.close();
    }

    public void setInquiryDownloadIssueProgressListener(@Nonnull IssueProgressItem.IIssuesProgressItemListener handler) {
        this.mInquiryDownloadIssueProgressListener = handler;
    }

    private void startDownloadreWithDelay() {
        mIsNeedLoadIssueData = true;
        mDemon.postDelayed(mCycleRunnable, DELAY_SELF_RUNNABLE);
    }

    private void stoptDownloadreWithDelay() {
        mIsNeedLoadIssueData = false;
        mDemon.removeCallbacks(mCycleRunnable);
    }

}
