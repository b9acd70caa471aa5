/*
 * Turns a link string into an in-app action chosen by its URI scheme. Page templates go through
 * IPageManager, gallery links start GalleryActivity, subscription links load subscriptions and
 * then show a dialog, banner links show a PopupBannerFragment, and web or mail schemes start an
 * external ACTION_VIEW intent. Ad links send a statistics event and then dispatch on a numeric
 * event type. They can re-enter handleLink with the link held in their query, so one call can pass
 * through two schemes. The optional PopupBannerConnector and the mBannerFromAd flag are per-call
 * state: a caller sets the connector, calls handleLink, and both are cleared when handleLink
 * returns.
 */
package velneria.android.ui.modelmanagers.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.BannerType;
import velneria.android.ui.templates.ads.PopupBannerConnector;
import velneria.android.ui.templates.ads.PopupBannerFragment;
import velneria.android.ui.templates.ads.SendAdStatEventReceiver;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.templates.subscription.ISubscriptionCallback;
import velneria.android.ui.templates.subscription.SubscriptionDialogFragment;
import velneria.android.ui.templates.subscription.SubscriptionItem;
import velneria.android.ui.templates.subscription.SubscriptionsReceiver;

import timber.log.Timber;

/**
 * Opens links by their scheme: app pages, gallery, subscriptions, ads, banners
 * and external links.
 */
public class LinksManager implements ILinksManager {

    /**
     * handleLink upper-cases the scheme and looks it up with valueOf, so these constant names are
     * exactly the accepted schemes.
     */
    private enum LinkSchemeType {
        DOC,
        NEWS,
        GALLERY,
        VIDEO,
        AUDIO,
        SUBSCRIPTION,
        NODE,
        AD,
        HTTP,
        HTTPS,
        FTP,
        MAILTO,
        BANNER
    }

    public static final int EVENT_TYPE_LINK = 1;
    public static final int EVENT_TYPE_PHONE_CALL = 2;
    public static final int EVENT_TYPE_GOOGLE_PLAY_STORE = 3;
    public static final int EVENT_TYPE_GOOGLE_PLAY_MOVIE = 4;
    public static final int EVENT_TYPE_MAP = 5;
    public static final int EVENT_TYPE_YOUTUBE = 6;
    public static final int EVENT_TYPE_EMAIL = 7;
    public static final int EVENT_TYPE_SMS = 8;
    public static final int EVENT_TYPE_HTML_FORM = 9;
    public static final int EVENT_TYPE_BANNER = 10;

    @Nonnull
    private static final String URI_TEMPLATE_PARAM = "template";
    @Nonnull
    private static final String URI_GALLERY_IMAGE_PARAM = "image";
    @Nonnull
    private static final String URI_NAME_PARAM = "name";
    @Nonnull
    private static final String URI_VALUE_PARAM = "value";
    /**
     * A regex rather than literal text: it matches "/platform/", so a banner path such as
     * /platform/3 reduces to 3.
     */
    @Nonnull
    private static final String URI_BANNER_PLATFORM_ID = "\\/platform\\/";

    @Nonnull
    private final Activity mContext;

    @Nonnull
    private final IPageManager mPageManager;

    /**
     * Set by the caller before a banner or ad link and cleared at the end of every handleLink
     * call. While it is null, banner links show nothing and ad statistics are sent with zero ids.
     */
    @Nullable
    private PopupBannerConnector mPopupBannerConnector;

    @Nonnull
    private final IPageConnectivity mPageConnectivity;

    @Nonnull
    private final Config mConfig;

    @Nonnull
    private final KomFragment.ISettingsHolder mSettingsHolder;

    /**
     * True only while an ad link is being handled. A banner link reached through an ad's value
     * then passes false to PopupBannerFragment where a direct banner link passes true.
     */
    private boolean mBannerFromAd;

