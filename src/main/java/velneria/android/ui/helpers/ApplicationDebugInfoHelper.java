/*
 * Builds a debug information panel by inflating a layout and filling six text views with the app
 * version name, a build string resource, the platform SDK level and three screen descriptions. The
 * public entry point calls one private formatter per row. Each formatter reads from the Context or
 * a system service at call time and returns a ready label, so nothing is cached between calls.
 * getVersionName is also public and returns an empty string when the package lookup fails.
 */
package velneria.android.ui.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import velneria.android.ui.R;
import velneria.android.ui.utils.DimenTools;

public class ApplicationDebugInfoHelper {
    /**
     * Each format constant is filled through String.format with %s, so integers such as the SDK
     * level or pixel counts print in plain decimal form.
     */
    private static final String ANDROID_VERSION_FORMAT = "Android SDK version: %s";
    private static final String VERSION_NAME_FORMAT = "Version name: %s";
    private static final String BUILD_HASH_FORMAT = "Build: %s";
    private static final String SCREEN_RESOLUTION_FORMAT = "Screen resolution: %sx%s";
    private static final String SCREEN_DENSITY_FORMAT = "Screen density: %s (%s ppi)";
    private static final String SCREEN_SIZE_FORMAT = "Screen size: %s";

    /**
     * Inflates with a null parent, so the returned view carries no layout parameters from a
     * container and the caller must attach it. Every findViewById result is cast and used without
     * a null check, so the layout must contain all six ids or this method throws.
     */
    public static View initializeDebigInfoView(Context context, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.kom_debug_info, null);

        TextView versionTextView = (TextView) v.findViewById(R.id.debug_info_app_version);
        TextView versionNameTextView = (TextView) v.findViewById(R.id.debug_info_version_name);
        TextView androidVersionTextView = (TextView) v.findViewById(R.id.debug_info_android_version);
        TextView screenDensityTextView = (TextView) v.findViewById(R.id.debug_info_screen_density);
        TextView screenSizeTextView = (TextView) v.findViewById(R.id.debug_info_screen_size);
        TextView screenResolutionTextView = (TextView) v.findViewById(R.id.debug_info_screen_resolution);

        versionNameTextView.setText(String.format(
                VERSION_NAME_FORMAT, getVersionName(context)));
        androidVersionTextView.setText(getAndroidVersion());
        // The row with the debug_info_app_version id shows the debug_devbuild_number string
        // resource under the "Build:" label, not the package version.
        versionTextView.setText(String.format(
                BUILD_HASH_FORMAT, context.getString(R.string.debug_devbuild_number)));
        screenResolutionTextView.setText(getScreenResolution(context));
        screenSizeTextView.setText(getScreenSize(context));
        screenDensityTextView.setText(getScreenDensity(context));

        return v;
    }

    private static String getAndroidVersion() {
        return String.format(ANDROID_VERSION_FORMAT, Build.VERSION.SDK_INT);
    }

    private static String getScreenResolution(Context context) {
        // The x and y of the point from DimenTools.displaySize are printed in that order, so a
        // point of 1080,1920 gives "Screen resolution: 1080x1920".
        Point point = DimenTools.displaySize(context);
        return String.format(SCREEN_RESOLUTION_FORMAT, point.x, point.y);
    }

    private static String getScreenSize(Context context) {
        // Masking screenLayout keeps only the size bits and drops the other layout flags packed
        // into the same int.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        // Stays empty when the size bits match none of the four cases, such as an undefined size,
        // which gives "Screen size: " with nothing after it.
        String screenSizeValue = "";

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: {
                screenSizeValue = "xlarge";
                break;
            }

            case Configuration.SCREENLAYOUT_SIZE_LARGE: {
                screenSizeValue = "large";
                break;
            }

            case Configuration.SCREENLAYOUT_SIZE_NORMAL: {
                screenSizeValue = "normal";
                break;
            }

            case Configuration.SCREENLAYOUT_SIZE_SMALL: {
                screenSizeValue = "small";
                break;
            }
        }

        return String.format(SCREEN_SIZE_FORMAT, screenSizeValue);
    }

    private static String getScreenDensity(Context context) {
        String screenSizeValue = "unknown";
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's metrics into the new object, and densityDpi is then compared
        // against the named density constants.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;

        if(dpi == DisplayMetrics.DENSITY_HIGH) {
            screenSizeValue = "high";
        }

        else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
            screenSizeValue = "medium";
        }

        else if (dpi == DisplayMetrics.DENSITY_LOW) {
            screenSizeValue = "low";
        }

        else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
            screenSizeValue = "xhigh";
        }

        else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
            screenSizeValue = "xxhigh";
        }

        else if (dpi == DisplayMetrics.DENSITY_TV) {
            screenSizeValue = "tv";
        }

        // Densities without a branch keep "unknown" but still show their number. A 480 dpi display
        // reports "Screen density: xxhigh (480 ppi)", while an unmatched value N reports "unknown
        // (N ppi)".
        return String.format(SCREEN_DENSITY_FORMAT, screenSizeValue, dpi);
    }

    public static String getVersionName(Context context) {
        String v = "";
        try {
            // Flag 0 requests no extra package details, and only versionName is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            v = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the stack trace is printed and the empty string is returned
            // instead of throwing.
            e.printStackTrace();
        }

        return v;
    }
}
