/*
 * Turns incoming push broadcasts into system notifications. onReceive reads a string id and
 * content from the intent extras and hashes the id to an int. It accepts only the two configured
 * actions and encodes the source into the notification id. It then checks the user's notification
 * setting and posts a notification that opens a link through the splash screen. The static helpers
 * are protected, so subclasses can run the same pipeline with other bundle keys.
 */
package velneria.android.ui.infrastructure;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * The message id is multiplied by SOURCES_NUMBER and the source shift is added. This puts the
     * two sources on even and odd values, so the same message from both sources gets two separate
     * ids.
     */
    private static final int SOURCE_SHIFT_PUSH_NOTIFICATION = 0;
    private static final int SOURCE_SHIFT_BL_NOTIFICATION = 1;
    private static final int SOURCES_NUMBER = SOURCE_SHIFT_BL_NOTIFICATION + 1;

    @Nonnull private static final String BF_MESSAGE_ID = "id";
    @Nonnull private static final String BF_CONTENT_TITLE = "text";
    @Nonnull private static final String BF_CONTENT_SUBTITLE = "content_subtitle";
    @Nonnull private static final String BF_CONTENT_TEXT = "content_text";
    @Nonnull private static final String BF_CUSTOM_LINK = "url";

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }

        String uuid = bundle.getString(BF_MESSAGE_ID);
        int messageId = getIntegerMessageId(uuid);

        final String intentAction = intent.getAction();

        // A negative result means the action matched neither configured action, or the id stayed
        // negative after Math.abs. In either case no notification is shown.
        int notificationId = checkActionAndShiftNotificationId(context, intentAction, messageId);

        if (notificationId < 0) {
            return;
        }

        final boolean notificationsEnabled = Settings.getNotificationState(context);
        if (!notificationsEnabled) {
            return;
        }

        final String contentTitle = bundle.getString(BF_CONTENT_TITLE);
        final String contentSubtitle = bundle.getString(BF_CONTENT_SUBTITLE);
        final String contentText = bundle.getString(BF_CONTENT_TEXT);
        final String customLinkUrl = bundle.getString(BF_CUSTOM_LINK);

        // A message is dropped only when both title and text are null or empty, so a subtitle
        // alone does not get shown.
        if ((contentTitle == null || contentTitle.isEmpty()) &&
                (contentText == null || contentText.isEmpty())) {
            return;
        }

        sendNotification(context,
                notificationId,
                contentTitle,
                contentSubtitle,
                contentText,
                customLinkUrl);
    }

    //region Helpers

    protected static int getIntegerMessageId(@Nullable String uniqueId) {

        // Hashes the hex digits of the id as a polynomial with base 0x01A7, keeping the value
        // between 0 and Integer.MAX_VALUE - 1, and null gives 0. Characters that are not hex
        // digits, such as dashes, are skipped and do not advance the base power. For "1a", '1'
        // adds 1*1 and loc becomes 423, then 'a' adds 423*10, for a result of 4231.
        int ret = 0;
        if (uniqueId == null) {
            return ret;
        }

        final int m = Integer.MAX_VALUE;
        int len = uniqueId.length();
        int loc = 1;
        for(int i = 0; i < len; i++) {
            int d = -1;

            char c = uniqueId.charAt(i);

            if ('0' <= c && c <= '9') {
                d = c - '0';
            } else if ('a' <= c && c <= 'f') {
                d = c - 'a' + 10;
            } else if ('A' <= c && c <= 'F') {
                d = c - 'A' + 10;
            }

            if (d >= 0) {
                // loc*d and loc*0x01A7 can wrap past the int range, so the remainder may be
                // negative. Adding m moves it back into the non-negative range.
                ret += loc * d;
                ret %= m;
                if (ret < 0) {
                    ret += m;
                }
                loc *= 0x01A7;
                loc %= m;
                if (loc < 0) {
                    loc += m;
                }
            }
        }

        return ret;
    }

    /**
     * Resolves the expected action from a string resource and compares it with the broadcast
     * action. Two nulls also count as a match.
     */
    protected static boolean doesActionCorrespond(@Nonnull Context context, int patternActionId, @Nullable String incomeAction) {
        String patternAction = context.getString(patternActionId);

        return  (patternAction == null && incomeAction == null) ||
                (patternAction != null && patternAction.equals(incomeAction));
    }

    /**
     * Tries the push action first and then the other action, so message id 4231 gives 8462 or
     * 8463. Math.abs turns wrapped negative products positive, except Integer.MIN_VALUE, which
     * stays negative and so reads as no match.
     */
    protected static int checkActionAndShiftNotificationId(@Nonnull Context context, @Nullable String intentAction, int messageId) {
        if (doesActionCorrespond(context, R.string.kom_gcmReceiver_action_fromGcm, intentAction)) {
            return Math.abs(shiftNotificationId(messageId, SOURCE_SHIFT_PUSH_NOTIFICATION));
        } else if (doesActionCorrespond(context, R.string.kom_gcmReceiver_action_fromBl, intentAction)) {
            return Math.abs(shiftNotificationId(messageId, SOURCE_SHIFT_BL_NOTIFICATION));
        }

        return -1;
    }

    protected static int shiftNotificationId(int messageId, int shift) {
        return messageId*SOURCES_NUMBER + shift;
    }

    protected static void sendNotification(@Nonnull Context context,
                                           int notificationId,
                                           String contentTitle,
                                           String contentSubtitle,
                                           String contentText,
                                           String customLinkUrl) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        /// intent that opens the custom link through the splash screen
        Intent contentIntent = SplashScreenActivity.createIntentToOpenCustomLink(context, customLinkUrl);

        /// unique data makes intents with the same action, activity and category differ from each other
        contentIntent.setData(Uri.parse("foobar://"+notificationId+'_'+SystemClock.elapsedRealtime()));
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, contentIntent, 0);

        // Auto-cancel removes the notification when the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ab_logo)
                .setContentTitle(contentTitle)
                .setAutoCancel(true);

        // When text is present, the subtitle becomes the smaller sub text. Without text, the
        // subtitle is promoted to the main content text, and with neither only the title shows.
        if (contentText != null) {
            mBuilder.setContentText(contentText);
            if (contentSubtitle != null) {
                mBuilder.setSubText(contentSubtitle);
            }
        } else if (contentSubtitle != null) {
            mBuilder.setContentText(contentSubtitle);
        }

        mBuilder.setContentIntent(pendingIntent);

        // Posting with an id already in use replaces that notification, so a repeated message from
        // the same source updates it instead of adding another.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }

    //endregion
}
