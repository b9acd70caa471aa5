/*
 * Base fragment for the app's pages: callers pass a StartPageData through setKomArguments, and
 * onAttach reads it back from the argument bundle and asks the host SplashScreenActivity to inject
 * the page manager, settings holder and page connectivity. Subclasses then use the stored start
 * data and injected objects to look up publishing settings and incremental page ids, and to set up
 * the action bar. Until onAttach runs, the injected fields are null and the start data is the
 * empty default. The other lifecycle overrides call super and log the page id.
 */
package velneria.android.ui.templates;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager.StartPageData;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * This is base class of all Fragments used in application.
 * 
 */
public class KomFragment extends Fragment implements IKomFragment {

	private static final String LOG_TAG = "velneria.android.ui";
	private static final String TAG = "KomFragment";

	@Nonnull
	private static final String BF_UNIQUE_PAGEID  = "KomFragment.uniquePageId";
	
	@Nonnull
	private static final String BF_PAGE_ID        = "KomFragment.pageId";
	@Nonnull
	private static final String BF_TEMPLATE_TYPE  = "KomFragment.templateType";
	@Nonnull
	private static final String BF_TITLE          = "KomFragment.titleTextView";
	@Nonnull
	private static final String BF_PUBLISHING_ID  = "KomFragment.publishingId";
	
	@Nonnull
	public static final String UNKNOWN_PAGE_ID = "UKNOWN";

	/**
	 * Provides connectivity to page manager
	 * 
	 */
	@Inject
	IPageManager mPageManager;

	/**
	 * Provides access to settings.
	 * 
	 */
	public interface ISettingsHolder {
		@Nonnull Settings getSettings();
	}
	@Inject
	ISettingsHolder mSettingsHolder;

	
	/**
	 * Data the page was started with.
	 */
	@Nonnull
	private StartPageData mStartPageData = StartPageData.EMPTY_START_PAGE_DATA;

	
	
	/**
	 * Provide access to the data about the starting fragment.
	 * @return data of the starting fragment.
	 */
	@Nonnull
	protected StartPageData getStartPageData() {
		return mStartPageData;
	}
	
	/**
	 * Returns incremental ID of the current page.
	 */
	protected int getCurrentPageId() {
		// Uses the page manager's current page when the manager has been injected; before
		// injection it falls back to this page's own unique id.
		return mPageManager != null
			? mPageManager.getCurrentPageIncrementalId()
			: mStartPageData.uniquePageId;
	}
	
	/**
	 * Returns incremental ID of this page.
	 */
	protected int getIncrementalId() {
		// Asks the page manager to map this page's unique id to its incremental id; without a
		// manager, the unique id itself is returned.
		return mPageManager != null
			? mPageManager.getPageIncrementalId(mStartPageData.uniquePageId)
			: mStartPageData.uniquePageId;
	}

	/**
	 * @return Publishing associated with the page.
	 */
	@Nullable
	protected Settings.KomPublishing getKomPublishing() {
		// Needs mSettingsHolder, so it throws a NullPointerException if called before onAttach has
		// injected it; the lookup uses the publishing id from the start data.
		return mSettingsHolder.getSettings().getPublishingById(getPublishingId());
	}
	
	/**
	 * @return Publishing which Id is specified by publishingId.
	 */
	@Nullable
	protected Settings.KomPublishing getKomPublishing(int publishingId) {
		return mSettingsHolder.getSettings().getPublishingById(publishingId);
	}

	
	protected int getPublishingId() {
		return getStartPageData().publishingId;
	}

