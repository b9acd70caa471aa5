package com.dorsatix.velneria.uielements;

import android.app.ListActivity;
import android.view.View;

import com.dorsatix.velneria.R;

/**
 * A list screen (its layout holds android:id/list) with the app's title bar: title, refresh
 * button and busy indicator. Works on its own and as a tab of Main.
 */
public class TitledListActivity extends ListActivity {
	private final TitleBar bar = new TitleBar(this);

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(bar.wrap(layoutResID));
	}

	/** The same as setContentView, for the screens that open on their own rather than in a tab. */
	public void setContentViewMy(int layoutResID) {
		setContentView(layoutResID);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		bar.setTitle(title);
	}

	public void setRefreshButton(View.OnClickListener listener) {
		bar.setButton(R.id.title_refresh, listener);
	}

	public void showProgress() {
		bar.showProgress(true);
	}

	public void hideProgress() {
		bar.showProgress(false);
	}
}
