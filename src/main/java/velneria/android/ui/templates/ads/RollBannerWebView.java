/*
 * Shows an HTML banner in a WebView kept to a fixed 768:56 proportion and reports what happens to
 * it to a caller. loadBanner stores the banner, installs a WebViewClient that forwards page
 * completion, load errors and link taps to the given connector, and then loads the banner's
 * htmlFile. getBanner returns the banner stored last. Touch moves are dropped so the content can't
 * be scrolled, and onMeasure shrinks the view to the screen width when it would be wider.
 */
package velneria.android.ui.templates.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.utils.view.AspectRatioWebView;
import velneria.android.ui.utils.view.DisplayTools;

/**
 * Роллер с баннерами (html) на главном экране
 * может показывать:
 * <p>
 * <li> - html баннер
 */
public class RollBannerWebView extends AspectRatioWebView {
    private final static int WIDTH = 768;
    private final static int HEIGHT = 56;

    /**
     * Width over height, about 13.71; onMeasure divides a width by this value to get the matching
     * height.
     */
    public final static float ASPECT_RATIO = WIDTH / (float) HEIGHT;

    @Nullable
    private BannerInfo mBanner;

    /**
     * Callbacks fired from the WebViewClient set up in loadBanner. On a link tap,
     * setPopupBannerConnectorData is called before handleUrlClick, so the banner ids are already
     * set when the URL is handled.
     */
    public interface IRollBannerConnector {

        void onError(@Nonnull String error);

        void onPageLoaded();

        abstract void handleUrlClick(@Nonnull String url);

        abstract void setPopupBannerConnectorData(int id, int platformId);
    }

    public RollBannerWebView(Context context) {
        this(context, null, 0);
    }

    public RollBannerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollBannerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setAspectRatio(ASPECT_RATIO);
        setWidthBased(false);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // JavaScript, windows opened by script and DOM storage are switched on so that HTML
        // banners relying on them can run.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setDomStorageEnabled(true);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Перекрываю onTouchEvent для Scroll событий,
     * запрещу движение
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Move events return false without reaching WebView's own handler, so drags never scroll
        // the banner; taps and all other actions are passed on as usual.
        return event.getAction() == MotionEvent.ACTION_MOVE ? false : super.onTouchEvent(event);
    }

    /**
     * Баннер может быть больше экрана, нужно ограничить его размер
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Point displaySize = DisplayTools.getDisplaySize(getContext());
        int displayWidth = displaySize.x; // TODO как быть на планшете???
        // Worked case: a 720 px screen and a measured width of 1000 give 720 / 13.71 = 52.5,
        // truncated to a height of 52.
        if (displayWidth < getMeasuredWidth()) {
            int height = (int) ((float) displayWidth / ASPECT_RATIO);
            setMeasuredDimension(displayWidth, height);
        }
    }

    @Nullable
    public BannerInfo getBanner() {
        return mBanner;
    }

    /**
     * Загрузка баннера
     */
    public void loadBanner(@Nonnull BannerInfo bannerInfo, final IRollBannerConnector connector) {
        // Stored before the client is installed so the click handler can read its ids. A later
        // call replaces both the banner and the client, and clicks then report the newer banner.
        mBanner = bannerInfo;
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                connector.onPageLoaded();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating by itself, and the tapped URL
                // goes to the connector instead. connector is used here without a null check, so
                // callers must pass one.
                connector.setPopupBannerConnectorData(mBanner.id, mBanner.platformId);
                connector.handleUrlClick(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                connector.onError(description);
            }
        });
        loadUrl(bannerInfo.htmlFile);
    }
}
