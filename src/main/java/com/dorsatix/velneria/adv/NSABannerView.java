/*
 * Shows a downloaded ad banner as an image scaled to 75 dp high, and can also play a sliding toast
 * copy of it in another view. An NSADownloader runs on an AsyncTask, and banner messages reach
 * mHandler either directly through getHandler or queued by setContent. handleMessage records a
 * statistic, reads the portrait and landscape image paths from the downloader, writes a resized
 * copy for the current orientation, shows it and installs click listeners that open NSAActivity or
 * a browser. News banners wait for the static readyContent flag, which showBanner sets and
 * hideBanner clears.
 */
package com.dorsatix.velneria.adv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.helper.NewsItemView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class NSABannerView extends ImageView {
	
    private Context context;
    /**
     * Built by whichever comes first: the two-argument constructor (passes 1) or refreshByNews
     * (passes 2); the XML constructor leaves it null, so refreshByNews must run before any message
     * is handled.
     */
    private NSADownloader adThread;

    /**
     * Set by refreshByNews and cleared on detach; when true, handleMessage hides this view and
     * plays the toast instead.
     */
    private boolean showToast = false;
    /**
     * Once true, setContent holds messages back until readyContent is set.
     */
    private boolean isNewsBanner = false;
    /**
     * Static, so one showBanner call releases pending news banners in every instance.
     */
    public static boolean readyContent = false;
    /**
     * Gets empty message 0 each time a new bitmap has been set.
     */
    private Handler callback;
    
    /**
     * Image file paths copied from adThread on each message; null before the first one, which
     * onSizeChanged checks.
     */
    private String vertical;
    private String horizontal;
    
    /**
     * Written by both bitmap methods: widthX and heigthX are the cropped size divided by density
     * when density is not 1, and the space values are the pixel margins that would centre it.
     */
    int vspaceX;
    int hspaceX;
    int heigthX;
    int widthX;
	
	/**
	 * msg.what carries the banner id and msg.obj an optional action URL string.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			final int banner_id = msg.what;					
			putStatisticBanner();
			if (msg.obj instanceof String) {
				actionUrl = (String) msg.obj;
				// An empty URL becomes null, so later code only has to test for null.
				if (actionUrl != null && TextUtils.isEmpty(actionUrl)) {
					actionUrl = null;
				}
			} else {
				actionUrl = null;
			}
			
			if (showToast) {
				NSABannerView.this.setVisibility(GONE);
			}
			horizontal = adThread.getHorizontal();
			vertical = adThread.getVertical();
			
			// The scaled copy is written to a file and its path is decoded again for display;
			// orientation is read when the message is handled.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
        		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(vertical)));
			else
        		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(horizontal)));

			// Relayout is needed because the new bitmap may differ in size from the previous one.
			NSABannerView.this.requestLayout();
			NSABannerView.this.invalidate();

            if (callback != null) {
                callback.sendEmptyMessage(0);
            }
			
			if (showToast) {
                putPixelBanner();
				
				// showAnim slides up from one own height below over 1000 ms; hideAnim waits 2000
				// ms, then slides back down over 1000 ms, so the toast ends after 3000 ms,
				// matching the postDelayed below.
				final TranslateAnimation showAnim = new TranslateAnimation(
		    		Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
		            Animation.RELATIVE_TO_SELF,  1.0f, Animation.RELATIVE_TO_SELF,  0.0f);
				showAnim.setDuration(1000);
            	showAnim.setFillAfter(true);
			    
			    final TranslateAnimation hideAnim = new TranslateAnimation(
			    		Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  0.0f,
			            Animation.RELATIVE_TO_SELF,  0.0f, Animation.RELATIVE_TO_SELF,  1.0f);
			    hideAnim.setDuration(1000);
			    hideAnim.setStartOffset(2000);
            	hideAnim.setFillAfter(true);
			    
			    final AnimationSet animSet = new AnimationSet(true);
			    animSet.addAnimation(showAnim);
			    animSet.addAnimation(hideAnim);					
            	
            	// Requires the root view to contain an ImageView with id ad_toast.
            	final ImageView view = (ImageView)getRootView().findViewById(R.id.ad_toast);
				unbindDrawables(view);
            	// Posted so it runs after this message finishes; the toast uses createNewBitmap,
            	// which keeps the full image height and only crops its width.
            	NSABannerView.this.post(new Runnable() {						
					@Override
					public void run() {
		        		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		        			view.setImageBitmap(BitmapFactory.decodeFile(createNewBitmap(vertical)));
		        		else
		        			view.setImageBitmap(BitmapFactory.decodeFile(createNewBitmap(horizontal)));

						Intent intent = new Intent();
						intent.setClass(context, NSAActivity.class);
						intent.putExtra("banner_id", banner_id);
						if(actionUrl != null) {
							intent.putExtra("actionUrl", actionUrl);
						}
						// Kept in the static mIntent so getIntent can return it after the toast
						// has gone.
						mIntent = intent;

			            view.setVisibility(VISIBLE);		            
			            view.startAnimation(animSet);					            
			            // actionUrl is read at click time, so a later message can change where
			            // this click leads.
			            view.setOnClickListener(new OnClickListener() {								
							@Override
							public void onClick(View v) {
					            if(actionUrl != null) {
    					            Intent browser = new Intent(Intent.ACTION_VIEW);
    					            browser.setData(Uri.parse(actionUrl));
    					            context.startActivity(browser);
					            } else {
							        context.startActivity(mIntent);
					            }
							}
						});	
					}
				});
            	
				// Hide the toast once its animation has finished
				view.postDelayed(new Runnable() {						
					@Override
					public void run() {
			            // Looks for the news item first in the view given to refreshByNews, then
			            // in the root view; if one is found, it gets both paths and this banner
			            // stays hidden, otherwise this banner is shown again.
			            view.setVisibility(GONE);
			            NewsItemView mItemview = null;
			            if(mCurrentView != null) { 
	                    	mItemview = (NewsItemView)mCurrentView.findViewById(R.id.news_item_container);
			            } else 
	                    	mItemview = (NewsItemView)getRootView().findViewById(R.id.news_item_container);
			            
                    	if(mItemview != null) {
		        			mItemview.setResourceBanner(vertical, horizontal);
	        				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			        			mItemview.setPortrait();
			        		else
			        			mItemview.setLandscape();
		        			
		        			NSABannerView.this.setVisibility(GONE);
	                    } else
			            	NSABannerView.this.setVisibility(VISIBLE);
					}
				}, 3000);
			}
            
			// Clicking the inline banner always opens NSAActivity with the banner id and ignores
			// actionUrl.
			setOnClickListener(new OnClickListener() {								
				@Override
				public void onClick(View v) {				
					Intent intent = new Intent();
					intent.setClass(context, NSAActivity.class);
					intent.putExtra("banner_id", banner_id);
					context.startActivity(intent);
				}
			});	
		}
	};

	private View mCurrentView;

	private static Intent mIntent;

	private String actionUrl;

	private String bannerId;

	private String platformId;

	private String eventId;

	/**
	 * Refresh banner for Toast
	 * 
	 * @param mCurrentView - news view
	 */
	public void refreshByNews(View mCurrentView) {
		// Each call reruns the downloader on a background task, reusing the existing instance when
		// there is one.
		this.mCurrentView  = mCurrentView;
		showToast = true;
		isNewsBanner = true;
		if(adThread == null) {
			adThread = new NSADownloader(context, this, 2);
		}
		runStat(adThread);
	}

	public NSABannerView(Context context, int idParent) {
		super(context);
		this.context = context;
		// adThread is always null at this point, so this branch always runs; setIpParent and
		// putBanner are called before the downloader is started.
		if(adThread == null) {
			adThread = new NSADownloader(context, this, 1);
			adThread.setIpParent(idParent);
            adThread.putBanner();
			runStat(adThread);
		}

	}
	
	public NSABannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public boolean isNeedShow() {
		return showToast;
	}
	
	/**
	 * The downloader's run method is called on an AsyncTask worker thread, not on the UI thread.
	 */
	private void runStat(NSADownloader adThread) {
        AsyncTask<NSADownloader, Void, Void> asyncTask = new AsyncTask<NSADownloader, Void, Void>() {
            @Override
            protected Void doInBackground(NSADownloader... params) {
                params[0].run();
                return null;
            }
        };

        asyncTask.execute(adThread);
    }
	
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching cancels the retry, so reattaching starts it again if a news banner was still
		// waiting.
		if (retryPending) {
			mHandler.removeCallbacks(retryContent);
			mHandler.postDelayed(retryContent, 1000);
		}
	}

    @Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing showToast stops a late message from trying to animate a toast in a detached
		// hierarchy.
		showToast = false;
		mHandler.removeCallbacks(retryContent);
	}
    
    public void setCallback(Handler callback) {
        this.callback = callback;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The image is regenerated before super runs; the size arguments are not used, since the
        // screen width is used instead.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if(vertical != null)
        		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(vertical)));
		} else {
        	if(horizontal != null)
        		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(horizontal)));
		}
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
	/**
	 * Anyone who asks this view for its handler gets mHandler, which is the handler that displays
	 * banners.
	 */
	@Override
    public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Set additional data to generate message STAT
	 * 	
	 * @param bannerId
	 * @param platformId
	 * @param eventId
	 */
	public void setBannerData(String bannerId, String platformId, String eventId) {
		this.bannerId = bannerId;
		this.platformId = platformId;
		this.eventId = eventId;
		
	}
	
	/**
	 * Private copy of the last message passed to setContent; the copy is taken so the message can
	 * still be sent after the caller's original is recycled.
	 */
	public Message content;	

	private boolean retryPending = false;

	/**
	 * Calls setContent again with the stored copy, so each retry takes a fresh copy.
	 */
	private final Runnable retryContent = new Runnable() {
		@Override
		public void run() {
			setContent(content);
		}
	};

	public void setContent(Message m) {
		content = Message.obtain();
		content.copyFrom(m);

		// Non-news banners go straight through; news banners are retried every 1000 ms until
		// readyContent is true or the view detaches.
		if(isShowBanner() || !isNewsBanner) {
			retryPending = false;
			// If a message with the same what is already queued, the new one is dropped; two calls
			// with what 5 within 1000 ms deliver only the first.
			if(!mHandler.hasMessages(m.what)) { 
				mHandler.removeMessages(m.what);
				mHandler.sendMessageDelayed(content, 1000);
			}
		} else {
			retryPending = true;
			mHandler.removeCallbacks(retryContent);
			mHandler.postDelayed(retryContent, 1000);
		} 		
		
	}
	
	/**
	 * Static synchronized, so it locks on the class, the same lock showBanner uses.
	 */
	private static synchronized boolean isShowBanner() {
		return readyContent;
	}	
	
	public static synchronized void showBanner() {
		readyContent = true;
	}
	
	/**
	 * Also removes a queued message with the stored what, so a banner not yet shown is cancelled.
	 */
	public synchronized void hideBanner() {
		readyContent = false;	
		if(content != null) {
			mHandler.removeMessages(content.what);
		}
	}
	
    /**
     * Crops the image to at most the screen width, centred horizontally: a 1200x300 image on a
     * 1080-pixel-wide screen gives x = 60 and a 1080x300 crop. The result is written as a PNG to
     * path plus "_new". If decoding fails, the original path is returned unchanged.
     */
    private String createNewBitmap(String path) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
    	DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

		float density = outMetrics.density;
		int mWidth = display.getWidth();
		int widthInPixels = 0;
		
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
        	int x = 0;
			int y = 0;
			// The crop height equals the image height, so y stays 0 and the full height is kept.
			int hightInPixels = bitmap.getHeight();
			if(bitmap.getHeight() > hightInPixels)
				y = ((bitmap.getHeight() - hightInPixels)/2);
			if (bitmap.getWidth() > mWidth) 
				x = ((bitmap.getWidth() - mWidth)/2);
			
			widthInPixels = Math.min(bitmap.getWidth(), mWidth);
			
			final Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, widthInPixels,
					Math.min(bitmap.getHeight(), hightInPixels));
			widthX = newBitmap.getWidth();
			heigthX = newBitmap.getHeight();
						
			vspaceX = (hightInPixels - heigthX) / 2;
	        hspaceX = (mWidth - widthX) / 2;
	        
	        // A density other than 1 converts the stored size from pixels to dp.
	        if(density > 1 || density < 1) {
		        widthX = (int) ( newBitmap.getWidth() / density);
		        heigthX = (int) ( newBitmap.getHeight() / density);
	        }
			
			path += "_new";
			BufferedOutputStream out = null;
			try {
				 out =
					     new BufferedOutputStream(new FileOutputStream(new File(path)));
				// PNG is lossless, so the quality value 75 has no effect.
				newBitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        }
		return path;
	}
    
    /**
     * Scales the image evenly so its height becomes 75 dp in pixels, then crops the width to the
     * screen. With density 2 the target is 150 px: a 600x100 image becomes 900x150, on a 720-pixel
     * screen x = 90 and the crop is 720x150, giving widthX 360, heigthX 75 and both margins 0.
     */
    private String createNewScaledBitmap(String path) {
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
    	DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();

		float density = outMetrics.density;
		int mWidth = display.getWidth();
		int widthInPixels = 0;
		int hightInPixels = (int) (75*density);
    	
        Bitmap bitmap = BitmapFactory.decodeFile(path);
         
        if (bitmap != null) {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			int x = 0;
			int y = 0;
			
			final float scaleHeight = ((float) hightInPixels) / height;
			final float scaleWidth = scaleHeight;
			final Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			if (scaleBitmap.getWidth() > mWidth) {
				x = ((scaleBitmap.getWidth() - mWidth)/2);
			}
			
			widthInPixels = Math.min(scaleBitmap.getWidth(), mWidth);
			
			final Bitmap newBitmap = Bitmap.createBitmap(scaleBitmap, x, y, widthInPixels,
					Math.min(scaleBitmap.getHeight(), hightInPixels));
			widthX = newBitmap.getWidth();
			heigthX = newBitmap.getHeight();
			
			vspaceX = (hightInPixels - heigthX) / 2;
	        hspaceX = (mWidth - widthX) / 2;
	        
	        if(density > 1 || density < 1) {
		        widthX = (int) ( newBitmap.getWidth() / density);
		        heigthX = (int) ( newBitmap.getHeight() / density);
	        }
			
			// The same file is overwritten on every call for a given source path.
			path += "_scaled";
			BufferedOutputStream out = null;
			try {
				final File f = new File(path);
				out = new BufferedOutputStream(new FileOutputStream(f));
				newBitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if(out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        }
        return path;
    }

	/**
	 * Unlike onSizeChanged, it does not check the paths for null, so it relies on a message having
	 * been handled first.
	 */
	public void changeBanner() {
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
    		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(vertical)));
		else
    		setImageBitmap(BitmapFactory.decodeFile(createNewScaledBitmap(horizontal)));
	}
	
	private void putStatisticBanner() {
		NSAStatistic.putEvent(getContext(), bannerId, platformId, eventId);		
	}	
	
	private void putPixelBanner() {
	    // The downloader's putBanner call runs here on the UI thread each time a toast is shown.
	    adThread.putBanner();       
	}
	
	/**
	 * Recursively detaches background drawable callbacks, removes every child of each ViewGroup,
	 * then requests garbage collection.
	 */
	public static void unbindDrawables(View view) {
	    Log.i("KOMM", "clean drawable...");
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    } 
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }  
		// Clean Memory
		System.gc();
	}	
	
	/**
	 * Returns null until a toast has built its intent.
	 */
	public static Intent getIntent() {
		return mIntent;
	}
	
	
}
