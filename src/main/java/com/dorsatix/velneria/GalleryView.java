/*
 * Shows the photos of one gallery one at a time in a view switcher, walking a content-provider
 * cursor that wraps around at both ends. onCreate marks the gallery's photos as reviewed, queries
 * its rows and binds to the background service. Once bound, the activity asks the service for the
 * whole gallery, and IncomingHandler handles the replies by requerying the cursor and filling the
 * current view. Swipes go through the switch helper to showContent(boolean), which moves the
 * cursor and refills the view. Pictures missing from the external cache are requested one at a
 * time, and decoded bitmaps are kept in two small insertion-ordered maps that are trimmed and
 * recycled.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorsatix.velneria.adapter.GalleryAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.helper.EventGestureListenerHelper;
import com.dorsatix.velneria.helper.SwitchViewImpl;
import com.dorsatix.velneria.helper.SwitcherLayout;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.providers.ArticlesProvider;
import com.dorsatix.velneria.uielements.TitledActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Acts as the factory for its own switcher, so every child the switcher creates is a row_gallery
 * layout wired to the shared gesture detector and switch helper.
 */
public class GalleryView extends TitledActivity implements ViewSwitcher.ViewFactory {

    /**
     * Limit per bitmap map. Adding the sixth bitmap to a map drops the one that was inserted
     * first, recycling it unless a view still shows it.
     */
    private static final int MAX_BITMAP_IN_HASH = 5;
    Thread cursorThread;
    Runnable loader;
    String query;
    private GalleryAdapter mAdapter;
    private int mCurrent;
    private Gallery mGallery;
    private ViewSwitcher mViewSwitcher;

    private int mCount;
    private int mGalleryId;

    private int indexRowOwner;
    private int indexRowComments;
    private int indexRowTitle;
    private int indexRowPic;
    private int indexRowPicUrl;
    private int indexRowImage;
    private int indexRowImageUrl;

    private Cursor mCursor;

    private boolean isFavourite;

    private Uri currentUri;
    /**
     * Bitmaps decoded for pictures that arrive from the service, keyed by file path; insertion
     * order lets decodeImageFile evict the oldest entry.
     */
    private Map<String, Bitmap> hash = new LinkedHashMap<String, Bitmap>();
    /**
     * Bitmaps decoded by fillItem for files already in the cache, kept apart from hash but under
     * the same limit.
     */
    private Map<String, Bitmap> hashFull = new LinkedHashMap<String, Bitmap>();

    /**
     * Item ids for the context menu built in onCreateContextMenu and handled in
     * onContextItemSelected.
     */
    private static final int SAVE_TO_FAVORITES = 1;
    private static final int SAVE_TO_GALERY = 2;
    GestureDetector mGestureDetector;
    LayoutInflater mInflater;
    SwitchViewImpl mSwitchViews;
    /**
     * Whether the title hint and bottom bar are shown; onTap toggles it and prepareViewForCursor
     * applies it to every newly filled view, so the choice survives swipes.
     */
    boolean visibility = true;
    private int indexRowOrder;
    /**
     * Unbinds the service bound in onCreate, closes the cursor and releases cached bitmaps that
     * are not on screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(mConnection);
        mCursor.close();
        cleanAllMap();

    }
    
    private void cleanAllMap() {
        cleanMap(hash);
        cleanMap(hashFull);
    }

    private void cleanMap(Map<String, Bitmap> map) {
        // Iterates over a snapshot of the keys because entries are removed inside the loop;
        // removing while iterating the live key set would throw ConcurrentModificationException.
        CopyOnWriteArraySet<String> set = new CopyOnWriteArraySet<String>(map
                .keySet());
        for (String key : set) {
            Bitmap b = map.remove(key);
            // A bitmap still attached to a switcher child is only dropped from the map, not
            // recycled, because drawing a recycled bitmap fails.
            if (!isBitmapDisplayed(b)) {
                b.recycle();
            }
        }
        // Hints the VM to collect the dropped bitmaps right away, before the caller's retry
        // decode.
        System.gc();
    }

    /**
     * Compares by identity against the icon drawable of each switcher child, so both the visible
     * view and the one waiting off screen count as displayed.
     */
    private boolean isBitmapDisplayed(Bitmap b) {
        for (int i = 0; i < mViewSwitcher.getChildCount(); i++) {
            Drawable d = ((ImageView) mViewSwitcher.getChildAt(i)
                    .findViewById(R.id.icon)).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == b) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.app_name);
        menu.add(0, SAVE_TO_FAVORITES, 0, R.string.menu_add_to_favourites);
        menu.add(0, SAVE_TO_GALERY, 0, R.string.menu_save_on_disk);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case SAVE_TO_FAVORITES:
            ContentValues cv = new ContentValues();
            // Marks every photo row of this gallery as a favourite and records whether the gallery
            // was opened as an article; the update covers the whole gallery, not just the photo on
            // screen.
            cv.put(PhotosTable.rowIsFavouritesItem, 1);
            cv.put(PhotosTable.rowIsShowAsArticles,
                    asArticle == true ? 1 : 0);
            getContentResolver().update(
                    Uri.withAppendedPath(ArticlesProvider.CONTENT_URI,
                            "photos"),
                    cv,
                    PhotosTable.rowGalleryId + " = "
                            + String.valueOf(mGalleryId), null);
            item.setTitle(R.string.menu_remove_from_favourites);
            item.setIcon(R.drawable.menu_favourites_remove);