    public LinksManager(
            @Nonnull final Activity context,
            @Nonnull final IPageManager pageManager,
            @Nonnull final IPageConnectivity pageConnectivity,
            @Nonnull final Config config,
            @Nonnull final KomFragment.ISettingsHolder settingsHolder
    ) {
        mContext = context;
        mPageManager = pageManager;
        mPageConnectivity = pageConnectivity;
        mConfig = config;
        mSettingsHolder = settingsHolder;
    }

    @Override
    public void setPopupBannerConnector(@Nonnull PopupBannerConnector connector) {
        mPopupBannerConnector = connector;
    }

    /**
     * Analyses the uri scheme and opens the corresponding screen or external intent;
     * links in format [SCHEME]://[ID] open the corresponding template with ID data
     *
     * @param link link to open
     */
    @Override
    public void handleLink(@Nonnull String link) {
        URI uri = URI.create(link);
        Timber.d(uri.toASCIIString());

        // None of these failures is caught here: URI.create throws on a malformed string, a link
        // with no scheme gives a null scheme and toUpperCase throws, and an unknown scheme makes
        // valueOf throw IllegalArgumentException.
        final String scheme = uri.getScheme().toUpperCase(Locale.ROOT);
        final LinkSchemeType schemeType = LinkSchemeType.valueOf(scheme);
        // Each branch that logs to Flurry sends the full link string under the same argument key.
        // Subscription, ad and banner links log nothing here.
        Map<String, String> flurryArgument = new HashMap<>();
        flurryArgument.put(mContext.getResources().getString(R.string.flurry_argument_id), link);
        switch (schemeType) {
            case NEWS:
                handleLinkWithId(ETemplateType.NEWS, uri, false);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_news), flurryArgument);
                break;
            case AUDIO:
                handleLinkWithId(ETemplateType.AUDIO, uri, false);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_audio), flurryArgument);
                break;
            case DOC:
                handleLinkWithId(ETemplateType.DOCUMENT, uri, false);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_document), flurryArgument);
                break;
            case VIDEO:
                handleLinkWithId(ETemplateType.VIDEO, uri, false);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_video), flurryArgument);
                break;
            case SUBSCRIPTION:
                handleSubscriptionLink(uri);
                break;
            case GALLERY:
                handleGalleryLink(uri);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_photo), flurryArgument);
                break;
            case NODE:
                handleNode(uri);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_template_node), flurryArgument);
                break;
            case AD:
                // The flag is set before handleAd, so it is true while handleAd and any nested
                // handleLink run.
                mBannerFromAd = true;
                handleAd(uri);
                break;
            case FTP:
            case MAILTO:
            case HTTP:
            case HTTPS:
                handleHttp(uri);
                FlurryAgent.logEvent(mContext.getResources().getString(R.string.event_custom_link_internal_browser), flurryArgument);
                break;
            case BANNER:
                handleBannerFromLink(uri);
                break;
        }
        // Runs after every branch, nested calls from handleAd included, so the connector must be
        // set again before each call that needs it. After a nested call returns, the connector is
        // already null, though handleAd uses nothing further.
        mPopupBannerConnector = null;
        mBannerFromAd = false;
    }

    private void handleSubscriptionLink(final URI uri) {
        final String id = uri.getAuthority();
        final Integer publishingId = Integer.parseInt(id);
        final int uniquePageId = mPageManager.generateNextUniquePageId();
        final int pageIncrementalId = mPageManager.getPageIncrementalId(uniquePageId);
        final ArrayList<SubscriptionItem> subscriptionItemList = new ArrayList<>();
        // Looked up before loading and read later inside the callback for the dialog's color and
        // image path.
        Settings.KomPublishing komPublishing = mSettingsHolder.getSettings().getPublishingById(publishingId);
        final SubscriptionsReceiver subscriptionsReceiver = new SubscriptionsReceiver(
                mPageConnectivity,
                publishingId,
                new SubscriptionsReceiver.ISubscriptionHandler() {
                    @Override
                    public void onSubscriptionsLoaded(@Nonnull final List<SubscriptionItem> subscriptions) {
                        subscriptionItemList.addAll(subscriptions);
                        SubscriptionDialogFragment.initClass(mContext.getFragmentManager(), subscriptionItemList,
                                new SubscriptionDialogFragment.SupscriptionDialogFragmentItem(
                                        publishingId,
                                        komPublishing.color,
                                        pageIncrementalId,
                                        komPublishing.imageUrlPath,
                                        null
                                ),
                                new ISubscriptionCallback() {
                                    @Override
                                    public void success() {
                                    }

                                    @Override
                                    public void failure() {
                                    }
                                }
                        );
                    }

                    @Override
                    public void onError(@Nonnull String error) {
                    }

                    @Override
                    public void onUnsubscribed() {
                    }
                }
        );
        subscriptionsReceiver.loadData(pageIncrementalId);
    }

    // for different templates
    private void handleLinkWithId(@Nonnull final ETemplateType templateType, @Nonnull final URI uri, final boolean useIdAsPublishing) {
        final String id = uri.getAuthority();
        PageManager.INodeLink link = new PageManager.INodeLink() {
            @Nonnull
            @Override
            public ETemplateType getTemplateType() {
                return templateType;
            }

            @Nonnull
            @Override
            public String getId() {
                return id;
            }

            @Nonnull
            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public int getPublishingId() {
                return useIdAsPublishing ? Integer.parseInt(id) : 0;
            }
        };
        mPageManager.handleLinkClick(link);
    }

    // for image in gallery
    private void handleGalleryLink(@Nonnull final URI uri) {
        String imageId = null;
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            imageId = Uri.parse(uri.toString()).getQueryParameter(URI_GALLERY_IMAGE_PARAM);
        }
        final String pageId = uri.getAuthority();
        final int uniquePageId = mPageManager.generateNextUniquePageId();
        final int pageIncrementalId = mPageManager.getPageIncrementalId(uniquePageId);
        final Intent galleryIntent = GalleryActivity.createIntent(mContext, pageId, uniquePageId, pageIncrementalId, imageId);
        mContext.startActivity(galleryIntent);
    }

    // for other templates
    private void handleNode(@Nonnull final URI uri) {
        final String id = uri.getHost() + uri.getPath();
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            Uri paramsUri = Uri.parse(uri.toString());
            final String template = paramsUri.getQueryParameter(URI_TEMPLATE_PARAM);
            final String name = paramsUri.getQueryParameter(URI_NAME_PARAM);

            final ETemplateType templateType = ETemplateType.detectTemplate(template.toLowerCase(Locale.ROOT));

            mPageManager.handleLinkClick(new PageManager.INodeLink() {
                @Nonnull
                @Override
                public ETemplateType getTemplateType() {
                    return templateType;
                }

                @Nonnull
                @Override
                public String getId() {
                    return id;
                }

                @Nonnull
                @Override
                public String getTitle() {
                    return name;
                }

                @Override
                public int getPublishingId() {
                    return 0;
                }
            });
        }
    }


    private void handleAd(@Nonnull final URI uri) {
        // the path holds the event type, the query holds the event value
        String type = uri.getPath().replaceAll("/","");
        String value = null;
        if (uri.getQuery() != null && !uri.getQuery().isEmpty()) {
            value = uri.getQuery().replaceFirst(URI_VALUE_PARAM+"=","");
        }
        int eventType = Integer.parseInt(type);
        switch (eventType) {
            case EVENT_TYPE_GOOGLE_PLAY_MOVIE:
            case EVENT_TYPE_GOOGLE_PLAY_STORE:
            case EVENT_TYPE_MAP:
            case EVENT_TYPE_EMAIL:
            case EVENT_TYPE_YOUTUBE:
            case EVENT_TYPE_SMS:
            case EVENT_TYPE_HTML_FORM:
                handleActionView(uri, eventType, value);
                break;
            case EVENT_TYPE_BANNER:
                sendAdStatEvent(eventType,true);
                // With a value, handleLink is re-entered and its banner branch sees mBannerFromAd
                // as true. Without a value, the connector's own banner is shown.
                if (value != null){
                    handleLink(value);
                } else {
                    handleBannerFromEvent();
                }
                break;
            case EVENT_TYPE_PHONE_CALL:
                sendAdStatEvent(eventType,true);
                if (value != null) {
                    handlePhoneCall(uri, value);
                }
                break;
            case EVENT_TYPE_LINK:
                sendAdStatEvent(eventType,true);
                if (value != null) {
                    handleLink(value);
                }
                break;
        }
    }

    /**
     * The statistics event is sent even when value is null; in that case no activity is started.
     * Otherwise the value, parsed as a Uri, is the ACTION_VIEW data.
     */
    private void handleActionView(@Nonnull final URI uri, final int eventType, @Nullable final String value){
        sendAdStatEvent(eventType,true);
        if (value != null) {
            Uri intentUri = Uri.parse(value);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            mContext.startActivity(intent);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the value as its data rather than placing the call.
     */
    private void handlePhoneCall(@Nonnull final URI uri, final @Nonnull String value){
        Uri phoneAction = Uri.parse(value);
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, phoneAction);
        mContext.startActivity(phoneIntent);
    }

    /**
     * FTP, MAILTO, HTTP and HTTPS links all end here. The URI is re-parsed as an Android Uri for
     * ACTION_VIEW. If no activity matches, startActivity throws ActivityNotFoundException, which
     * is not caught here.
     */
    private void handleHttp(@Nonnull final URI uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        mContext.startActivity(intent);
    }

    /**
     * Shows the banner the connector itself describes and always passes true for the flag that
     * handleBannerFromLink derives from mBannerFromAd. Without a connector nothing is shown.
     */
    private void handleBannerFromEvent() {
        if (mPopupBannerConnector != null) {
            PopupBannerFragment bannerFragment = PopupBannerFragment.instance(
                    mPopupBannerConnector,
                    this,
                    mPageConnectivity,
                    mPageManager,
                    true,
                    mConfig.isTabletView()
            );
            bannerFragment.show();
        }
    }

    private void handleBannerFromLink(@Nonnull final URI uri) {
        if (mPopupBannerConnector != null) {
            int bannerId = Integer.parseInt(uri.getHost());
            int platformId = Integer.parseInt(uri.getPath().replaceAll(URI_BANNER_PLATFORM_ID, ""));
            PopupBannerFragment bannerFragment = PopupBannerFragment.instance(
                    bannerId,
                    platformId,
                    mPopupBannerConnector,
                    this,
                    mPageConnectivity,
                    mPageManager,
                    !mBannerFromAd,
                    mConfig.isTabletView()
            );
            bannerFragment.show();
        }
    }

    /**
     * Without a connector, or with useBannerConnector false, every id stays 0. The event is always
     * tagged FullScreen, and the load is keyed by viewId. Each call in this class passes true.
     */
    private void sendAdStatEvent(final int statEvent, final boolean useBannerConnector) {
        int viewId = 0;
        int bannerId = 0;
        int platformId = 0;
        int targetId = 0;

        if (useBannerConnector && mPopupBannerConnector != null) {
            viewId = mPopupBannerConnector.getViewId();
            bannerId = mPopupBannerConnector.getBannerId();
            platformId = mPopupBannerConnector.getPlatformId();
            targetId = mPopupBannerConnector.getTargetId();
        }
        SendAdStatEventReceiver.StatEventData data = new SendAdStatEventReceiver.StatEventData(
                statEvent,
                viewId,
                bannerId,
                platformId,
                BannerType.FullScreen,
                targetId
        );

        SendAdStatEventReceiver receiver = new SendAdStatEventReceiver(
                mPageConnectivity,
                data
        );
        receiver.loadData(viewId);
    }
}
