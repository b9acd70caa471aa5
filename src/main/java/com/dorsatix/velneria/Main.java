/*
 * Tab container that hosts five embedded activities (news, topics, issues, themes, photos) through
 * the local activity manager and forwards a startup article id to the news tab. On creation it
 * reloads settings, cancels any alarms that ClientState still holds, then schedules three
 * repeating service alarms: hash updates (only with auto-update on), ad updates (only when the
 * server period preference exists) and statistics. Each scheduler stores its PendingIntent in
 * ClientState so that cancelShedule can later stop it. A screen on/off receiver cancels the alarms
 * when the screen turns off and reschedules them to fire at once when it turns on, but only while
 * is_running is true. onDestroy cancels the alarms and unregisters that receiver.
 */
package com.dorsatix.velneria;

import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorsatix.velneria.adv.NSAStatistic;
import com.dorsatix.velneria.helper.UpdateAvdService;
import com.dorsatix.velneria.helper.UpdateHashService;
import com.dorsatix.velneria.helper.UpdateStatisticService;
import com.dorsatix.velneria.parser.GetAdvUrls;

public class Main extends ActivityGroup {
        
    /**
     * The index into tabNames follows this order (news 0, topics 1, issues 2, photos 3, themes 4),
     * not the order in which tabs are added.
     */
    enum TabsName{news,topics,issues,photos,themes}
    
    /**
     * True from the end of onCreate until onDestroy; the sleep receiver ignores screen events
     * while it is false.
     */
    private static boolean is_running = false;
    
    private TabHost mTabHost;
    /**
     * Indices 0 to 4 are read, so the tab_names resource needs at least five entries.
     */
    String [] tabNames;
    
