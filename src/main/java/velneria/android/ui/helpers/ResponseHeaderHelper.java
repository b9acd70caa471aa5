/*
 * Decides whether a server response header signals success.
 */
package velneria.android.ui.helpers;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class ResponseHeaderHelper {
    @Nonnull
    private static final String LOG_TAG = "velneria.android.ui";

    private static final int OK = 0;
    private static final int ERROR_600 = 600;

    public static boolean noErrorHeader(@Nullable Types.ResponseHeader header)
    {
        if (header == null) {
            return false;
        }

        int errValue = header.getErrorCode();

        // A missing header counts as an error. Codes 0 and 600 both count as no error, and any
        // other code counts as an error.
        return errValue == OK || errValue == ERROR_600;
    }
}
