/*
 * Binds a document page's views to an IDocumentConnector. When the connector reports a loaded
 * document, it fills the header, the gallery thumbnail and the subscription rows, then shows the
 * body in a WebView or a paywall page depending on the paid status. The progress view stays up
 * until both the content step and the image step have reported completion. The scroll position is
 * saved to the connector on every scroll and restored when the WebView finishes a page. Changing
 * the font size rebuilds the WebView and rescales the saved position by how much the description
 * text grew or shrank, while a share/favourite bar slides away on downward scrolls and back on
 * upward scrolls or taps.
 */
package velneria.android.ui.templates.document;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.subscription.SubscriptionAdapter;
import velneria.android.ui.templates.subscription.SubscriptionItem;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.AspectRatioImageView;
import velneria.android.ui.utils.view.NotifyingLinearLayout;
import velneria.android.ui.utils.view.NotifyingScrollView;

import org.omich.velo.handlers.IListener;

import timber.log.Timber;

/**
 * Instances are created only through init, and the constructor does all the wiring, so no further
 * call is needed after creation.
 */
public final class DocumentViewController {

  /**
   * Multipliers applied per DocFontSize to both the WebView text zoom and the description text
   * size.
   */
  private static final float FONT_SCALE_DEFAULT = 1.0f;
  private static final float FONT_SCALE_BIG = 1.2f;
  private static final float FONT_SCALE_SUPER_BIG = 1.5f;
  /**
   * Extra multiplier used only on low and medium density screens; every other density uses the
   * HIGH value of 1.0.
   */
  public static final float FONT_DENSITY_SCALE_LOW = 1.2f;
  public static final float FONT_DENSITY_SCALE_HIGH = 1.0f;
  /**
   * Values mCurrentScale takes after configureFont: 100 times the font multiplier with no density
   * factor, so FontConfigurator can tell the steps apart. Example: Big gives 100 * 1.2f, truncated
   * to 120.
   */
  private static final int FONT_SIZE_DEFAULT = 100;
  private static final int FONT_SIZE_BIG = 120;
  private static final int FONT_SIZE_SUPER_BIG = 150;
  private static final int UNEXISTED_ID = -1;
  @Nonnull
  private static final String TITLE_NAME_FORMAT = "«%s» ";
  @Nonnull
  private static final String TITLE_DATE_FORMAT = "№ %s, %s";
  @Nonnull
  public static final String EMPTY = "";
  @Nonnull
  public static final String EOL = "\n";
  @Nonnull
  private Context mContext;

  /**
   * The new instance is not stored here; the listeners it registers on the views and on the
   * connector hold references to it.
   */
  public static void init(@Nonnull final Context context, @Nonnull final View container,
                          @Nonnull final IDocumentConnector connector,
                          final int incrementalId, final Config config,
                          @Nonnull final Settings.KomPublishing komPublishing) {
    new DocumentViewController(context, container, connector, incrementalId, config,
        komPublishing);
  }

  /**
   * Opening markup for the WebView page, read from the connector settings at construction and
   * reused to reload the document after a font change.
   */
  @Nullable
  private String mCss;
  @Nonnull
  private Settings.KomPublishing mKomPublishing;
  /**
   * Set by configureFont when the saved scroll position lies past the part of the content that the
   * font does not resize, so the next restore rescales the position instead of reusing it as is.
   */
  private boolean bNeedChangeFontSize;
  /**
   * Description text height taken just before a font change; the baseline for the rescaling ratio
   * in calculateScrollPosition.
   */
  private int mSizeIndication;
  private Config mConfig;
  @Nonnull
  private DocWebViewClient mDocWebViewClient;

