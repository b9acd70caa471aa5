/*
 * Keeps the activity's options menu in step with the navigation drawer. The constructor passes its
 * arguments on to the support ActionBarDrawerToggle. After the base class handles each open or
 * close, the toggle calls invalidateOptionsMenu on the activity it was built with.
 */
package velneria.android.ui.viewcontrollers.drawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that notifies the activity when the drawer opens or closes, so that it rebuilds
 * its options menu.
 */
public class NotifierActionBarDrawerToggle extends ActionBarDrawerToggle {
    /**
     * Read only by the two drawer callbacks below, to reach invalidateOptionsMenu.
     */
    private final Activity mActivity;

    public NotifierActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                         int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        mActivity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        mActivity.invalidateOptionsMenu();
    }
}
