/*
 * Shows a promotional HTML page in a WebView inside a given container, with a close button and a
 * seconds-remaining label, and reports page-load completion, link taps and close taps to an
 * IPromoBannerConnector. handleBanner sets the showing flag and starts the load. The page-finished
 * callback reveals the container and asks the connector to start its timer. The owner then updates
 * the label and close button and ends the cycle with hideBanner; mBannerShowing is shared by these
 * methods and the WebView callbacks.
 */
package velneria.android.ui.viewcontrollers;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.ads.PromoBanner;
import velneria.android.ui.utils.view.AspectRatioWebView;

public class PromoBannerViewController {

    /**
     * Callbacks into the owner. The controller keeps no timer itself and never hides the banner on
     * its own, so a close tap only reports the event, and hiding happens when the owner calls
     * hideBanner.
     */
    public interface IPromoBannerConnector {
        public void startTimer();
        public void handleUrlClick(@Nonnull String buttonUrl);
        public void sendCloseBannerEvent();
    }

    @Nonnull private final AspectRatioWebView mPromoBannerWebview;
    @Nonnull private final Button mCloseButton;
    @Nonnull private final TextView mSecondsRemainingTextView;

    @Nonnull private final View mContainer;
    private final IPromoBannerConnector mConnector;

    @Nonnull private final String mTimeDurationTextFormat;

    /**
     * True from the moment handleBanner starts a load until hideBanner runs, so it is already true
     * while the page is loading and the container may still be hidden.
     */
    private boolean mBannerShowing;

    public PromoBannerViewController(@Nonnull Context context,
            @Nonnull View promoBannerContainer,
            @Nonnull IPromoBannerConnector connector) {
        mTimeDurationTextFormat = context.getString(R.string.promo_duration_text_format);
        mPromoBannerWebview = (AspectRatioWebView) promoBannerContainer.findViewById(R.id.kom_promo_banner_webview);
        mPromoBannerWebview.setHorizontalScrollBarEnabled(false);
        mPromoBannerWebview.setVerticalScrollBarEnabled(false);
        mPromoBannerWebview.getSettings().setJavaScriptEnabled(true);
        mPromoBannerWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mPromoBannerWebview.getSettings().setDomStorageEnabled(true);

        mCloseButton = (Button) promoBannerContainer.findViewById(R.id.kom_promo_banner_close_button);
        mSecondsRemainingTextView = (TextView) promoBannerContainer.findViewById(R.id.kom_promo_banner_time_remaining_textview);
        // The close button starts hidden; only refreshBannerCloseable(true) shows it.
        mCloseButton.setVisibility(View.GONE);

        mContainer = promoBannerContainer;
        mConnector = connector;

        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mConnector.sendCloseBannerEvent();
            }
        });
    }

    public boolean isBannerShown() {
        return mBannerShowing;
    }

    /**
     * Does nothing while a banner is showing or loading, so a second banner is dropped, not
     * queued, until hideBanner runs. The label first shows promoBanner.duration: 5 gives a visible
     * label formatted with 5, while 0 hides it.
     */
    public void handleBanner(@Nonnull final PromoBanner promoBanner) {
        if (!mBannerShowing) {
            mBannerShowing = true;
            updateRemainingSecondsView(promoBanner.duration);
            mPromoBannerWebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The container becomes visible and the countdown starts only after the page
                    // has finished loading, unless hideBanner was called in the meantime.
                    if (!mBannerShowing) {
                        return;
                    }
                    mContainer.setVisibility(View.VISIBLE);
                    mConnector.startTimer();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from navigating, so every link or redirect
                    // the page starts goes to the connector instead of replacing the banner.
                    mConnector.handleUrlClick(url);
                    return true;
                }

            });
            mPromoBannerWebview.loadUrl(promoBanner.htmlFile);
        }
    }

    public void refreshBannerCloseable(boolean closeable) {
        mCloseButton.setVisibility(closeable ? View.VISIBLE : View.GONE);
    }

    public void updateRemainingSecondsView(int remaining) {
        // Zero or negative counts hide the label instead of showing a non-positive number.
        if (remaining > 0) {
            mSecondsRemainingTextView.setText(String.format(mTimeDurationTextFormat, remaining));
            mSecondsRemainingTextView.setVisibility(View.VISIBLE);
        } else {
            mSecondsRemainingTextView.setVisibility(View.GONE);
        }
    }

    public void hideBanner() {
        if (mBannerShowing) {
            // Only the container is hidden and the WebView keeps any load in progress; the cleared
            // flag makes its later onPageFinished return without showing anything.
            mContainer.setVisibility(View.GONE);
            mBannerShowing = false;
        }
    }

}
