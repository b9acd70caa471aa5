/*
 * Drives a banner layout. The constructor finds the WebView and close button in the given
 * container, enables JavaScript and DOM storage, sizes the WebView by type, and wires the close
 * button to the connector. It then subscribes to the connector so each delivered BannerInfo is
 * loaded. Each handleBanner call installs a WebViewClient and loads the banner's file URL. When
 * the page finishes, the client shows the view and starts a closeability timer. The client sends
 * every link to connector.handleUrlClick instead of opening it in the banner.
 */
package velneria.android.ui.templates.ads;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.CountDownTimer;
import velneria.android.ui.utils.view.AspectRatioWebView;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

public class BannerViewController {

	private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 88;

    private static final int POPUP_BANNER_WIDTH = 256;
    private static final int POPUP_BANNER_HEIGHT = 392;
    private static final float POPUP_BANNER_TABLET_SCREEN_WIDTH_PERCENT = 0.8333333f;
    private static final float POPUP_BANNER_PHONE_SCREEN_WIDTH_PERCENT = 0.8f;

    public static final int TYPE_INNER = 0;
    public static final int TYPE_POPUP = 1;

    /**
     * Inner banners keep 320:88, about 3.64 width to height; phone popups keep 256:392, about
     * 0.65.
     */
    private static final float INNER_BANNER_ASPECT_RATIO = (float)BANNER_WIDTH / (float)BANNER_HEIGHT;
    private static final float POPUP_BANNER_ASPECT_RATIO = (float)POPUP_BANNER_WIDTH / (float)POPUP_BANNER_HEIGHT;

    private static final long MILLIS_IN_SEC = 1000;

    private final boolean mCloseable;
    @Nonnull
    private final String mTimeDurationTextFormat;

    private int mType;
    @Nonnull
    private View mContainer;
    @Nonnull
    private IInnerBannerConnector mConnector;
    @Nonnull
    private AspectRatioWebView mBannerContentView;
    @Nonnull
    private final Button mCloseButton;
    private boolean mCanCancel;
    /**
     * Counts timers started; a timer's onFinish acts only while its id is still the latest.
     */
    private int mCloseabilityTimerId;
    @Nullable
    private IListener<String> mErrorListener;

    public BannerViewController(@Nonnull final Context context,
                                @Nonnull final View bannerContainer,
                                @Nonnull final BannerViewController.IInnerBannerConnector connector,
                                final int type,
                                final boolean isTablet,
                                final boolean closeable) {
        mCloseable = closeable;
        mTimeDurationTextFormat = context.getString(R.string.promo_duration_text_format);
        mType = type;
        mContainer = bannerContainer;
        mConnector = connector;
        mBannerContentView = (AspectRatioWebView) bannerContainer.findViewById(R.id.kom_inner_banner_webview);
        mBannerContentView.getSettings().setJavaScriptEnabled(true);
        mBannerContentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mBannerContentView.getSettings().setDomStorageEnabled(true);
        mCloseButton = (Button) bannerContainer.findViewById(R.id.kom_promo_banner_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnector.onCloseBanner();
            }
        });

        // TYPE_INNER only fixes the aspect ratio; the close button keeps its layout visibility.
        if(mType == TYPE_INNER) {
            mBannerContentView.setAspectRatio(INNER_BANNER_ASPECT_RATIO);
        }
        // Popups start with the close button hidden and size by screen width: about 83% and square
        // on tablets, 80% and 256:392 on phones.
        if(mType == TYPE_POPUP){
            mCloseButton.setVisibility(View.GONE);
            mBannerContentView.setUseScreenPercentage(true);

            if(isTablet) {
                mBannerContentView.setScreenPercent(POPUP_BANNER_TABLET_SCREEN_WIDTH_PERCENT);
                mBannerContentView.setAspectRatio(1f);
            } else {
                mBannerContentView.setScreenPercent(POPUP_BANNER_PHONE_SCREEN_WIDTH_PERCENT);
                mBannerContentView.setAspectRatio(POPUP_BANNER_ASPECT_RATIO);
            }
        }

        // From here on, every BannerInfo the connector delivers goes through
        // handleBanner(BannerInfo).
        mConnector.subscribeForBanner(new INistener<BannerInfo>() {
            @Override
            public void handle(@Nonnull final BannerInfo bannerInfo) {
                handleBanner(bannerInfo);
            }
        });
    }

    /**
     * Turns true only when the latest closeability timer has finished, and false again when a new
     * one starts.
     */
    public boolean isCanCancel(){
        return mCanCancel;
    }

    public void setErrorListener(@Nullable final IListener<String> errorListener)
    {
        mErrorListener = errorListener;
    }

    @Nonnull
    public View getLayout() {
        return mContainer;
    }

    public void showBanner(){
        mBannerContentView.setVisibility(View.VISIBLE);
    }

    public void hideBanner(){
        mBannerContentView.setVisibility(View.GONE);
    }

    public interface IInnerBannerConnector {
        void handleUrlClick(@Nonnull final String url);
        void onCloseBanner();
        void subscribeForBanner(@Nonnull final INistener<BannerInfo> listener);
    }

    public void handleBanner(@Nonnull final BannerInfo banner) {
        // Each call installs a fresh client, replacing the one from the previous banner.
        mBannerContentView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                showBanner();
                handleBannerCloseability(banner.closeable, banner.duration);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mConnector.handleUrlClick(url);
                // Returning true keeps the WebView from navigating, so the banner page stays and
                // the connector decides what to open.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only this BannerInfo variant reports load errors to mErrorListener.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(mErrorListener != null){
                    mErrorListener.handle(description);
                }
            }
        });
        mBannerContentView.loadUrl(banner.htmlFile);
    }

    /**
     * Follows the same load, show and timer flow for a PromoBanner, but this client reports no
     * load errors.
     */
    public void handleBanner(@Nonnull final PromoBanner banner) {
        mBannerContentView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                showBanner();
                handleBannerCloseability(banner.closeable, banner.duration);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mConnector.handleUrlClick(url);
                return true;
            }
        });
        mBannerContentView.loadUrl(banner.htmlFile);
    }

    private void handleBannerCloseability(boolean closeable, int durationInSeconds) {
        // A controller built with closeable false ignores the banner's own flags: the button and
        // mCanCancel are left untouched.
        if (mCloseable) {
            // A closeable banner shows its button at once; otherwise the button appears only when
            // the timer finishes.
            mCloseButton.setVisibility(closeable ? View.VISIBLE : View.GONE);

            mCanCancel = false;
            // Example: a second page finishing before the first timer ends raises the id from 1 to
            // 2, so timer 1's onFinish returns without effect.
            final int timerId = ++mCloseabilityTimerId;
            // MILLIS_IN_SEC is a long, so the product is computed as long; a duration of 5 gives a
            // 5000 ms timer with 1000 ms ticks that do nothing.
            CountDownTimer timer = new CountDownTimer(durationInSeconds * MILLIS_IN_SEC, MILLIS_IN_SEC) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (timerId != mCloseabilityTimerId) {
                        return;
                    }
                    mCloseButton.setVisibility(View.VISIBLE);
                    mCanCancel = true;
                }
            };
            timer.start();
        }
    }
}