  private DocumentViewController(@Nonnull final Context context, @Nonnull final View container,
                                 @Nonnull final IDocumentConnector connector,
                                 final int incrementalId, final Config config,
                                 @Nonnull final Settings.KomPublishing komPublishing) {
    mContext = context;
    mConfig = config;
    mKomPublishing = komPublishing;
    // The connector and the WebView client must exist before initViews, because initWebView
    // attaches mDocWebViewClient to the new WebView and the listeners installed there read the
    // connector.
    mIDocumentConnector = connector;
    mDocWebViewClient = new DocWebViewClient(connector);

    initViews(container, connector);
    mShareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(@Nonnull final View v) {
        shareDocument();
      }
    });
    mFaveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(@Nonnull final View v) {
        if (mDocumentItem != null) {
          connector.handleClickFaveButton(mDocumentItem);
        }
      }
    });

    // Captured once; the continue button and the document handler below keep using this value.
    final String css = connector.getSettings().getCss();
    mCss = css;

    mContinueReadingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Continue reading swaps to the WebView and loads the body without checking the paid
        // status again.
        if (mDocumentItem != null) {
          showContent();
          loadContent(mDocumentItem, css);
        }
      }
    });
    // Each loaded document goes through the same order: subscription rows, then header and
    // content, then the image step. Both the content step and the image step must report before
    // the progress view closes.
    connector.subscribeDocumentsChanging(new IDocumentWithKomPublishingLoadedHandler() {
      @Override
      public void onDocumentLoaded(@Nonnull final DocumentItem documentItem,
                                   @Nonnull final Settings.KomPublishing komPublishing) {
        mKomPublishing = komPublishing;
        handleSubscriptions(documentItem.getSubscriptions(), komPublishing.color, documentItem,
            connector);
        handleDocumentLoaded(documentItem, css, connector);
        final GalleryItem gallery = documentItem.getGallery();
        // A hidden or absent gallery still reports the image step, otherwise
        // checkContentAndImageLoaded would never hide the progress view.
        if (gallery != null && !gallery.isHidden) {
          handleGalleryLoaded(gallery, connector);
        } else {
          mFirstImage.setVisibility(View.GONE);
          mGalleryImagesCountView.setVisibility(View.GONE);
          mDocumentImageTextView.setVisibility(View.GONE);
          mImageAuthorView.setVisibility(View.GONE);
          imageLoaded(connector);
        }
      }
    });
    connector.changeStatusFaveButton(new IListener<Boolean>() {
      @Override
      public void handle(@Nullable Boolean data) {
        mDocumentItem.setInFavorites(data);
        changeIconFavorites();
      }
    });

    Timber.d(createDisplayString(connector, incrementalId));

    subscribeScrollChangePositionListener();

    // A banner shown before any document has arrived is remembered and reported from
    // onPageFinished once the first page has loaded.
    mNotifyingLinearLayout.setOnChildShownListener(new NotifyingLinearLayout.OnChildShownListener() {
      @Override
      public void onChildShown(View child, int childPosition) {
        if (child.getId() == R.id.kom_document_banner_container) {
          if (mDocumentItem == null) {
            mSendShowBannerEventIfDocumentWasLoadedAfter = true;
          } else {
            connector.onBannerShown();
          }
        }
      }
    });

    // Font setup runs while bPositionRestored is still false and no document is loaded, so
    // configureFont only sets sizes and button states. The restore call then marks the position as
    // restored. Later calls from onPageFinished only re-subscribe, unless configureFont has
    // cleared the flag.
    configureFont(connector.getSettings().getDocFontSize());
    connector.setFontConfigurator(mFontConfigurator);
    restoreScrollPosition();
  }

  private TextView mContinueReadingButton;
  private View mWaitScreenView;
  private View mProgressView;
  private NotifyingLinearLayout mNotifyingLinearLayout;
  private NotifyingScrollView mContentScrollView;
  private TextView mDocumentWarningText;
  private TextView mDateText;
  private TextView mTitleText;
  private TextView mSubtitleText;
  private TextView mImageAuthorView;
  private AspectRatioImageView mFirstImage;
  private TextView mGalleryImagesCountView;
  private LinearLayout mSubscriptionsContainer;
  private TextView mDescriptionText;
  private ViewSwitcher mViewSwitcher;
  private WebView mContent;
  private View mShareFaveButtonContainer;
  private ImageButton mShareButton;
  private ImageButton mFaveButton;

  private void initViews(@Nonnull final View container,
                         @Nonnull final IDocumentConnector connector) {
    mWaitScreenView = container.findViewById(R.id.kom_document_wait_screen_view);
    mDateText = (TextView) container.findViewById(R.id.document_main_date_text);
    mTitleText = (TextView) container.findViewById(R.id.document_main_title_text);
    mSubtitleText = (TextView) container.findViewById(R.id.document_main_subtitle_text);
    mFirstImage = (AspectRatioImageView) container.findViewById(R.id.document_main_gallery_link);
    mImageAuthorView = (TextView) container.findViewById(R.id.document_main_gallery_author);
    mGalleryImagesCountView = (TextView) container.findViewById(R.id.document_main_gallery_items_count);
    mDescriptionText = (TextView) container.findViewById(R.id.document_main_description_text);
    mViewSwitcher = (ViewSwitcher) container.findViewById(R.id.document_content_view_switcher);
    initWebView(mViewSwitcher);

    mContentScrollView = (NotifyingScrollView) container.findViewById(R.id.kom_document_main_scrollview);
    mShareFaveButtonContainer = container.findViewById(R.id.kom_document_sharefave_buttons_container);
    // On tablets the share/favourite bar is not shown.
    mShareFaveButtonContainer.setVisibility(mConfig.isTabletView() ? View.GONE : View.VISIBLE);
    mShareButton = (ImageButton) container.findViewById(R.id.document_share_button);
    mFaveButton = (ImageButton) container.findViewById(R.id.document_fave_button);
    mContinueReadingButton = (TextView) container.findViewById(R.id.document_continue_reading_button);
    mDocumentWarningText = (TextView) container.findViewById(R.id.document_warning_text);
    mSubscriptionsContainer = (LinearLayout) container.findViewById(R.id.kom_document_subscriptions_container);
    mDocumentImageTextView = container.findViewById(R.id.document_main_gallery_items_text_view);

    mIncreaseFontButton = (ImageButton) container.findViewById(R.id.document_increase_font_button);
    mDecreaseFontButton = (ImageButton) container.findViewById(R.id.document_decrease_font_button);
    mNotifyingLinearLayout = (NotifyingLinearLayout) container.findViewById(R.id.document_notifying_layout);
    // increaseFont returns true once the largest size is reached, which disables this button. A
    // step up always leaves room to go back down, so the decrease button is re-enabled before the
    // connector saves the size.
    mIncreaseFontButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mFontConfigurator.increaseFont()) {
          mIncreaseFontButton.setEnabled(false);
        }
        mDecreaseFontButton.setEnabled(true);
        connector.saveFontSize();
      }
    });
    // Mirrors the increase handler: reaching the smallest size disables this button and re-enables
    // the other.
    mDecreaseFontButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mFontConfigurator.decreaseFont()) {
          mDecreaseFontButton.setEnabled(false);
        }
        mIncreaseFontButton.setEnabled(true);
        connector.saveFontSize();
      }
    });

    mProgressView = container.findViewById(R.id.kom_document_progress_view);
    // Without data yet, the progress view is shown until both the content and image steps
    // complete.
    if (!connector.hasData() &&
        mProgressView != null) {
      mProgressView.setVisibility(View.VISIBLE);
    }
    // When the scroll view calls restored(), its current offset is saved and the wait screen
    // raised during font changes is removed.
    mContentScrollView.setmOnRestoreScrollPositionListener(new NotifyingScrollView.OnRestoreScrollPositionListener() {
      @Override
      public void restored() {
        mIDocumentConnector.setScrollPositionY(mContentScrollView.getScrollY());
        mWaitScreenView.setVisibility(View.GONE);
      }
    });
    // A tap on the content toggles the bar. At translation 0 it slides down by its own measured
    // height, otherwise it moves back up by the same amount. Taps during a running move are
    // ignored, so two moves never overlap.
    mNotifyingLinearLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        boolean animateToHide;
        Timber.d("Content click");
        if (!mIsAnimating) {
          mIsAnimating = true;
          final int translation = mShareFaveButtonContainer.getMeasuredHeight();
          animateToHide = mShareFaveButtonContainer.getTranslationY() == 0f;
          mShareFaveButtonContainer.animate().translationYBy(animateToHide ? translation : -translation)
              .setListener(mShareFaveAnimationListener);
        }
      }
    });

  }

  /**
   * Inflates a fresh WebView into the switcher and attaches the shared client, so the same
   * DocWebViewClient instance and its first-page flag survive a rebuild in configureFont.
   */
  private void initWebView(@Nonnull final ViewGroup container) {
    LayoutInflater.from(mContext).inflate(R.layout.kom_document_main_webview, container);
    mContent = (WebView) container.findViewById(R.id.document_main_content);
    mContent.getSettings().setJavaScriptEnabled(true);
    mContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mContent.setWebViewClient(mDocWebViewClient);
    mContent.setOnTouchListener(new View.OnTouchListener() {
      private boolean mWasDownEvent;
      // The tap tolerance is four times the system touch slop.
      private int mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop() * 4;
      private int lastX;
      private int lastY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            mWasDownEvent = true;
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            break;
          // An up event within the tolerance of the last down, on both axes, counts as a tap.
          // Example: a slop of 8 px gives 32, so a move of 20 px right and 5 px down still toggles
          // the bar.
          case MotionEvent.ACTION_UP:
            int difX = (int) event.getX() - lastX;
            int difY = (int) event.getY() - lastY;
            if (mWasDownEvent &&
                (Math.abs(difX) <= mTouchSlop && Math.abs(difY) <= mTouchSlop) ) {
              // Posted rather than called directly, so the click runs after the current touch
              // event has been dispatched.
              v.post(mRunnable);
            }
            break;
        }
        // Returning false leaves the event to the WebView, so links and scrolling keep working.
        return false;
      }

      private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
          mNotifyingLinearLayout.performClick();
        }
      };
    });
  }

  /**
   * Scrolls made by code during a restore happen between unsubscribe and subscribe, so they are
   * neither saved nor used to animate the bar.
   */
  private void subscribeScrollChangePositionListener() {
    mContentScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
      @Override
      public void onScrollChanged(final ScrollView who, final int l, final int t, final int oldl,
                                  final int oldt) {
        handleScrollChange(t, oldt);
      }
    });
  }

  private void unsubscribeScrollChangePositionListener() {
    mContentScrollView.setOnScrollChangedListener(null);
    }

  /**
   * Applies a font step to the WebView text zoom and the description size. When called after a
   * restore, it also prepares the saved scroll position to be recomputed and rebuilds the WebView
   * so the body reflows.
   */
  private void configureFont(@Nonnull final Types.DocFontSize fontSize) {
    int scale = FONT_SIZE_DEFAULT;
    mCurrentScale = scale;
    // Base pixel size from resources, scaled below by the same factors as the text zoom. Example:
    // 30 px on a medium density screen with Big becomes 30 * 1.2 * 1.2 = 43.2 px.
    float descriptionTextScale = mContext.getResources().getDimensionPixelSize(R.dimen.kom_document_main_description_text_size);
    // On low or medium density screens text is scaled up
    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    int screenDens = metrics.densityDpi;
    float densityMultiplier = FONT_DENSITY_SCALE_HIGH;
    if (screenDens == DisplayMetrics.DENSITY_LOW || screenDens == DisplayMetrics.DENSITY_MEDIUM) { //if density is LOW or MEDIUM
      densityMultiplier = FONT_DENSITY_SCALE_LOW;
    }
    // Example on a medium density screen with Big: the zoom goes 100 * 1.2 = 120, then * 1.2f =
    // 144. mCurrentScale gets no density factor and ends at 120.
    scale *= densityMultiplier;
    descriptionTextScale *= densityMultiplier;

    float multy;
    switch (fontSize) {
      case Big:
        multy = FONT_SCALE_BIG;
        break;
      case SuperBig:
        multy = FONT_SCALE_SUPER_BIG;
        break;
      default:
        multy = FONT_SCALE_DEFAULT;
    }
    scale *= multy;
    descriptionTextScale *= multy;
    mCurrentScale *= multy;
    // Runs only after a restore. Example: child height 3000, description 200 and WebView 2000
    // leave 800. A saved Y of 1500 is past that, so bNeedChangeFontSize asks the next restore to
    // rescale. The current description height is kept as the baseline. The flag is cleared so
    // onPageFinished restores again, and the wait screen covers the jump while the scroll listener
    // is off.
    if (bPositionRestored) {
      final int savedScrollPositionY = mIDocumentConnector.getScrollPositionY();
      final int contentsHeightOnlyText = mContentScrollView.getChildAt(0).getHeight();
      final int dynamicHeight = getDinamicalyViewHeight();
      final int contentsHeightOnlyTextExceptDynamic = contentsHeightOnlyText - dynamicHeight;
      if (savedScrollPositionY > contentsHeightOnlyTextExceptDynamic) {
        bNeedChangeFontSize = true;
      }
      mSizeIndication = getSizeIndication();
      bPositionRestored = false;
      mWaitScreenView.setVisibility(View.VISIBLE);
      unsubscribeScrollChangePositionListener();
    }
    // The WebView is replaced rather than reused, and the document is run through
    // handleDocumentLoaded again, so the body is laid out anew at the zoom set just below.
    if (mDocumentItem != null &&
        mCss != null) {
      mViewSwitcher.removeView(mContent);
      initWebView(mViewSwitcher);
      mViewSwitcher.setDisplayedChild(1);
      handleDocumentLoaded(mDocumentItem, mCss, mIDocumentConnector);
    }

    mContent.getSettings().setTextZoom(scale);
    mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextScale);
    // Bounds disable buttons only on phones; on tablets the button states are left alone.
    if (!mConfig.isTabletView()) {
      if (fontSize == Types.DocFontSize.SuperBig) {
        mIncreaseFontButton.setEnabled(false);
      }
      if (fontSize == Types.DocFontSize.Standard ||
          fontSize == Types.DocFontSize.DocFontSizeUnknown) {
        mDecreaseFontButton.setEnabled(false);
      }
    }
  }

  /**
   * Description height serves as a measure of how much text reflows after a font change.
   */
  private int getSizeIndication() {
    return mDescriptionText.getHeight();
  }

  private ImageButton mIncreaseFontButton;
  private ImageButton mDecreaseFontButton;
  private boolean mIsAnimating;

  private View mDocumentImageTextView;

  /**
   * Clears the flag shared by tap and scroll animations once a move ends.
   */
  private AnimatorListenerAdapter mShareFaveAnimationListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationEnd(final Animator animation) {
      mIsAnimating = false;
    }
  };
  /**
   * Holds 100, 120 or 150 for the three steps. FontConfigurator compares it exactly, and any other
   * value counts as unknown.
   */
  private int mCurrentScale;

  private void changeIconFavorites() {
    if (mDocumentItem.isInFavorites()) {
      mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_important));
    } else {
      mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_not_important));
    }
  }

  private DocumentItem mDocumentItem;

  private IDocumentConnector mIDocumentConnector;

  /**
   * Set when access is denied; stops WebView link handling and the gallery from opening.
   */
  private boolean mBlockLinks;

  private FontConfigurator mFontConfigurator = new FontConfigurator();
  /**
   * The progress view hides only after both this flag and mContentLoaded are set.
   */
  private boolean mImageLoaded;
  private boolean mContentLoaded;
  /**
   * True once restoreScrollPosition has run; configureFont clears it to ask for another restore.
   */
  private boolean bPositionRestored;

  private void handleDocumentLoaded(@Nonnull final DocumentItem documentItem, @Nonnull final String css,
                                    @Nonnull final IDocumentConnector connector) {
    mDocumentItem = documentItem;
    final PaidDocumentStatus status = documentItem.getPaidDocumentStatus();
    changeIconFavorites();
    final String formattedName = String.format(TITLE_NAME_FORMAT, mKomPublishing.name);
    final String formattedDate;
    final String date;
    // Example: name X, issue 12 on a periodical gives «X» № 12, followed by the formatted date.
    // Otherwise the line is «X» followed by the date alone.
    if (!documentItem.getIssueNumber().isEmpty() &&
        mKomPublishing.isPeriodical) {//this is periodical issue
      date = String.format(TITLE_DATE_FORMAT, documentItem.getIssueNumber(),
          DateFormatter.formatTime(documentItem.getPubDateUnixTime(), true));
      formattedDate = formattedName + date;
    } else { //this is not periodical publishing - only date is shown
      date = DateFormatter.formatTime(documentItem.getPubDateUnixTime(), false, true);
      formattedDate = formattedName + date;
    }
    // The name and its trailing space take the publishing colour, and the rest takes the date
    // colour.
    final SpannableString spannableDate = new SpannableString(formattedDate);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(mKomPublishing.color);
    spannableDate.setSpan(colorSpan, 0, formattedName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    colorSpan = new ForegroundColorSpan(
        mContext.getResources().getColor(R.color.kom_documents_material_date_color));
    spannableDate.setSpan(colorSpan, formattedName.length(), formattedDate.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    mDateText.setText(spannableDate);
    mTitleText.setText(documentItem.getTitle());
    if (!documentItem.getSubtitle().isEmpty()) {
      mSubtitleText.setText(documentItem.getSubtitle());
      mSubtitleText.setVisibility(View.VISIBLE);
    } else {
      mSubtitleText.setVisibility(View.GONE);
    }
    if (!documentItem.getDescription().isEmpty()) {
      mDescriptionText.setText(documentItem.getDescription());
      mDescriptionText.setVisibility(View.VISIBLE);
    } else {
      mDescriptionText.setVisibility(View.GONE);
    }
    mDocumentWarningText.setText(status.warning);

    // && binds tighter than ||, so a document already shown skips the paid-status check. The three
    // branches cover every status, and each one reports the content step.
    if (status.allowAccess && !status.showWarning || documentItem.isShown()) {
      //show everything
      showContent();
      loadContent(documentItem, css);
      contentLoaded(connector);
    } else if (status.allowAccess && status.showWarning) {
      //show warning and content
      showSubscriptions(true);
      contentLoaded(connector);
    } else if (!status.allowAccess) {
      //show no content
      mBlockLinks = true;
      showSubscriptions(false);
      contentLoaded(connector);
    }
  }

  private void contentLoaded(@Nonnull final IDocumentConnector connector) {
    connector.contentLoaded();
    mContentLoaded = true;
    checkContentAndImageLoaded();
  }

  private void imageLoaded(@Nonnull final IDocumentConnector connector) {
    connector.imageLoaded();
    mImageLoaded = true;
    checkContentAndImageLoaded();
  }

  private void checkContentAndImageLoaded() {
    if (mContentLoaded && mImageLoaded &&
        mProgressView != null) {
      mProgressView.setVisibility(View.GONE);
    }
  }

  private void showContent() {
    // showContent displays child 1, and showSubscriptions displays child 0. The WebView inflated
    // by initWebView is expected at index 1.
    mViewSwitcher.setDisplayedChild(1);
  }

  private void showSubscriptions(final boolean showContinueButton) {
    mContinueReadingButton.setVisibility(showContinueButton ? View.VISIBLE : View.GONE);
    mViewSwitcher.setDisplayedChild(0);
  }

  private void loadContent(@Nonnull final DocumentItem documentItem, @Nonnull final String css) {
    // The settings string is put first and the closing body and html tags last, so that string is
    // expected to open those elements.
    final String sb = css + documentItem.getFullText() + "</body></html>";
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    // With a null base and history URL, links are still caught by DocWebViewClient.
    mContent.loadDataWithBaseURL(null, sb, mimeType, encoding, null);
  }

  private void restoreScrollPosition() {
    if (!bPositionRestored) {
      bPositionRestored = true;
      final int savedScrollPositionY = mIDocumentConnector.getScrollPositionY();
      // With a pending font change, the rescale waits for the next layout. This path returns
      // without re-subscribing, because calculateScrollPosition does that itself.
      if (bNeedChangeFontSize) {
        calculateScrollPosition();
        return;
      }
      // The listener is off during setScrollY, so the jump is not handled as a user scroll. With
      // nothing saved there is nothing to wait for, and the wait screen goes at once.
      if (savedScrollPositionY > 0) {
        unsubscribeScrollChangePositionListener();
        mContentScrollView.setScrollY(savedScrollPositionY);
      } else {
        mWaitScreenView.setVisibility(View.GONE);
      }
    }
    subscribeScrollChangePositionListener();
  }

  private void calculateScrollPosition() {
    // Waits for the next pre-draw, when the description has its new height, and removes itself so
    // it runs only once.
    mDescriptionText.getViewTreeObserver().
        addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
          @Override
          public boolean onPreDraw() {
            mDescriptionText.getViewTreeObserver().removeOnPreDrawListener(this);
            bNeedChangeFontSize = false;
            int savedScrollPositionY = mIDocumentConnector.getScrollPositionY();
            final int contentsHeightOnlyText = mContentScrollView.getChildAt(0).getHeight();
            final int dynamicHeight = getDinamicalyViewHeight();
            final int contentsHeightOnlyTextExceptDynamic = contentsHeightOnlyText - dynamicHeight;
            // Example: rest 800, saved 2000, description 200 before and 240 after gives a ratio of
            // 1.2, so the new Y is 800 + 1200 * 1.2 = 2240. A zero baseline keeps the ratio at 1.
            final float approx = mSizeIndication > 0 ?
                (float) getSizeIndication() / mSizeIndication : 1f;
            savedScrollPositionY = contentsHeightOnlyTextExceptDynamic +
                (int) ((savedScrollPositionY - contentsHeightOnlyTextExceptDynamic) * approx);

            unsubscribeScrollChangePositionListener();
            {
              mContentScrollView.setScrollY(savedScrollPositionY);
            }
            subscribeScrollChangePositionListener();
            // Returning false cancels the current draw pass.
            return false;
          }
        });
  }

  /**
   * Heights of the two parts whose size depends on the font: the description text and the WebView.
   */
  private int getDinamicalyViewHeight() {
    return mDescriptionText.getHeight() +
        mContent.getHeight();
  }

  /**
   * Every path ends in imageLoaded, including load errors and a missing thumbnail URL, so the
   * image step always reports.
   */
  private void handleGalleryLoaded(@Nonnull final GalleryItem gallery,
                                   @Nonnull final IDocumentConnector connector) {
    if (!gallery.owner.isEmpty()) {
      mImageAuthorView.setText(gallery.owner);
      mImageAuthorView.setVisibility(View.VISIBLE);
    } else {
      mImageAuthorView.setVisibility(View.GONE);
    }
    if (gallery.photos.isEmpty()) {
      mGalleryImagesCountView.setVisibility(View.GONE);
      mDocumentImageTextView.setVisibility(View.GONE);
    } else {
      mGalleryImagesCountView.setText(String.valueOf(gallery.photos.size()));
      mGalleryImagesCountView.setVisibility(View.VISIBLE);
      mDocumentImageTextView.setVisibility(View.VISIBLE);
    }
    mFirstImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Each open asks the connector for a fresh page id and its incremental id, then calls
        // sendCancelForView before starting the gallery activity.
        if (!mBlockLinks) {
          final int uniquePageId = connector.generateNextUniquePageId();
          final int incrementalId = connector.getPageIncrementalId(uniquePageId);
          connector.sendCancelForView();
          mContext.startActivity(
              GalleryActivity.createIntent(mContext, gallery.getId(), uniquePageId,
                  incrementalId, null));
        }
      }
    });
    final String thumbnailPath = gallery.getThumbnailDocumentPath();
    // A path stored on the gallery is loaded from disk directly; otherwise the thumbnail URL is
    // fetched through the connector first.
    if (thumbnailPath != null) {
      //show thumbnail
      Picasso.with(mContext).load(new File(thumbnailPath)).into(mFirstImage, new Callback() {
        @Override
        public void onSuccess() {
          imageLoaded(connector);
        }

        @Override
        public void onError() {
          //image already downloaded - should be OK
          imageLoaded(connector);
        }
      });
    } else {
      //load thumbnail
      final String url = gallery.thumbnailDocument;
      if (!url.isEmpty()) {
        //load thumbnail
        connector
            .loadImage(url, new MainThreadImageLoader.IMtImageLoadingListener() {
              @Override
              public void handleImageLoaded(@Nonnull final String imageUrlId,
                                            @Nullable final String imagePath,
                                            final boolean packFinishedFlag) {
                if (imagePath == null) {
                  //no thumbnail downloaded for gallery
                  imageLoaded(mIDocumentConnector);
                } else {
                  // Stores the downloaded path on the gallery, so a later load of the same item
                  // takes the file branch.
                  gallery.setThumbnailDocumentPath(imagePath);
                  Picasso.with(mContext).load(new File(imagePath))
                      .into(mFirstImage, new Callback() {
                        @Override
                        public void onSuccess() {
                          imageLoaded(connector);
                        }

                        @Override
                        public void onError() {
                          //image already downloaded - should be OK
                          imageLoaded(connector);
                        }
                      });
                }
              }
            });
      } else {
        //no thumbnail loaded to show
        mFirstImage.setVisibility(View.GONE);
        imageLoaded(connector);
      }
    }
  }

  private void handleSubscriptions(@Nonnull final List<SubscriptionItem> subscriptionItems,
                                   final int color, @Nonnull final DocumentItem documentItem,
                                   @Nonnull final IDocumentConnector connector) {
    // Rows are built only once: a container that already has children, or an empty list, leaves
    // things as they are.
    if (mSubscriptionsContainer.getChildCount() > 0 ||
        subscriptionItems.isEmpty()) {
      return;
    }
    final LayoutInflater inflater = LayoutInflater.from(mContext);
    int count = 0;
    for (final SubscriptionItem item : subscriptionItems) {
      final View view = inflater.inflate(R.layout.kom_subscription_item_layout, null);
      final SubscriptionAdapter.SubscriptionHolder holder = new SubscriptionAdapter.SubscriptionHolder(view);
      holder.title.setText(item.name);
      holder.price.setText(item.price);
      holder.price.setTextColor(color);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          Log.d("DViewController 799", "item.purchaseId: " + item.purchaseId);
          connector.purchaseIssue(new PurchaseRequestData(item.purchaseId, 0,
              documentItem.getPublishingId(), item.duration));
        }
      });
      view.setBackgroundColor(0);
      mSubscriptionsContainer.addView(view);
      // Dividers go between rows only. Example: three items give item, divider, item, divider,
      // item.
      if (count < subscriptionItems.size() - 1) {
        final View divider = inflater.inflate(R.layout.kom_subscriptions_divider_layout, null);
        mSubscriptionsContainer.addView(divider);

      }
      count++;
    }
  }


  /**
   * Debug text logged at construction.
   */
  @Nonnull
  private String createDisplayString(@Nonnull final IDocumentConnector connector,
                                     final int incrementalId) {
    final StringBuilder sb = new StringBuilder();
    sb.append("Document with news.\n");
    final PageManager.StartPageData startPageData = connector.getStartPageData();
    sb.append("PageId: ")
        .append(startPageData.pageId)
        .append("\nTemplateType: ")
        .append(startPageData.templateType.tag)
        .append("\nincrementalId: ")
        .append(incrementalId);
    return sb.toString();
  }

  /**
   * Does nothing until a document has loaded.
   */
  private void shareDocument() {
    if (mDocumentItem != null) {
      final Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      final StringBuilder sb = new StringBuilder();
      // Example: title T and subtitle S give T/S, followed by the description and the sharing URL
      // on their own lines. With an empty subtitle no slash is added.
      sb.append(mDocumentItem.getTitle())
          .append((EMPTY.equals(mDocumentItem.getSubtitle()) ? EMPTY : "/")).append(mDocumentItem.getSubtitle())
          .append(EOL)
          .append(mDocumentItem.getDescription())
          .append(EOL)
          .append(mDocumentItem.getSharingUrl());

      sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
      mContext.startActivity(Intent.createChooser(sendIntent, "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f"));
    }
  }

  private void handleScrollChange(final int currentScrollY, final int previousScrollY) {
    // Negative or unchanged offsets are ignored. Every other change is saved, even while the bar
    // is moving.
    if (currentScrollY < 0 || currentScrollY == previousScrollY) {
      return;
    }

    mIDocumentConnector.setScrollPositionY(currentScrollY);
    if (mIsAnimating) {
      return;
    }
    mIsAnimating = true;
    final int translation = mShareFaveButtonContainer.getMeasuredHeight();
    final float currentTranslation = mShareFaveButtonContainer.getTranslationY();
    // Down scrolls hide the bar only while its translation is at or below 0. Up scrolls show it
    // only while it is pushed down by at most its height. Example: with height 120, scrolling down
    // at 0 moves it to 120, and further down scrolls find 120 and leave it.
    boolean canAnimate = false;
    final boolean animateToHide = currentScrollY > previousScrollY;
    if (animateToHide && (currentTranslation <= 0)) {
      canAnimate = true;
    }
    if (!animateToHide && (currentTranslation > 0) &&
        (currentTranslation <= translation)) {
      canAnimate = true;
    }

    if (canAnimate) {
      mShareFaveButtonContainer.animate().translationYBy(animateToHide ? translation : -translation)
          .setListener(mShareFaveAnimationListener);
    } else {
      // No move started, so the flag is released at once.
      mIsAnimating = false;
    }
  }

  public interface IDocumentWithKomPublishingLoadedHandler {
    void onDocumentLoaded(@Nonnull DocumentItem documentItem,
                          @Nonnull Settings.KomPublishing komPublishing);
  }

  /**
   * Everything the controller needs from its host: scroll position storage, link, purchase and
   * favourite handling, image loading, page ids, settings, and reports such as contentLoaded,
   * imageLoaded and documentShown.
   */
  public interface IDocumentConnector {
    int getScrollPositionY();

    void setScrollPositionY(int y);

    void handleLinkClick(@Nonnull PageManager.INodeLink link);

    void handleUrlClick(@Nonnull String url);

    void handleClickFaveButton(DocumentItem documentItem);

    void contentLoaded();

    void imageLoaded();

    void sendCancelForView();

    void purchaseIssue(@Nonnull PurchaseRequestData data);

    void loadImage(@Nonnull String url,
                   @Nonnull MainThreadImageLoader.IMtImageLoadingListener iMtImageLoadingListener);

    int generateNextUniquePageId();

    int getPageIncrementalId(int uniquePageId);

    void documentShown();


    void subscribeDocumentsChanging(@Nonnull IDocumentWithKomPublishingLoadedHandler handler);

    void changeStatusFaveButton(@Nullable final IListener<Boolean> handler);

    @Nonnull
    PageManager.StartPageData getStartPageData();

    @Nonnull
    Settings getSettings();

    void setFontConfigurator(@Nonnull IFontConfigurator fontConfigurator);

    void saveFontSize();

    void onBannerShown();

    boolean hasData();
    }

  /**
   * Set when the banner is shown before a document exists; consumed on the first finished page.
   */
  private boolean mSendShowBannerEventIfDocumentWasLoadedAfter;

  /**
   * The boolean results tell the button handlers whether the matching button should now be
   * disabled.
   */
  public interface IFontConfigurator {
    boolean increaseFont();

    boolean decreaseFont();

    @Nonnull
    Types.DocFontSize getCurrentFontSize();
  }

  private final class DocWebViewClient extends WebViewClient {

    /**
     * The same client is reattached to every rebuilt WebView, so this stays false after the first
     * page and documentShown is reported once per controller.
     */
    private boolean mHandlePageFinishing = true;

    @Nonnull
    private IDocumentConnector mConnector;

    private DocWebViewClient(@Nonnull final IDocumentConnector connector) {
      mConnector = connector;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
      // Always returning true keeps the WebView from navigating itself; links go to the connector
      // unless access is blocked.
      if (!mBlockLinks) {
        mConnector.handleUrlClick(url);
      }
      return true;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
      // Runs on every finished page, including reloads after a font change, where it applies the
      // pending restore.
      restoreScrollPosition();
      if (mHandlePageFinishing) {
        mHandlePageFinishing = false;
        mConnector.documentShown();
        // Marking the item shown makes later loads of the same item skip the paid-status check in
        // handleDocumentLoaded.
        mDocumentItem.setShown(true);
        if (mSendShowBannerEventIfDocumentWasLoadedAfter) {
          mConnector.onBannerShown();
          mSendShowBannerEventIfDocumentWasLoadedAfter = false;
        }
      }
    }
  }

  private class FontConfigurator implements IFontConfigurator {

    @Override
    public boolean increaseFont() {
      final boolean result;
      if (mCurrentScale == FONT_SIZE_SUPER_BIG) {
        result = true;
      } else if (mCurrentScale == FONT_SIZE_BIG) {
        configureFont(Types.DocFontSize.SuperBig);
        result = true;
      } else if (mCurrentScale == FONT_SIZE_DEFAULT) {
        configureFont(Types.DocFontSize.Big);
        result = false;
      } else {//unknown
        result = false;
      }
      return result;
    }

    @Override
    public boolean decreaseFont() {
      final boolean result;
      if (mCurrentScale == FONT_SIZE_SUPER_BIG) {
        configureFont(Types.DocFontSize.Big);
        result = false;
      } else if (mCurrentScale == FONT_SIZE_BIG) {
        configureFont(Types.DocFontSize.Standard);
        result = true;
      } else if (mCurrentScale == FONT_SIZE_DEFAULT) {
        result = true;
      } else {//unknown
        result = false;
      }
      return result;
    }

    @Nonnull
    @Override
    public Types.DocFontSize getCurrentFontSize() {
      final Types.DocFontSize fontSize;
      if (mCurrentScale == FONT_SIZE_SUPER_BIG) {
        fontSize = Types.DocFontSize.SuperBig;
      } else if (mCurrentScale == FONT_SIZE_BIG) {
        fontSize = Types.DocFontSize.Big;
      } else {
        fontSize = Types.DocFontSize.Standard;
      }
      return fontSize;
    }
  }
}