            ToastHelper.showToast(this, R.string.toast_photo_add);
            break;
        case SAVE_TO_GALERY:

            ImageView img = (ImageView) mViewSwitcher.getCurrentView()
                    .findViewById(R.id.icon);
            // Uses the icon's drawing cache, which prepareViewForCursor enables; a null cache
            // means nothing is saved and no toast appears.
            Bitmap b = img.getDrawingCache();
            if (b != null) {
                // Inserts the bitmap into the system media store with no title or description.
                MediaStore.Images.Media.insertImage(getContentResolver(), b, null, null);
                ToastHelper.showToast(this, R.string.toast_photo_add_to_albom);
            }
            break;
        }
        return super.onContextItemSelected(item);
    }

    private boolean asArticle = false;

    /**
     * Callback for a horizontal fling, giving the direction plus its start and end x positions.
     */
    public static interface IFilling {
        public void switchView(boolean rightToLeft, float startX, float end);
    }

    /**
     * Passed as replyTo in every request, so the service's answers land in IncomingHandler on the
     * thread that created this activity.
     */
    final Messenger mMessengerInstance = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive once the activity is finishing are ignored, since onDestroy
            // closes the cursor.
            if (!isFinishing()) {
                switch (msg.what) {
                case -2:
                    Log.d("KOMM", "PICTURE");
                    String name = msg.getData().getString("request_name");

                    View v = mViewSwitcher.getCurrentView();

                    ImageView imgView = (ImageView) v.findViewWithTag(name);

                    if (name != null && imgView != null) {
                        // Only the part before the bar names the cached file; for example
                        // "123|someurl" resolves to Velneria_cache/123 under external storage.
                        currentUri = Uri.parse(new File(Environment
                                .getExternalStorageDirectory(),
                                "Velneria_cache/" + name.split("\\|")[0])
                                .toString());
                        Bitmap bb = decodeImageFile(currentUri.toString(),
                                hash);
                        // A null decode means the file was unreadable or memory ran out, so every
                        // cached bitmap is released and the decode is tried once more.
                        if (bb == null) {
                            cleanAllMap();
                            bb = decodeImageFile(currentUri.toString(), hash);
                        }
                        if (bb != null) {
                            imgView.setImageBitmap(bb);
                            imgView.setVisibility(View.VISIBLE);

                            v.findViewById(R.id.gallery_progress).setVisibility(View.INVISIBLE);

                        }
                    }
                    break;
                case -1:
                    Log.d("KOMM", "IN PROGRESS");
                    break;
                // Codes 5 and 6 are passed straight to the error toast helper.
                case 5:
                case 6:
                    hideProgress();
                    ToastHelper.showRequestError(GalleryView.this, msg.what);
                    break;
                // Only the answer to this gallery's own request refreshes the cursor; any other
                // finished request is just logged.
                case 0:
                    hideProgress();
                    Log.d("KOMM", "OK");
                    if (!msg
                            .getData()
                            .getString("request_name")
                            .equals(
                                    "GetPhotoGallery/"
                                            + String.valueOf(mGalleryId))) {
                        Log.d("KOMM", "DOWNLOADED");

                    } else {
                        // Reloads the rows the service stored. If the cursor has never been moved
                        // (position -1), it is put on the first row before the view is filled.
                        mCursor.requery();

                        if (mCursor != null && mCursor.getCount() > 0) {
                            if (mCursor.getPosition() == -1)
                                mCursor.moveToFirst();
                            showContent();
                        }
                    }
                    break;
                // Any other code also requeries: available rows are shown, and an empty result is
                // reported as a connection error.
                default:

                    hideProgress();

                    mCursor.requery();

                    v = mViewSwitcher.getCurrentView().findViewById(R.id.gallery_progress);
                    if (mCursor.getCount() > 0) {
                        if (mCursor.getPosition() == -1)
                            mCursor.moveToFirst();
                        showContent();
                    } else if (mCursor.getCount() == 0) {
                        ToastHelper.showRequestError(GalleryView.this, Request.PROTOCOL_ERROR_CONNECTION);
                    } else {
                        if (v.isShown()) {
                            v.setVisibility(View.INVISIBLE);

                            ToastHelper.showRequestError(GalleryView.this, Request.PROTOCOL_ERROR_CONNECTION);
                        }
                    }

                    break;
                }

            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Once bound, request the gallery contents from the service.
            showProgress();

            // Keeps the service messenger so prepareViewForCursor can request single pictures
            // later; until it is set, those requests are skipped.
            mMessenger = new Messenger(service);
            Bundle bundle = new Bundle();
            bundle.putString("request_name",
                    "GetPhotoGallery/"
                            + String.valueOf(mGalleryId));

            // A message with what 0 and the name "GetPhotoGallery/<id>" (for example
            // "GetPhotoGallery/42") asks for the whole gallery; case 0 in the handler compares
            // against this same string.
            Message msg = Message.obtain(null, 0, 0, 0);
            msg.setData(bundle);
            msg.replyTo = mMessengerInstance;
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.

        }
    };
    private Messenger mMessenger;

    /**
     * Decodes a file downsampled toward a 320×400 dp box, first reading only the image bounds.
     */
    private Bitmap getOptimizedBitmap(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel density scales the target box; at density 2 the target becomes 640 wide by 800
        // high.
        final float MEMORY_SCALE = metrics.density;

        int reqHeight = (int) (400F * MEMORY_SCALE);
        int reqWidth = (int) (320F * MEMORY_SCALE);
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Check, what difference between required sizes and original is more
        // Then make a ratio on that value and image, and set a inSampleSize
        Boolean scaleByHeight = Math.abs(options.outHeight - reqHeight) >= Math
                .abs(options.outWidth - reqWidth);
        // Images with fewer than 8192 pixels (height × width × 2 below 16384) are decoded at full
        // size.
        if (options.outHeight * options.outWidth * 2 >= 16384) {
            // Largest power of 2 not above the size ratio
            double sampleSize = scaleByHeight ? options.outHeight / reqHeight
                    : options.outWidth / reqWidth;
            options.inSampleSize = (int) Math.pow(2d,
                    Math.floor(Math.log(sampleSize) / Math.log(2d)));
            // When the image is smaller than the box the ratio is 0, and log(0) makes the power 0,
            // so the sample size is clamped to 1.
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inTempStorage = new byte[16 * 1024];
        bitmap = BitmapFactory.decodeFile(filePath, options);
        return bitmap;
    }

    /**
     * Must run after setContentView, because it looks up the switcher.
     */
    private void initMy() {
        mInflater = getLayoutInflater();
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        EventGestureListenerHelper helperGesture = new EventGestureListenerHelper(
                mViewSwitcher) {
            @Override
            public void onTap(View view) {
                GalleryView.this.onTap(view);
            }
        };
        mGestureDetector = new GestureDetector(this, helperGesture);
        mSwitchViews = new SwitchViewImpl(mViewSwitcher) {

            @Override
            public boolean preSwitch(boolean rightToLeft) {
                // Blocks a swipe when the gallery has fewer than two photos; with no cursor at
                // all, the swipe is allowed.
                return mCursor == null || mCursor.getCount() >= 2;
            }

            @Override
            public void postSwitch(boolean rightToLeft) {
                // Moves the cursor and fills the switcher's new current view.
                showContent(rightToLeft);
            }
        };
        // setFactory builds the switcher's children through makeView right away, so the inflater,
        // detector and switch helper must be assigned before this line.
        mViewSwitcher.setFactory(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switcher_galery);

        // The gallery id is the host part of the intent's data URI, so a host of 42 opens gallery
        // 42; a non-numeric host throws NumberFormatException.
        mGalleryId = Integer.valueOf(getIntent().getData().getHost());
        // The cursor starts before its first row and is only positioned when a service reply
        // arrives.
        mCursor = managedQuery(Uri.parse("content://com.ipspirates.velneria.gallery/gallery/"
                + String.valueOf(mGalleryId)), null, null, null, null);

        asArticle = getIntent().getBooleanExtra("asArticle", false);
        // The title bar's extra button opens the save and favourite menu by registering its own
        // view for a context menu and then simulating a long click.
        super.setAuxButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerForContextMenu(view);
                view.performLongClick();
            }
        });
        initMy();
        setGalleryAsReView();
        // Binds through the application context, the same context onDestroy unbinds through.
        getApplicationContext().bindService(
                new Intent(this, BackgroundService.class), mConnection,
                Context.BIND_AUTO_CREATE);

    }

    /**
     * Sets the review flag on every photo row of this gallery through the articles provider.
     */
    private void setGalleryAsReView() {
        ContentValues cv = new ContentValues();
        cv.put(PhotosTable.rowIsReview, 1);
        getContentResolver()
                .update(
                        Uri.withAppendedPath(ArticlesProvider.CONTENT_URI,
                                "photos"),
                        cv,
                        PhotosTable.rowGalleryId + " = "
                                + String.valueOf(mGalleryId), null);
    }

    @Override
    public View makeView() {
        // Inflates with no parent; the switcher attaches the view itself.
        SwitcherLayout iv = (SwitcherLayout) mInflater.inflate(
                R.layout.row_gallery, null);

        iv.setGestureDetevtor(mGestureDetector);
        iv.setFillingListener(mSwitchViews);

        return iv;
    }

    /**
     * Toggles the overlay on the tapped view only; the other child picks up the flag the next time
     * it is filled.
     */
    private void onTap(View view) {
        if (visibility) {
            visibility = false;
            ((TextView) view.findViewById(R.id.gallery_hint)).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.gallery_bottom)).setVisibility(View.GONE);
        } else {
            visibility = true;
            ((TextView) view.findViewById(R.id.gallery_hint)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.gallery_bottom)).setVisibility(View.VISIBLE);

        }
    }

    /**
     * The title shows the 1-based position over the count, so the third of ten rows reads "3/10".
     */
    private void prepareViewForCursor(View view) {
        setTitle(String.valueOf(mCursor.getPosition() + 1) + "/"
                + String.valueOf(mCursor.getCount()));

        ((ImageView) view.findViewById(R.id.icon)).setTag(mCursor
                .getString(mCursor.getColumnIndex(PhotosTable.rowPic512))
                + "|"
                + mCursor.getString(mCursor.getColumnIndex(ImagesTable.rowUrl)));
        ((ImageView) view.findViewById(R.id.icon)).setDrawingCacheEnabled(true);

        if (!visibility) {
            ((TextView) view.findViewById(R.id.gallery_hint)).setVisibility(View.GONE);

            ((LinearLayout) view.findViewById(R.id.gallery_bottom)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.gallery_hint)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.gallery_bottom)).setVisibility(View.VISIBLE);

        }

        // If the picture is not cached yet, shows the loading text, hides the icon and sends a
        // PICTURE request whose name equals the icon tag, so the handler's -2 case can find this
        // view.
        if (!new File(Environment.getExternalStorageDirectory(),
                "Velneria_cache/"
                        + mCursor.getString(mCursor
                                .getColumnIndex(PhotosTable.rowPic512)))
                .exists()) {

            TextView loading = (TextView) view.findViewById(R.id.gallery_progress);
            loading.setVisibility(View.VISIBLE);
            view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);

            Bundle bundle = new Bundle();
            bundle
                    .putString(
                            "request_name",
                            mCursor.getString(mCursor
                                    .getColumnIndex(PhotosTable.rowPic512))
                                    + "|"
                                    + mCursor
                                            .getString(mCursor
                                                    .getColumnIndex(ImagesTable.rowUrl)));

            Message msg = Message
                    .obtain(null, BackgroundService.PICTURE, 0, 0);
            msg.setData(bundle);
            msg.replyTo = mMessengerInstance;

            try {
                // Skipped until the service connection has set mMessenger.
                if (mMessenger != null)
                    mMessenger.send(msg);

            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    // Moves the cursor, wrapping around at either end
    private boolean prepareCursor(boolean isNext) {
        // Returns the move's result, which is false on an empty cursor, so showContent(boolean)
        // then leaves the view unchanged.
        boolean isCan = isNext ? (mCursor.isLast()) ? mCursor.moveToFirst() : mCursor
                .moveToNext() : (mCursor.isFirst()) ? mCursor.moveToLast()
                : mCursor.moveToPrevious();
        return isCan;
    }

    /**
     * Refreshes the column indices before every fill, then fills the switcher's current view,
     * which after a swipe is the newly shown child.
     */
    private void showContent() {
        getNameFromCursor();
        fillItem(mViewSwitcher.getCurrentView());
    }

    private void showContent(boolean isNext) {
        if (prepareCursor(isNext)) {
            showContent();
        }
    }


    /**
     * Caches the column indices that fillItem reads, so it must run before fillItem for the
     * current cursor.
     */
    private void getNameFromCursor() {

        indexRowOwner = mCursor.getColumnIndex(PhotosTable.rowOwner);
        indexRowComments = mCursor.getColumnIndex(PhotosTable.rowComment);
        indexRowTitle = mCursor.getColumnIndex(PhotosTable.rowTitle);
        indexRowPic = mCursor.getColumnIndex(PhotosTable.rowPic512);
        indexRowPicUrl = mCursor.getColumnIndex(ImagesTable.rowUrl);

    }

    /**
     * The key is the file path. A hit returns the stored bitmap; a miss decodes it and inserts it,
     * and the sixth entry evicts the one inserted first, because lookups do not reorder an
     * insertion-ordered LinkedHashMap.
     */
    private Bitmap decodeImageFile(String key, Map<String, Bitmap> hashMap) {

        Bitmap bb = null;
        try {
            bb = hashMap.get(key);
            if (bb == null) {
                bb = getOptimizedBitmap(key);
                if (bb != null) {
                    hashMap.put(key, bb);
                    if (hashMap.size() > MAX_BITMAP_IN_HASH) {
                        String k = hashMap.keySet().iterator().next();
                        Bitmap b = hashMap.remove(k);
                        if (!isBitmapDisplayed(b)) {
                            b.recycle();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
        return bb;
    }

    /**
     * Prepares the view (title, tags, any picture request), then sets the owner, comment and title
     * texts from the current row.
     */
    private void fillItem(View view) {

        prepareViewForCursor(view);
        ((TextView) view.findViewById(R.id.gallery_owner))
                .setText(mCursor.getString(indexRowOwner));
        ((TextView) view.findViewById(R.id.gallery_comment)).setText(mCursor
                .getString(indexRowComments));
        ((TextView) view.findViewById(R.id.gallery_hint))
                .setText(mCursor.getString(indexRowTitle));

        ((TextView) view.findViewById(R.id.gallery_progress)).setTag("progress_"+mCursor.getString(
                indexRowPic)+"|"+mCursor.getString(indexRowPicUrl));

        // Decodes from hashFull only when the cache file exists; otherwise the view stays as
        // prepareViewForCursor left it, with the loading text shown and the request sent.
        if (new File(Environment.getExternalStorageDirectory(),
                "Velneria_cache/"
                        + String.valueOf(mCursor.getInt(indexRowPic)))
                .exists()) {
            currentUri = Uri
                    .parse(
                            new File(Environment.getExternalStorageDirectory(),
                                    "Velneria_cache/"
                                            + String.valueOf(mCursor
                                                    .getInt(indexRowPic))).toString());
            Bitmap bb = decodeImageFile(currentUri.toString(), hashFull);
            if (bb == null) {
                cleanAllMap();
                bb = decodeImageFile(currentUri.toString(),
                        hashFull);
            }
            if (bb != null) {
                ((ImageView) view.findViewById(R.id.icon))
                        .setImageBitmap(bb);
            }
            view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
            view.findViewById(R.id.gallery_progress).setVisibility(View.INVISIBLE);

        }
        ((ImageView) view.findViewById(R.id.icon)).setTag(mCursor
                .getString(indexRowPic)
                + "|"
                + mCursor.getString(indexRowPicUrl));
    }



}
