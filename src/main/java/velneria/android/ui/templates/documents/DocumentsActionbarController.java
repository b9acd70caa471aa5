/*
 * Configures the host activity's action bar from a DocumentsActionbarControllerItem, both when
 * built and each time a new item is supplied. An item with a positive publishingId gets its colour
 * as background and then one of three headers: a logo from a local image, a logo fetched
 * asynchronously from the image URL, or the plain title text. Without an action bar or such an
 * item, an optional default handler sets up the bar instead. The asynchronous path writes the
 * fetched path into the requesting item and reports it to the IDocumentsActionbarController only
 * while that item is still current.
 */
package velneria.android.ui.templates.documents;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.ImageRequest;
import velneria.android.ui.utils.TextAnimateMarque;
import velneria.android.ui.utils.view.HomeIconResizer;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerVoid;

public final class DocumentsActionbarController {

    //----------------------------------------------------------------------------------------------
    // CONSTS
    //----------------------------------------------------------------------------------------------

    private static final String SIGN_TITLE_NUMBER = "\u2116 ";
    private static final long INTERVAL_ONE_SECOND = 1000;

    //----------------------------------------------------------------------------------------------
    // INTERFACES
    //----------------------------------------------------------------------------------------------

    public interface IDocumentsActionbarController {
        /**
         * Called from the image callback with the current item once its imageLocalPath has been
         * filled in.
         */
        void sendDocumentsActionbarControllerItem(@Nullable final DocumentsActionbarControllerItem item);
        void setOnShortDocumentItemLoadedHandler(@Nonnull final DocumentsConnectivityManager.IShortDocumentItemLoadedHandler shortDocumentItemLoadedHandler);
        void removeShortDocumentItemLoadedHandler();
        void handleLinkClick(@Nonnull final PageManager.INodeLink nodeLink);
    }

    //----------------------------------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------------------------------

    @Nonnull private Activity mActivity;
    /**
     * Replaced by updateControllerItem; the image callback compares its own item against this
     * field to drop stale results.
     */
    @Nullable private DocumentsActionbarControllerItem mControllerItem;
    /**
     * Run by init when there is no action bar or no item with a positive publishingId; if null,
     * nothing is done in that case.
     */
    @Nullable private IListenerVoid mDefaultActionBarHandler;
    @Nullable private IListenerVoid mDefaultActionBarHomeIconHandler;
    @Nonnull private IDocumentsActionbarController mIDocumentsActionbarController;
    @Nonnull private IPageConnectivity mPageConnectivity;



    //----------------------------------------------------------------------------------------------
    // CTOR
    //----------------------------------------------------------------------------------------------


    public DocumentsActionbarController(@Nonnull final Activity activity,
                                        @Nonnull final DocumentsActionbarControllerItem controllerItem,
                                        @Nonnull final IPageConnectivity pageConnectivity,
                                        @Nonnull final IDocumentsActionbarController IDocumentsActionbarController,
                                        @Nullable final IListenerVoid defaultActionBarHandler,
                                        @Nullable final IListenerVoid defaultActionBarHomeIconHandler) {
        mActivity = activity;
        mControllerItem = controllerItem;
        mPageConnectivity = pageConnectivity;
        mIDocumentsActionbarController = IDocumentsActionbarController;
        mDefaultActionBarHandler = defaultActionBarHandler;
        mDefaultActionBarHomeIconHandler = defaultActionBarHomeIconHandler;
        // Every field must be assigned before this call, since init reads the activity, item,
        // connectivity and callbacks.
        init();
    }

    //----------------------------------------------------------------------------------------------
    // INIT
    //----------------------------------------------------------------------------------------------

    private void init() {
        ActionBar bar = mActivity.getActionBar();
        // A publishingId of zero or less counts as no publication, so such an item falls to the
        // default handler just like a null item.
        if (bar != null && mControllerItem != null && mControllerItem.publishingId > 0) {
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowCustomEnabled(false);
            bar.setBackgroundDrawable(new ColorDrawable(mControllerItem.color));
            bar.setDisplayShowTitleEnabled(true); //turned on once before being switched off
            bar.setDisplayShowTitleEnabled(false);
            // A local image takes precedence over the URL, so an item whose image was already
            // fetched is not requested again.
            if(mControllerItem.imageLocalPath != null && !mControllerItem.imageLocalPath.isEmpty()) {
                setLogoOnActionbar();
            }
            else if (mControllerItem.imageUrlPath != null && !mControllerItem.imageUrlPath.isEmpty()) {
                final DocumentsActionbarControllerItem requestItem = mControllerItem;
                ImageRequest imageRequest = new ImageRequest(mControllerItem.imageUrlPath, -1, mControllerItem.incrementalId, mPageConnectivity);
                imageRequest.execute(new IListener<String>() {
                    @Override
                    public void handle(@Nullable String s) {
                        // This runs after init has returned. The result lands on the item that
                        // requested it, and is shown only while that item is still current.
                        // A null result becomes imageLocalPath as is.
                        requestItem.imageLocalPath = s;
                        if (requestItem != mControllerItem) {
                            return;
                        }
                        setLogoOnActionbar();
                        mIDocumentsActionbarController.sendDocumentsActionbarControllerItem(mControllerItem);
                    }
                });
            }
            else {
                // With neither image source, the item's title text is shown and the title display
                // is turned back on.
                bar.setTitle(mControllerItem.title);
                bar.setDisplayShowTitleEnabled(true);
            }
        }
        else if (mDefaultActionBarHandler != null) {
            mDefaultActionBarHandler.handle();
        }
        // Runs on every path, including the default-handler one.
        TextAnimateMarque.setMarqueActionBarTitle(mActivity);
    }


    /**
     * True when there is no item or its publishingId is exactly 0; a negative id also sends init
     * to the default branch, yet gives false here.
     */
    public boolean canUpdateConnector(){
        return mControllerItem == null || mControllerItem.publishingId == 0;
    }

    public void updateControllerItem(@Nonnull final DocumentsActionbarControllerItem controllerItem) {
        // Re-runs the whole of init, so background, header and marquee are applied again; a
        // request still pending for the previous item is ignored when it returns.
        mControllerItem = controllerItem;
        init();
    }

    //----------------------------------------------------------------------------------------------
    // HELPERS
    //----------------------------------------------------------------------------------------------

    private void setLogoOnActionbar(){
        // Reads the current item's imageLocalPath; init calls this only after checking the path is
        // non-empty, and the callback only after storing its result in the current item.
        HomeIconResizer.calcHomeButtonDrawableIcon(mActivity, mControllerItem.imageLocalPath);
    }



}
