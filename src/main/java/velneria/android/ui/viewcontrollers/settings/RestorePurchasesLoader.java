/*
 * Runs a restore-purchases request away from the calling thread. load queues this runnable on a
 * shared single background thread, and run waits TIME_DELAY milliseconds before asking the
 * receiver to load with the stored incremental id. The executor is static and single-threaded, so
 * loads from all instances run one after another.
 */
package velneria.android.ui.viewcontrollers.settings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Restore Purchases Loader
 */
class RestorePurchasesLoader implements Runnable
{
    public static final Integer TIME_DELAY = 100;

    /**
     * Created once and never shut down; it lives for the whole process.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private Integer mIncrementalId;
    private RestorePurchasesReceiver mReceiver;

    public RestorePurchasesLoader(Integer incrementalId,
                                  IPageConnectivity pageConnectivity,
                                  RestorePurchasesReceiver.IRestoreHandler handler) {
        mIncrementalId = incrementalId;
        mReceiver = new RestorePurchasesReceiver(pageConnectivity, handler);
    }

    public void load() {
        mExecutorService.execute(this);
    }


    @Override
    public void run() {
        try {
            // An interruption only prints the stack trace; the load still runs afterwards.
            Thread.sleep(TIME_DELAY);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mReceiver.loadData(mIncrementalId);
    }
}
