/*
 * Handles broadcasts that carry a numeric message id and content fields under their own bundle
 * keys. It then reuses the parent receiver's id hashing, action check and notification posting.
 */
package velneria.android.ui.infrastructure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nonnull;

public class BlMessagesBroadcastReceiver extends GcmBroadcastReceiver {

    /**
     * These constants hide the parent's fields of the same names. As a result this class reads the
     * title from "content_title" and the link from "custom_link" instead of the parent's keys.
     */
    @Nonnull private static final String BF_MESSAGE_UUID = "id";
    @Nonnull private static final String BF_MESSAGE_ID = "message_id";
    @Nonnull private static final String BF_CONTENT_TITLE = "content_title";
    @Nonnull private static final String BF_CONTENT_SUBTITLE = "content_subtitle";
    @Nonnull private static final String BF_CONTENT_TEXT = "content_text";
    @Nonnull private static final String BF_CUSTOM_LINK = "custom_link";


    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            return;
        }

        // Bundle.getInt returns 0 when the key is absent, and 0 triggers the fallback that hashes
        // the string id. A genuine id of 0 takes the same fallback.
        int messageId = bundle.getInt(BF_MESSAGE_ID);
        if (messageId == 0) {
            String uuid = bundle.getString(BF_MESSAGE_UUID);
            messageId = getIntegerMessageId(uuid);
        }

        final String intentAction = intent.getAction();

        // Unlike the parent's onReceive, this path neither checks the notification setting nor
        // skips messages whose title and text are empty. It posts whenever the action matches.
        int notificationId = checkActionAndShiftNotificationId(context, intentAction, messageId);
        if (notificationId < 0) {
            return;
        }

        final String contentTitle = bundle.getString(BF_CONTENT_TITLE);
        final String contentSubtitle = bundle.getString(BF_CONTENT_SUBTITLE);
        final String contentText = bundle.getString(BF_CONTENT_TEXT);
        final String customLinkUrl = bundle.getString(BF_CUSTOM_LINK);

        sendNotification(context,
                notificationId,
                contentTitle,
                contentSubtitle,
                contentText,
                customLinkUrl);
    }
}