	/**
	 * Whether banner at the bottom of Fragment should be shown.
	 */
	protected boolean isShowBottomBanner() {
		return mSettingsHolder.getSettings().isAdBottomEnabled();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		Log.d(TAG, "1 KomFragment.onAttach()");
		
		// Arguments must be set through setKomArguments before the fragment attaches; otherwise
		// getArguments yields null and reading from it throws.
		mStartPageData = extractStartPageDataFromKomArguments();
		mPageId = mStartPageData.pageId;
		
		Log.d(TAG, "1 KomFragment.onAttach.before.inject");
		((SplashScreenActivity)activity).inject(this);
		Log.d(TAG, "1 KomFragment.onAttach.injected");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "KomFragment.onCreate() " + mPageId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "KomFragment.onCreateView()");

		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		return result;
	}
	
	/**
	 * Called when "Up" button in App.
	 * Override for custom action.
	 * @return true if event was handled.
	 */
	public boolean onUpPressed() { return false; }

	
	protected void setDefaultActionBar() {
		// Order matters: the color step turns the title display off, and the home-icon step turns
		// it back on and sets the title from the start data.
		setDefaultActionBarColor();
		setDefaultActionBarHomeIcon();
	}
	
	protected void setDefaultActionBarColor() {
		Activity activity = getActivity();
		if (activity != null) {
			ActionBar ab = activity.getActionBar();
			if (ab != null) {
				ab.setBackgroundDrawable(
						new ColorDrawable(
							activity.getResources().getColor(
									R.color.kom_application_actionbar_default_background_color)));
				ab.setDisplayShowTitleEnabled(true);
				ab.setDisplayShowTitleEnabled(false);
			}
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		Log.d(LOG_TAG, "KomFragment.onSaveInstanceState() " + mPageId);
	}
	
	protected void setActionBarTitle(int resourceId) {
		Activity activity = getActivity();
		if (activity != null) {
			ActionBar ab = activity.getActionBar();
			if (ab != null) {
				ab.setTitle(resourceId);
			}
		}
	}
	
	protected void setDefaultActionBarHomeIcon() {
		Activity activity = getActivity();
		if (activity != null) {
			ActionBar ab = activity.getActionBar();
			if (ab != null) {
				ab.setDisplayShowHomeEnabled(true);
				ab.setDisplayShowCustomEnabled(false);
				// Resets the custom view and navigation mode so that only the logo and the
				// start-data title are shown.
				ab.setCustomView(null);
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				ab.setIcon(getResources().getDrawable(R.drawable.ab_logo));
				ab.setDisplayShowTitleEnabled(true);
				ab.setTitle(getStartPageData().title);
				
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "KomFragment.onActivityCreated() " + mPageId);
	}
	

	@Override
	public void onStart() {
		super.onStart();
		Log.d(LOG_TAG, "KomFragment.onStart() " + mPageId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "KomFragment.onResume() " + mPageId);
		Log.d(LOG_TAG, "incrementalId: " + getIncrementalId());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "KomFragment.onPause() " + mPageId);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "KomFragment.onStop() " + mPageId);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(LOG_TAG, "KomFragment.onDestroyView() " + mPageId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "KomFragment.onDestroy() " + mPageId);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(LOG_TAG, "KomFragment.onDetach() " + mPageId);
    }

	public IPageManager getPageManager() {
		if (mPageManager == null) {
			// Only logs when the manager is missing; callers still receive null and must handle
			// it.
			Log.d(LOG_TAG, "Panic - mPageManager is null");
		}
		return mPageManager;
	}
	
	public ISettingsHolder getSettingsHolder() {
		return mSettingsHolder;
	}

	/**
	 * Provide access to the page connectivity.
	 * @return Injected page connectivity.
	 */
	public IPageConnectivity getPageConnectivity() {
		return mPageConnectivity;
	}

	@Inject
	IPageConnectivity mPageConnectivity;
	
	
	/**
	 * Optional interface which holds a reference to a PullToRefreshAttacher instance.
	 */
	public interface IPullToRefreshAttacherHolder {
		@Nonnull PullToRefreshAttacher getPullToRefreshAttacher();
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns false, meaning the press was not handled; subclasses override this to consume
		// it.
		return false;
	}

	@Override
	public void onForceBackPressed() {
		// Does nothing once the fragment is detached, when getActivity returns null.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
	
	
	/**
	 * Sets in Bundle (arguments) data needed to display the fragment.
	 * @param startPageData
	 */
	@Override
	public final void setKomArguments(@Nonnull final StartPageData startPageData) {
		// A fresh Bundle replaces any earlier arguments; the template is stored by its tag string
		// and restored through ETemplateType.detectTemplate.
		final Bundle args = new Bundle();
		args.putInt(BF_UNIQUE_PAGEID, startPageData.uniquePageId);
		
		args.putString(BF_PAGE_ID, startPageData.pageId);
		args.putString(BF_TEMPLATE_TYPE, startPageData.templateType.tag);
		args.putString(BF_TITLE, startPageData.title);
		args.putInt(BF_PUBLISHING_ID, startPageData.publishingId);
	    
		setArguments(args); // fragment args
	}

	
	/**
	 * Returns the context object of the fragment.
	 */
	@Override
	@Nonnull
	public Object getKomContext() {
		// Returns the same fixed string for every instance unless a subclass overrides it.
		return "Empty Context";
	}
	
	
	/**
	 * Restores StartPageData from arguments.
	 */
	@Nonnull
	protected final StartPageData extractStartPageDataFromKomArguments() {
		
		final Bundle args = getArguments();    // from fragment args
	    
	    // Missing integer keys read as 0, the Bundle default.
	    final int id               = args.getInt(BF_UNIQUE_PAGEID);
	    final String pageId        = args.getString(BF_PAGE_ID);
	    final String templateType  = args.getString(BF_TEMPLATE_TYPE);
	    final String title         = args.getString(BF_TITLE);
	    final int publishingType   = args.getInt(BF_PUBLISHING_ID);
		
		// An unrecognised tag gives NONE, not null, so only an absent tag leads to the empty
		// fallback below.
		final ETemplateType eTemplateType = null == templateType ? null : ETemplateType.detectTemplate(templateType);

		// Without a page id or a template tag, the shared empty data is returned, and a missing
		// title becomes an empty string. Example: pageId "p1", tag "documents" and no title yield
		// StartPageData(id, "p1", DOCUMENTS, "", publishingId).
		return null != pageId && null != eTemplateType
            ? new StartPageData(id, pageId, eTemplateType, null == title ? "" : title, publishingType)
            : StartPageData.EMPTY_START_PAGE_DATA;
	}
	

	/**
	 * Page id taken from the start page data.
	 */
	@Nonnull
	private String mPageId = UNKNOWN_PAGE_ID;
	

}
