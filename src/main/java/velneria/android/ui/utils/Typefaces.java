/*
 * Loads typefaces from assets through Typeface.createFromAsset and keeps them in a static table
 * keyed by asset name, so each asset is loaded once per application context.
 */
package velneria.android.ui.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Caches typefaces loaded from assets, per application context.
 */
public class Typefaces {

    @Nonnull
    private static final String TAG = "Typefaces";

    @Nonnull
    private static final Hashtable<String, Typeface> CACHE = new Hashtable<String, Typeface>();

    @Nullable
    private static Context msLastApplicationContext;

    @Nullable
    public static Typeface get(final Context context, final String assetName) {
        // A different application context from the last call empties the cache, so typefaces
        // loaded through an older context's assets are not reused.
        if (msLastApplicationContext != context.getApplicationContext()) {
            CACHE.clear();
            msLastApplicationContext = context.getApplicationContext();
        }

        synchronized (CACHE) {
            if (!CACHE.containsKey(assetName)) {
                final Typeface t = Typeface.createFromAsset(context.getAssets(), assetName);
                CACHE.put(assetName, t);
            }
            return CACHE.get(assetName);
        }
    }
}
