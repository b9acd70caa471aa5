package velneria.android.ui.app;

import android.util.Log;

import timber.log.Timber;

/**
 * Timber tree for release builds: only warnings and errors are kept, in the system log where a
 * crash report picks them up.
 */
public class CrashReportingTree extends Timber.HollowTree {
    private static final String TAG = "velneria";

    @Override
    public void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    @Override
    public void w(Throwable t, String message, Object... args) {
        Log.w(TAG, format(message, args), t);
    }

    @Override
    public void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
