// Stands in for the old Facebook Android SDK's AsyncFacebookRunner: requests end in onFacebookError.
package com.facebook.android;

public class AsyncFacebookRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);
        void onFacebookError(FacebookError e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void request(String graphPath, RequestListener listener) {
        listener.onFacebookError(new FacebookError("no Facebook service here"), null);
    }
}
