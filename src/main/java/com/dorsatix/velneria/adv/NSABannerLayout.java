/*
 * Loads one banner's images, tap actions and keyframed animation steps from local SQLite tables,
 * then plays them on a SurfaceView from a drawing thread. init reads everything into separate
 * portrait and landscape maps; startThread and surfaceChanged give the thread the set that matches
 * the surface's orientation, and surfaceCreated starts it. The thread moves from one named step to
 * the next, interpolating each item's position, scale, rotation and alpha over the step time, and
 * stops when a step has no next. Touches are hit-tested against the current step to open a URL,
 * dial, compose an SMS or signal closeHandler.
 */
package com.dorsatix.velneria.adv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSABannerLayout extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Id of the banner whose items and animations are loaded; every statistics event also reports
     * it.
     */
    private long banner_id;
    /**
     * Read from the banners table in init; stays 0 when no row matches.
     */
    private int platform_id = 0;
    
    /**
     * Item id to image, with portrait items (landscape column 0) here and all others in items_l;
     * insertion order follows the query and sets drawing order.
     */
    private Map<Integer, Drawable> items_p = new LinkedHashMap<Integer, Drawable>();
    private Map<Integer, Drawable> items_l = new LinkedHashMap<Integer, Drawable>();
    
    /**
     * Item id to "url|actionId", the string that onTouchEvent splits to decide what a tap does.
     */
    private Map<Integer, String> actions = new LinkedHashMap<Integer, String>();
    /**
     * Step name to item id to that item's keyframe, with one map per orientation.
     */
    private Map<String, Map<Integer, MovementPosition>> positions_p = new LinkedHashMap<String, Map<Integer, MovementPosition>>();
    private Map<String, Map<Integer, MovementPosition>> positions_l = new LinkedHashMap<String, Map<Integer, MovementPosition>>();
    
    private NSAAdThread thread;
    private Context context;
    
    /**
     * Display density; every conversion of an image's minimum size to pixels multiplies by it.
     */
    float density;
    
    /**
     * Optional; gets an empty message when an item whose URL is "close" is tapped.
     */
    public Handler closeHandler;

	public NSABannerLayout(Context context, long banner_id) {
		super(context);
		
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        this.banner_id = banner_id;
        this.context = context;
        
        // init builds the thread but does not start it; surfaceCreated starts it once the surface
        // exists.
        init(holder);
	}
	
	public NSABannerLayout(Context context, AttributeSet attrs, int defStyle, long banner_id) {
		super(context, attrs, defStyle);
		
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        this.banner_id = banner_id;
        this.context = context;
        
        init(holder);
	}

	public NSABannerLayout(Context context, AttributeSet attrs, long banner_id) {
		super(context, attrs);
		
		SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        
        this.banner_id = banner_id;
        this.context = context;
        
        init(holder);
	}
	
	private void init(SurfaceHolder holder) {
		density = getResources().getDisplayMetrics().density;
		
		NSADatabase nsadb = new NSADatabase(context);
		SQLiteDatabase db = nsadb.getReadableDatabase();
        
        Cursor cursor = db.query(NSADatabase.TABLE_BANNERS, new String[] { NSADatabase.BANNERS_PLATFORM_ID },
        		NSADatabase.BANNERS_BANNER_ID + " = " + banner_id, null, null, null, null);
        // Only the first matching banner row is used.
        if(cursor.moveToFirst())
        	platform_id = cursor.getInt(cursor.getColumnIndex(NSADatabase.BANNERS_PLATFORM_ID));
        cursor.close();
        
        // Records event code "10" for this banner and platform each time data loads, including
        // reloads from surfaceCreated.
        NSAStatistic.putEvent(context, String.valueOf(banner_id), String.valueOf(platform_id), "10");
        
        cursor = db.query(NSADatabase.TABLE_ITEMS, new String[] { NSADatabase.ITEMS_ACTION, NSADatabase.ITEMS_ACTION_URL, NSADatabase.ITEMS_BANNER_ID,
        		NSADatabase.ITEMS_ID, NSADatabase.ITEMS_IMAGE, NSADatabase.ITEMS_LANDSCAPE, NSADatabase.ITEMS_PLATFORM_ID },
        		NSADatabase.ITEMS_BANNER_ID + " = " + banner_id, null, null, null, null);
        
        while (cursor.moveToNext()) {
        	// Images are files in the storage directory, named by the item's image number.
        	Drawable image = BitmapDrawable.createFromPath(new File(NSADatabase.getStorageDirectory(),
        			String.valueOf(cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_IMAGE)))).getAbsolutePath());
        	if(cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_LANDSCAPE)) == 0)
        		items_p.put(cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_ID)), image);
        	else
        		items_l.put(cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_ID)), image.getCurrent());
        	
        	// With a null URL and action 0, Java concatenation yields "null|0", which the touch
        	// and hit-test code treat as no action.
        	actions.put(cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_ID)), cursor.getString(cursor.getColumnIndex(NSADatabase.ITEMS_ACTION_URL)) +
					"|" + cursor.getInt(cursor.getColumnIndex(NSADatabase.ITEMS_ACTION)));
        }
        
        cursor.close();
        
        cursor = db.query(NSADatabase.TABLE_ANIMATIONS, new String[] { NSADatabase.ANIMATIONS_ID, NSADatabase.ANIMATIONS_ALPHA, NSADatabase.ANIMATIONS_BANNER_ID,
        		NSADatabase.ANIMATIONS_ITEM_ID, NSADatabase.ANIMATIONS_LANDSCAPE, NSADatabase.ANIMATIONS_NAME, NSADatabase.ANIMATIONS_NEXT_NAME,
        		NSADatabase.ANIMATIONS_PLATFORM_ID, NSADatabase.ANIMATIONS_ROTATE, NSADatabase.ANIMATIONS_SIZE, NSADatabase.ANIMATIONS_TIME,
        		NSADatabase.ANIMATIONS_X, NSADatabase.ANIMATIONS_Y },
        		NSADatabase.ANIMATIONS_BANNER_ID + " = " + String.valueOf(banner_id), null, null, null, null);
        
        while (cursor.moveToNext()) {
        	// Each animation row is one keyframe: an item's state at the start of step name, with
        	// next naming the step it moves toward.
        	String next_name = cursor.getString(cursor.getColumnIndex(NSADatabase.ANIMATIONS_NEXT_NAME));
        	String name = cursor.getString(cursor.getColumnIndex(NSADatabase.ANIMATIONS_NAME));
        	int item = cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_ITEM_ID));
        	int view_x = 0;
    		int view_y = 0;
    		int start_x;
    		int start_y;
        	
        	MovementPosition movementPosition = new MovementPosition();
        	
        	if(cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_LANDSCAPE)) == 0) {
        		// The item's image for this orientation must already be loaded, because its scaled
        		// size is needed to centre the keyframe.
        		view_x = (int)(density * items_p.get(item).getMinimumWidth());
        		view_y = (int)(density * items_p.get(item).getMinimumHeight());
        	} else {
        		view_x = (int)(density * items_l.get(item).getMinimumWidth());
        		view_y = (int)(density * items_l.get(item).getMinimumHeight());
        	}
    		
    		start_x = cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_X));
    		start_y = cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_Y));
        	
        	movementPosition.alpha = cursor.getFloat(cursor.getColumnIndex(NSADatabase.ANIMATIONS_ALPHA));
        	movementPosition.scale = cursor.getFloat(cursor.getColumnIndex(NSADatabase.ANIMATIONS_SIZE));
        	movementPosition.rotate = cursor.getFloat(cursor.getColumnIndex(NSADatabase.ANIMATIONS_ROTATE));
        	// Stored x and y are the item's centre; subtracting half the scaled size gives the
        	// top-left corner, still relative to the surface centre. Example: x 0, minimum width
        	// 100 and density 2 give view_x 200 and x -100, drawn at 260 on a 720-pixel canvas.
        	movementPosition.x = start_x - view_x / 2;
        	movementPosition.y = start_y - view_y / 2;
        	movementPosition.next = next_name;
        	// The time column is in seconds; the thread compares it with elapsed milliseconds.
        	movementPosition.time = (long)cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_TIME)) * 1000;
        	
        	movementPosition.action = actions.get(item);
        	
        	if(cursor.getInt(cursor.getColumnIndex(NSADatabase.ANIMATIONS_LANDSCAPE)) == 0) {
				// A second row for the same step and item replaces the first.
				if(positions_p.containsKey(name)) {
					positions_p.get(name).put(item, movementPosition);
				} else {
					Map<Integer, MovementPosition> m = new LinkedHashMap<Integer, MovementPosition>();
					m.put(item, movementPosition);
					positions_p.put(name, m);
				}
        	} else {
        		if(positions_l.containsKey(name)) {
					positions_l.get(name).put(item, movementPosition);
				} else {
					Map<Integer, MovementPosition> m = new LinkedHashMap<Integer, MovementPosition>();
					m.put(item, movementPosition);
					positions_l.put(name, m);
				}
        	}
        }
        
        cursor.close();
        db.close();
        
        startThread(holder);
	}
	
	public void startThread(SurfaceHolder holder) {
		// Landscape data is used only when the frame is wider than tall, so a square or empty
		// frame picks portrait; surfaceChanged switches sets once real sizes are known.
		if(holder.getSurfaceFrame().width() > holder.getSurfaceFrame().height()) {
        	thread = new NSAAdThread(holder, positions_l, items_l);
    		thread.setPriority(Thread.MAX_PRIORITY);
        } else {
        	thread = new NSAAdThread(holder, positions_p, items_p);
    		thread.setPriority(Thread.MAX_PRIORITY);
        }
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		// initData also resets the step to the default, so the step sequence restarts after each
		// size change.
		if(width > height)
			thread.initData(surfaceholder, positions_l, items_l);
		else
			thread.initData(surfaceholder, positions_p, items_p);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// Only the initial press is handled; moves and releases leave result false.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			String action  = thread.getAction(event.getX(), event.getY());
			Log.d("TOUCH EVENT", String.valueOf(event.getX()) + " - " + String.valueOf(event.getY()));
			if(action != null && !action.equals("null|0")) {
				Log.d("ACTION", action);
				Intent intent = null;
				// The part after "|" is the numeric action; the part before it is the URL, the
				// phone number or "close".
				int action_id = Integer.valueOf(action.split("\\|")[1]);
				action = action.split("\\|")[0];
				
				if(action.equals("close")) {
					if(closeHandler!=null)
						closeHandler.sendEmptyMessage(0);
				} else {
					intent = new Intent();
					// Action 2 dials, 8 opens the SMS composer, 4 and 5 leave the intent with no
					// action, and any other value views the URL.
					switch(action_id) {
						case 1:
							intent.setAction(Intent.ACTION_VIEW);
						break;
						case 2:
							intent.setAction(Intent.ACTION_DIAL);
						break;
						case 3:
							intent.setAction(Intent.ACTION_VIEW);
						break;
						case 4:
						break;
						case 5:
						break;
						case 6:
							intent.setAction(Intent.ACTION_VIEW);
						break;
						case 8:
							intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setType("vnd.android-dir/mms-sms");
							// The SMS address extra takes the number without a "tel:" prefix; this
							// case also skips setData below.
							if(action.startsWith("tel:"))
								action = action.substring(4);
							intent.putExtra("address", action);
						break;
						default:
							intent.setAction(Intent.ACTION_VIEW);
					}
					
					// Each launch is recorded with the action number as its event code before the
					// activity starts.
					NSAStatistic.putEvent(context, String.valueOf(banner_id), String.valueOf(platform_id), String.valueOf(action_id));
					result = true;
					
					if(action_id != 8)
						intent.setData(Uri.parse(action));
					
					// A missing handler for the intent is only logged; the touch still counts as
					// consumed.
					try {
						getContext().startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.d("KOMM", e.getMessage());
					}
				}
			}
		}
		Log.d("TOUCH EVENT", String.valueOf(event.getAction()));
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// A Thread can be started only once; after surfaceDestroyed has joined the old one, init
		// reloads the data and builds a new thread to start.
		if(thread.getState() == Thread.State.TERMINATED) {
			init(surfaceholder);
		}
		
		thread.setRunning(true);
		thread.start();
		
		Log.d("KOMM", "Surface created");
	}
	
	@Override
    protected void onDetachedFromWindow() {
		// setRunning(false) ends the draw loop at its next check; join is retried after interrupts
		// so the view does not detach until the thread has ended.
		boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
            	thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        super.onDetachedFromWindow();
    }
	
	@Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean res = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back removes this view through the window manager and consumes the key; other keys
            // get default handling.
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
            res = true;
        }
        else {
            res = super.onKeyDown(keyCode, msg);
        }

        return res;
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Same stop-and-join as onDetachedFromWindow, so the thread has stopped drawing before the
		// surface goes away.
		boolean retry = true;
        thread.setRunning(false);
        while (retry) {
            try {
            	thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
	}
	
	/**
	 * One item's keyframe in a step: x and y are the top-left offset in pixels from the surface
	 * centre, time is in milliseconds, action is "url|id", and next is the step it moves toward,
	 * empty for the last step.
	 */
	class MovementPosition {
		public float alpha, scale, rotate;
		public int x;
		public int y;
		public String action;
		public int action_id;
		public long time;
		
		public String next;
	}

	/**
	 * Draws frames in a loop under the holder lock and advances through the named steps; initData
	 * can swap its maps from the UI thread.
	 */
	class NSAAdThread extends Thread {
		
		private SurfaceHolder holder;
		/**
		 * Volatile so that a stop requested from the UI thread is seen by the loop.
		 */
		private volatile boolean running = true;
		
		/**
		 * time is the nanoTime at which the current step began; elapsed is the milliseconds since
		 * then, updated after each frame.
		 */
		private long time = 0;
		private long elapsed = 0;
		
		/**
		 * Name of the current step; the empty string means the animation has finished and run
		 * exits.
		 */
		private String step;
		
		private Map<String, Map<Integer, MovementPosition>> movement = new LinkedHashMap<String, Map<Integer, MovementPosition>>();
		private Map<Integer, Drawable> items = new HashMap<Integer, Drawable>();
		
		/**
		 * Item id drawn first, beneath all others; calculate chooses it.
		 */
		int background = 0;
		
		public void initData(SurfaceHolder holder, Map<String, Map<Integer, MovementPosition>> movement, Map<Integer, Drawable> items) {
			// Locks the same holder object that run locks while drawing, so a frame in progress
			// finishes before the maps change.
			synchronized (holder) {
				this.holder = holder;
				
				this.movement = movement;
				this.items = items;
				
				// Falls back to the second default step name when the first has no keyframes.
				step = NSAParser.KEY_ANIMATION_DEFAULT_STEP;
				if(movement.get(step)==null)
					step = NSAParser.KEY_ANIMATION_DEFAULT_STEP_SECOND;
				
				calculate();
			}
		}
		
		// The largest item (width + height) is treated as the background
		private void calculate() {
			// Ties keep the earlier item; with no items, background keeps its previous value,
			// initially 0.
			int max = 0;
			for(int item : items.keySet()) {
				if(items.get(item).getMinimumHeight() + items.get(item).getMinimumWidth() > max) {
					background = item;
					max = items.get(item).getMinimumHeight() + items.get(item).getMinimumWidth();
				}
			}
		}
		
		public NSAAdThread(SurfaceHolder holder, Map<String, Map<Integer, MovementPosition>> movement, Map<Integer, Drawable> items) {
			initData(holder, movement, items);
		}
		
		/**
		 * Returns the "url|id" string of the item under the point, or null when no item is hit.
		 */
		public String getAction(float x, float y) {
			String result = null;
			boolean done = false;
			
			String step = this.step;
			// Once the animation has ended, follow the next links from the default step, using
			// each step's first keyframe, to the last step, where the items rest.
			if(step.equals("")) {
				step = NSAParser.KEY_ANIMATION_DEFAULT_STEP;
				if(movement.get(step)==null)
					step = NSAParser.KEY_ANIMATION_DEFAULT_STEP_SECOND;
				
				while(!movement.get(step).get(movement.get(step).keySet().iterator().next()).next.equals(""))
					step = movement.get(step).get(movement.get(step).keySet().iterator().next()).next;
			}
			
			Integer[] arr = movement.get(step).keySet().toArray(new Integer[movement.get(step).keySet().size()]);
			int l_x, l_y;
			int r_x, r_y;
			
			// Walks keys from last to first, so items drawn later, which lie on top, are tested
			// first.
			for(int i = arr.length-1; i < arr.length && i >= 0; i--) {
				if(done)
					break;
				
				l_x = arr[i];
				// The box is the keyframe's top-left corner plus half the frame size, sized by
				// density but ignoring scale, rotation and movement within the step.
				l_x = movement.get(step).get(l_x).x + holder.getSurfaceFrame().width() / 2;
				l_y = arr[i]; 
				l_y = movement.get(step).get(l_y).y + holder.getSurfaceFrame().height() / 2;
				r_x = arr[i]; 
				r_x = l_x + (int)(density * items.get(r_x).getMinimumWidth());
				r_y = arr[i]; 
				r_y = l_y + (int)(density * items.get(r_y).getMinimumHeight());
				if(x >= l_x && x <= r_x && y >= l_y && y <= r_y) {
					result = movement.get(step).get(arr[i]).action;
					// A hit on an item with no action keeps searching beneath it, but its value is
					// returned if nothing else matches.
					if(!result.equals("null|0"))
						done = true;
				}
			}
			
			return result;
		}
		
		@Override
		public void run() {
			Canvas c;
			
			time = System.nanoTime();
			
			while(!step.equals("") && running) {
				c = null;
				try {
					c = holder.lockCanvas();
					synchronized (holder) {
						c.drawColor(Color.BLACK);
						doDraw(c);
					}
				} catch (Exception e) {
					e.printStackTrace();
					running = false;
				} finally {
					if(c != null)
						holder.unlockCanvasAndPost(c);
				}
			}
		}
		
		public void setRunning(boolean running) {
			this.running = running;
		}
		
		private void doDraw(Canvas canvas) {
			long animation_time;
			int x, y;
			float s, r;
			int a;
			
			// The background is drawn first so every other item appears on top of it.
			MovementPosition m0 = movement.get(step).get(background);
			MovementPosition m1;
			String next_step = m0.next;
			
			// On the last step m1 is m0, so the item holds still for that step's time.
			if(m0.next.equals(""))
				m1 = m0;
			else
				m1 = movement.get(m0.next).get(background);
			
			// A step lasts as long as the time on its target keyframe.
			animation_time = m1.time;
			if(elapsed <= m1.time) {
				if(elapsed == 0) {
					x = m0.x + canvas.getWidth() / 2;
					y = m0.y + canvas.getHeight() / 2;
					s = m0.scale;
					r = m0.rotate;
					a = (int)(m0.alpha * 255);
				} else {
					// Linear interpolation: dividing the change by time/elapsed is the same as
					// multiplying it by elapsed/time. Example: x moving from 0 to 100 over 2000 ms
					// at elapsed 500 gives 100 / 4 = 25.
					x = (int)(m0.x + (m1.x - m0.x) / ((float)m1.time / elapsed)) + canvas.getWidth() / 2;
					y = (int)(m0.y + (m1.y - m0.y) / ((float)m1.time / elapsed)) + canvas.getHeight() / 2;
					s = m0.scale + (m1.scale - m0.scale) / ((float)m1.time / elapsed);
					r = m0.rotate + (m1.rotate - m0.rotate) / ((float)m1.time / elapsed);
					a = (int)((m0.alpha + (m1.alpha - m0.alpha) / ((float)m1.time / elapsed)) * 255);
				}
				
				canvas.save();
				
				// Width and height scale with s and density; the rotation pivots on the unscaled
				// centre.
				items.get(background).setBounds(x, y, (int)(x + items.get(background).getMinimumWidth() * s * density), (int)(y + items.get(background).getMinimumHeight() * s * density));
				items.get(background).setAlpha(a);
				canvas.rotate((float)Math.toDegrees(r), x + items.get(background).getMinimumWidth() * density / 2, y + items.get(background).getMinimumHeight() * density / 2);
				items.get(background).draw(canvas);

				canvas.restore();
			}
			
			for(int item : items.keySet()) {
				if(item == background)
					continue;
				
				// Each item needs a keyframe both in the current step and in the step that
				// keyframe points to.
				m0 = movement.get(step).get(item);
				
				next_step = m0.next;
				
				if(m0.next.equals(""))
					m1 = m0;
				else
					m1 = movement.get(m0.next).get(item);
				
				// Overwritten for each item, so the last item in iteration order sets the step
				// length that advances the sequence.
				animation_time = m1.time;
				// Once elapsed passes this item's step time, the item is not drawn for the rest of
				// the step.
				if(elapsed <= m1.time) {
					if(elapsed == 0) {
						x = m0.x + canvas.getWidth() / 2;
						y = m0.y + canvas.getHeight() / 2;
						s = m0.scale;
						r = m0.rotate;
						a = (int)(m0.alpha * 255);
					} else {
						x = (int)(m0.x + (m1.x - m0.x) / ((float)m1.time / elapsed)) + canvas.getWidth() / 2;
						y = (int)(m0.y + (m1.y - m0.y) / ((float)m1.time / elapsed)) + canvas.getHeight() / 2;
						s = m0.scale + (m1.scale - m0.scale) / ((float)m1.time / elapsed);
						r = m0.rotate + (m1.rotate - m0.rotate) / ((float)m1.time / elapsed);
						a = (int)((m0.alpha + (m1.alpha - m0.alpha) / ((float)m1.time / elapsed)) * 255);
					}
					
					canvas.save();
					
					items.get(item).setBounds(x, y, (int)(x + items.get(item).getMinimumWidth() * s * density), (int)(y + items.get(item).getMinimumHeight() * s * density));
					items.get(item).setAlpha(a);
					canvas.rotate((float)Math.toDegrees(r), x + items.get(item).getMinimumWidth() * density / 2, y + items.get(item).getMinimumHeight() * density / 2);
					items.get(item).draw(canvas);
	
					canvas.restore();
				}
			}
			
			// Elapsed is measured after drawing, so the first frame of each step draws at elapsed
			// 0, exactly at the m0 keyframe.
			elapsed = (System.nanoTime() - time) / 1000000;

			// When the step's time has passed, the clock resets and play moves to next_step, which
			// is "" after the last step and ends run.
			if(elapsed >= animation_time) {
				elapsed = 0;
				time = System.nanoTime();
				
				step = next_step;
			}
		}
	}
}
