// Stands in for Google Cloud Messaging (push service, not rebuilt): registering issues a local
// token made from the sender id and the app's package.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        return "gcm-" + mContext.getPackageName() + "-" + String.join("-", senderIds);
    }
}
