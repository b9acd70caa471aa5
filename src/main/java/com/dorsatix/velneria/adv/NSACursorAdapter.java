package com.dorsatix.velneria.adv;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.dorsatix.velneria.parser.GetAdvUrls;

/**
 * A cursor adapter with one ad row: once the list banner (an NSABannerView) has content, it takes
 * the position kept in the AdvInListPlace preference (0-based, from GetAdvUrls) with the item id
 * -1, and the cursor's rows from there on move one down. Without that preference there is no ad
 * row.
 */
public abstract class NSACursorAdapter extends CursorAdapter {
	private final Context context;
	private final int idParent;
	/** The banner with content, or null while there is none. */
	private NSABannerView banner;

	public NSACursorAdapter(Context context, Cursor c, boolean autoRequery) {
		this(context, c, autoRequery, 0);
	}

	/**
	 * idParent is the topic, issue or theme whose stat page the banner is chosen for.
	 */
	public NSACursorAdapter(Context context, Cursor c, boolean autoRequery, int idParent) {
		super(context, c, autoRequery);
		this.context = context;
		this.idParent = idParent;
		refreshBanner(false);
	}

	private int preferredPlace() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(GetAdvUrls.PARAM_ADV_LIST_PLACE, -1);
	}

	/** The ad row's position, or -1 while there is no ad row. */
	private int place() {
		int place = preferredPlace();
		return banner != null && place >= 0 && place <= super.getCount() ? place : -1;
	}

	private int cursorPosition(int position) {
		int place = place();
		return place >= 0 && position > place ? position - 1 : position;
	}

	/**
	 * Loads a new banner, which replaces the shown one once it has content. With keepShown false
	 * the ad row leaves the list until then.
	 */
	public void refreshBanner(boolean keepShown) {
		if (preferredPlace() < 0)
			return;
		final NSABannerView next = new NSABannerView(context, idParent);
		next.setCallback(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				banner = next;
				notifyDataSetChanged();
			}
		});
		if (!keepShown && banner != null) {
			banner = null;
			notifyDataSetChanged();
		}
	}

	/** Shows the banner's picture for the current orientation. */
	public void changeBanner() {
		if (banner != null)
			banner.changeBanner();
	}

	@Override
	public int getCount() {
		return super.getCount() + (place() >= 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position == place() ? banner : super.getItem(cursorPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position == place() ? -1 : super.getItemId(cursorPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		return position == place() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return position == place() ? banner : super.getView(cursorPosition(position), convertView, parent);
	}
}
