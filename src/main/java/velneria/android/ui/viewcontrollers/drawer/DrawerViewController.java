/*
 * Builds the side navigation menu inside a DrawerLayout and refreshes it whenever a new list of
 * rubricator items arrives through handle. The constructor inflates the menu content into the
 * left_drawer container and installs an ActionBarDrawerToggle subclass as the drawer listener. The
 * host activity must forward onPostCreate, onConfigurationChanged and onOptionsItemSelected to
 * that toggle. The first handle call creates the adapter and its click listener, which closes the
 * drawer, opens the tapped item through the connector and logs a Flurry event; selectPage later
 * moves the highlight to a given page.
 */
package velneria.android.ui.viewcontrollers.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.viewcontrollers.drawer.adapters.MenuDrawerAdapter;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

/**
 * Receives the rubricator list as a listener; each delivery replaces the whole menu content.
 */
public final class DrawerViewController implements INistener<List<RubricatorItem>> {

	/**
	 * Интерфейс коннектора, через который боковое меню открывает выбранную страницу
	 * 
	 */
	public interface IDrawerConnector {
		void openPageByRubricatorItem(@Nonnull RubricatorItem data);
	}
	
	@Nonnull
	private final IDrawerConnector mDrawerConnector;
	@Nullable
	private MenuDrawerAdapter mMenuDrawerAdapter;
	@Nonnull
	private DrawerLayout mDrawerComponentLayout;
	@Nonnull
	private Activity mActivity;
	@Nonnull
	private ListView mMenuListView;
	private NotifierActionBarDrawerToggle mDrawerToggle;

	
	
	/**
	 * Контроллер бокового меню приложения.
	 * 
	 * @param drawerComponentLayout
	 *            объект главного компонента реалищующий функциональность
	 *            бокового меню в приложении
	 */
	public DrawerViewController(@Nonnull Activity activity, @Nonnull DrawerLayout drawerComponentLayout,
			@Nonnull IDrawerConnector drawerConnector) {
		mActivity = activity;
		mDrawerConnector = drawerConnector;
		mDrawerComponentLayout =  drawerComponentLayout;

		initializeDrawer(drawerComponentLayout);
	}
	
	/**
	 * Возвращает Drawer Toogle
	 */
	public ActionBarDrawerToggle getDrawerToggle() {
		return mDrawerToggle;
	}
	
	private void initializeDrawer(@Nonnull DrawerLayout drawerComponentLayout){
		
		final ViewGroup drawerLayout = (ViewGroup) drawerComponentLayout.findViewById(R.id.left_drawer);
		
		LayoutInflater inflater = (LayoutInflater) 
				mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and then attached to the left_drawer container by hand.
		View drawerContent = inflater.inflate(R.layout.kom_menu_drawer_layout, null);
		
		
		if(drawerContent != null){
			
			drawerLayout.addView(drawerContent);
			mMenuListView = (ListView) drawerContent.findViewById(R.id.menu_items_list_view);
		}
		
		
		// Registered below as the drawer listener, so drawer open and close events reach the
		// toggle.
		mDrawerToggle = new NotifierActionBarDrawerToggle(mActivity, mDrawerComponentLayout,
				R.drawable.ic_navigation_drawer, R.string.kom_drawer_open,
				R.string.kom_drawer_close);

		mDrawerComponentLayout.setDrawerListener(mDrawerToggle);
	}


	@Override
	public void handle(@Nonnull List<RubricatorItem> nodeList) {
		
		// Home-as-up is enabled only when menu data arrives, so the drawer indicator appears once
		// there is something to show.
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(true); 
		mActivity.getActionBar().setHomeButtonEnabled(true);

		// The adapter and its click listener are created once, on the first delivery; later calls
		// reuse them.
		if (mMenuDrawerAdapter == null) {
			mMenuDrawerAdapter = new MenuDrawerAdapter(mActivity);
			mMenuListView.setDivider(null);
			
			mMenuListView.setAdapter(mMenuDrawerAdapter);
			mMenuDrawerAdapter
					.setOnRubricatorItemClickListener(new IListener<RubricatorItem>() {

						@Override
						public void handle(@Nullable RubricatorItem data) {

							mDrawerComponentLayout.closeDrawers();
							if (data != null) {
								
								// ISSUES items are retyped to DOCUMENTS_OF_ISSUE before being
								// opened; the change is made on the item object itself, which the
								// adapter also holds, so it persists.
								if (data.getTemplateType() == ETemplateType.ISSUES)
									data.setTemplateType(ETemplateType.DOCUMENTS_OF_ISSUE);
								
								mDrawerConnector.openPageByRubricatorItem(data);
								 
								
								/**
								 * Post Flurry log
								 */
								Map<String, String> flurryArgument = new HashMap<String, String>();
								flurryArgument.put(mActivity.getString(R.string.flurry_argument_id), data.getId());
								FlurryAgent.logEvent(mActivity.getResources().getString(R.string.event_template_category),
										flurryArgument);
							}
						}
					});
		}

		
		// Clearing first means each delivery fully replaces the rows rather than appending to
		// them.
		mMenuDrawerAdapter.clear();
		
	
		
		// If no item arrives already marked selected, the first is marked: three unselected items
		// leave item 0 highlighted, while an empty list leaves nothing selected. The flag is set
		// on the caller's own item.
		boolean hasSelected = false;
		for (RubricatorItem rubricatorItem : nodeList) {
			if (rubricatorItem.isSelected()) {
				hasSelected = true;
				break;
			}
		}
		
		if (nodeList.size() >= 1 && !hasSelected)
			nodeList.get(0).setIsSelected(true);
		mMenuDrawerAdapter.addAll(nodeList);
		
	}
	
	/**
	 * Must be called from the activity's onPostCreate so the toggle indicator matches whether the
	 * drawer is open.
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		mDrawerToggle.syncState();
	}
	

    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }
	
	/**
	 * Does nothing before the first handle call, because the adapter does not exist until then.
	 */
	public void selectPage(@Nonnull PageManager.INodeLink link) {
		if (mMenuDrawerAdapter != null)
			mMenuDrawerAdapter.setSelection(link);
	}
}