    /**
     * Id passed on by Launcher.launchMain; it is null when no article was requested.
     */
    String defaultId = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_layout);
        if(this.getIntent() != null)
        	defaultId = this.getIntent().getStringExtra("id");

        //trying to load shared preferences
        ClientState.loadSettings(Launcher.getPreference(this));
        init();
        
        // Cancelling first makes sure that alarms held from earlier scheduling do not stay active
        // next to the new ones.
        cancelShedule(this,ClientState.getPending());
        cancelShedule(this,ClientState.getAdvPending());
        cancelShedule(this,ClientState.getStatPending());
        if (ClientState.isAutoUpdate()) {
        	// With now false, the first run comes one period after the current time instead of
        	// immediately.
        	startSheduleUpdateHash(this,false);
        }
        startSheduleAvdUpdate(this,false);
        
        startSheduleStatisticUpdate(this,false);
        NSAStatistic.uploadStat(this); //загружаем статистку по просмотрам
        
        // Paired with unregisterSleepMode in onDestroy.
        registerSleepMode();
        is_running = true;
    }

    private void init() {
        initViews();
        initTabs();
    }

    private void initViews() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabNames  = getResources().getStringArray(R.array.tab_names);
    }

    private void initTabs() {
        mTabHost.setVisibility(View.VISIBLE);
        // Tabs whose content is an Intent need setup with the local activity manager.
        mTabHost.setup(this.getLocalActivityManager());
        TabHost.TabSpec spec;
        Intent intent = null;

        // news tab
        spec = mTabHost.newTabSpec(tabNames[0]);
        spec.setIndicator(getIndicator(TabsName.news));
        intent = new Intent(this, NewsView.class).putExtra("id", defaultId);
        spec.setContent(intent);
        mTabHost.addTab(spec);

        //topics tab
        spec = mTabHost.newTabSpec(tabNames[1]);
        spec.setIndicator(getIndicator(TabsName.topics));
        intent = new Intent(this, TopicsView.class);
        spec.setContent(intent);
        mTabHost.addTab(spec);

        //issues tab
        spec = mTabHost.newTabSpec(tabNames[2]);
        spec.setIndicator(getIndicator(TabsName.issues));
        intent = new Intent(this, IssuesView.class);
        spec.setContent(intent);
        mTabHost.addTab(spec);

        //themes tab
        spec = mTabHost.newTabSpec(tabNames[4]);
        spec.setIndicator(getIndicator(TabsName.themes));
        intent = new Intent(this, ThemesViewActivity.class);
        spec.setContent(intent);
        mTabHost.addTab(spec);
        
        //photo tab
        spec = mTabHost.newTabSpec(tabNames[3]);
        spec.setIndicator(getIndicator(TabsName.photos));
        intent = new Intent(this, PhotosView.class);
        spec.setContent(intent);
        mTabHost.addTab(spec);

        // Gives focus to the first tab indicator so the D-pad starts on the news tab.
        mTabHost.getTabWidget().requestChildFocus(mTabHost.getTabWidget().getChildAt(0), getCurrentFocus());
    }    
    
    @Override
    public boolean onSearchRequested() {
    	// Opens the app's own search screen instead of the default search behavior.
    	Intent intent = new Intent(this, SearchView.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	
    	return false;
    }
    //помогает бороться с багом, который позволяет установить фокус на невидимый element
    //когда пользователь пытается переместить фокус из таббара .....
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
    		
    		// A focused view is required here, because clearFocus is called on it directly.
    		View v = getCurrentFocus();
    		v.clearFocus();
    		
    		// Focus on a LinearLayout means the tab bar: moving down enters the content, and a
    		// list there is set to its first row.
    		if(v instanceof LinearLayout){
    			if(this.getCurrentActivity() instanceof IssuesView){
    				IssuesView ivd = (IssuesView) this.getCurrentActivity();
    				ivd.requestFromTab();
    			}

    			if(getCurrentFocus() instanceof ListView) {
    				ListView lv = (ListView) getCurrentFocus();
    				lv.setSelection(0);
    			}
	    	}else if(v instanceof ListView){
	    		// Moving down out of a list sends focus back to the tab widget; DOWN then still
	    		// reaches the default key handling.
	    		mTabHost.getTabWidget().requestFocus();
	    	}
    		
    	}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
    		
    		
	    	View v = getCurrentFocus();
	    	v.clearFocus(); //снимаем фокус со всех
	    	
	    	if(v instanceof LinearLayout){
	    		if(this.getCurrentActivity() instanceof IssuesView){
    				IssuesView ivd = (IssuesView) this.getCurrentActivity();
    				ivd.requestFromTabBottom();
    			}
    			
	    		if(getCurrentFocus() instanceof ListView){
	    			ListView lv = (ListView) getCurrentFocus();
	    			// Selects the last row, for example row 11 of a 12-item list; an empty adapter
	    			// gives -1.
	    			int id = lv.getAdapter().getCount() - 1;
	    			lv.setSelection(id);
	    		}
		    }
    		
    		// UP is consumed here and never reaches the default key handling.
    		return false;
    	}

    	return super.onKeyDown(keyCode, event);
    	
	}
    
    /**
     * Inflates a tab label and sets its caption and top icon from the tabNames slot and drawable
     * that match the enum value.
     */
    private View getIndicator(final TabsName tab) {
        View tabIndicator = getLayoutInflater().inflate(R.layout.tab_indicator, null);
        TextView label = (TextView) tabIndicator.findViewById(R.id.tab_label);
        String caption = null;
    	int image = -1;
    	
    	switch(tab){
    	case news:
    		caption = tabNames[0];
    		image = R.drawable.tab_news;
    		break;
    	case topics:
    		caption = tabNames[1];
    		image = R.drawable.tab_rubrics;
    		break;
    	case issues:
    		caption = tabNames[2];
    		image = R.drawable.tab_issues;
    		break;
    	case photos:
    		caption = tabNames[3];
    		image = R.drawable.tab_photo;
    		break;
    	case themes:
    		caption = tabNames[4];
    		image = R.drawable.tab_themes;
    		break;	
    	}
    	
    	if(caption != null && image != -1){
	    	label.setText(caption);
	    	Drawable icon = getResources().getDrawable(image);
	    	label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    	}
    	
        return tabIndicator;
    }
    
    /**
     * Fixed 10-minute period: with now false, the first run is at elapsed time plus 600000 ms, and
     * with now true it is at once; the alarm wakes the device.
     */
    public static void startSheduleUpdateHash(Context ctx,boolean now) {
    	
    	Log.e("KOMM", "cancel Shedule : startSheduleUpdateHash");
    	
    	PendingIntent mAlarmSender;
    	
    	long firstTime = SystemClock.elapsedRealtime();
        
        // Schedule the alarm!
        AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
        // Request code 0 with the same service intent yields a matching PendingIntent, so
        // cancelShedule can stop the alarm through the stored copy.
        mAlarmSender = PendingIntent.getService(ctx, 0, new Intent(ctx, UpdateHashService.class), 0);
        if(!now){
        	long updatePeriodMin = 10;
        	
        	firstTime += (updatePeriodMin*60*1000);
        }
        
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10*60*1000, mAlarmSender);
        
        ClientState.setPending(mAlarmSender);
	}
    
    /**
     * A null PendingIntent is ignored, so calling this before anything has been scheduled does
     * nothing.
     */
    public static void cancelShedule(Context ctx,PendingIntent pending) {
    	
    	Log.e("KOMM", "cancel Shedule : ");
    	
    	if (pending!=null) {
    		Log.e("KOMM", "cancel Shedule : not Null");
    		AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            am.cancel(pending);
		}
        
	}
    
    /**
     * The period comes from the server preference; if it is missing (-1), no alarm is set and the
     * stored ad PendingIntent stays as it was.
     */
    public static void startSheduleAvdUpdate(Context ctx,boolean now) {

    	Log.e("KOMM", "cancel Shedule : startSheduleAvdUpdate");

    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        long updatePeriodMin = pref.getInt(GetAdvUrls.PARAM_UPDATE_PERIOD, -1);
        
        if (updatePeriodMin!=-1) {
        	
        	long firstTime = SystemClock.elapsedRealtime();
        	
        	PendingIntent pending = PendingIntent.getService(ctx, 0, new Intent(ctx, UpdateAvdService.class), 0);
            
            if(!now){
            	firstTime += (updatePeriodMin*60*1000);
            }
            // Schedule the alarm!
            AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            // Example: a stored period of 30 gives an interval of 30*60*1000 = 1800000 ms.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, updatePeriodMin*60*1000, pending);
            
            ClientState.setAdvPending(pending);
            
		}
        
	}

    /**
     * Always schedules: a missing period becomes 10, and then the value is capped at 10 minutes.
     */
    public static void startSheduleStatisticUpdate(Context ctx,boolean now) {

    	Log.e("KOMM", "cancel Shedule : startSheduleStatisticUpdate");

    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        long updatePeriodMinPref = pref.getInt(GetAdvUrls.PARAM_UPDATE_PERIOD, -1);
        
        if (updatePeriodMinPref==-1) {
        	updatePeriodMinPref = 10; // if there are no pars from server we wil send update every 10 minutes
        }
        
        // Example: a preference of 30 gives 10 minutes, while 5 stays at 5.
        long updatePeriodMin=Math.min(updatePeriodMinPref, 10);
        
        if (updatePeriodMin!=-1) {
        	
        	long firstTime = SystemClock.elapsedRealtime();
        	
        	PendingIntent pending = PendingIntent.getService(ctx, 0, new Intent(ctx, UpdateStatisticService.class), 0);
            
            if(!now){
            	firstTime += (updatePeriodMin*60*1000);
            }
            // Schedule the alarm!
            AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, updatePeriodMin*60*1000, pending);
            
            ClientState.setStatPending(pending);
            
		}
        
	}
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads so that ClientState reflects preference changes made while this activity was in
    	// the background.
    	ClientState.loadSettings(Launcher.getPreference(this));
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Alarms are cancelled here so that no scheduled service keeps firing after the tab host
    	// is gone.
    	cancelShedule(this,ClientState.getPending());
    	cancelShedule(this, ClientState.getAdvPending());
        cancelShedule(this, ClientState.getStatPending());
    	ClientState.setPending(null);
    	unregisterSleepMode();
    	is_running = false;
    }
    
    public static boolean isRunning(){
    	return is_running;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result = super.onCreateOptionsMenu(menu);
    	
    	String[] names = getResources().getStringArray(R.array.menu_names);
    	// Icons are matched to menu_names by index, so that array may hold at most five names.
    	int[] icons = new int[] { R.drawable.menu_search, R.drawable.menu_favourites, R.drawable.menu_preferences, R.drawable.menu_help, R.drawable.menu_develop };
    	
    	for(int i = 0; i < names.length; i++){
    		// The item id is the position, which onOptionsItemSelected uses as an index into its
    		// class list.
    		MenuItem mi = menu.add(0, i, i, names[i]);
    		mi.setIcon(icons[i]);
    	}
    	
    	return result;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog d = null;
		if(id == 0){
			// Dialog 0 is a progress dialog with the loading text; other ids go to the default
			// implementation.
			d = new ProgressDialog(this);
			((ProgressDialog)d).setMessage(getResources().getString(R.string.loading));	
		}else
			d = super.onCreateDialog(id);
		
		return d;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Class[] classes = new Class[] { SearchView.class, FavouritesView.class, SettingsView.class, HelpView.class, DeveloperActivity.class };
    	
    	Intent intent = new Intent();
    	// The classes array follows the same order as the icons and menu_names.
    	intent.setClass(this, classes[item.getItemId()]);
    	startActivity(intent);
    	
    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * When the screen turns off, all three alarms are cancelled; when it turns on, they are
     * rescheduled with now true so each runs at once.
     */
    private BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if(action.equals(Intent.ACTION_SCREEN_OFF) && Main.isRunning()){
            	Log.d("KOMM", "Sleep mode off");
            	Main.cancelShedule(Main.this,ClientState.getPending());
            	Main.cancelShedule(Main.this,ClientState.getAdvPending());
                Main.cancelShedule(Main.this,ClientState.getStatPending());
            }else if(action.equals(Intent.ACTION_SCREEN_ON) && Main.isRunning()){
            	Log.d("KOMM", "Sleep mode on");
            	if (ClientState.isAutoUpdate()) {
                	Main.startSheduleUpdateHash(Main.this,true);
                }
                Main.startSheduleAvdUpdate(Main.this,true);
                
                Main.startSheduleStatisticUpdate(Main.this,true);
            }
        }
    };
    
    private void registerSleepMode(){
    	if(sleepReceiver != null){
    		IntentFilter filters = new IntentFilter();
    		filters.addAction(Intent.ACTION_SCREEN_ON);
            filters.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(sleepReceiver, filters);
    	}
    }
    
    private void unregisterSleepMode(){
    	if(sleepReceiver != null)
    		unregisterReceiver(sleepReceiver);
    }
}
