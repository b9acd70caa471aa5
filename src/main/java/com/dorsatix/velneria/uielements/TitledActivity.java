package com.dorsatix.velneria.uielements;

import android.app.Activity;
import android.view.View;

import com.dorsatix.velneria.R;

/**
 * A screen with the app's title bar above its layout: title, aux (favourites) and share buttons
 * and a busy indicator.
 */
public class TitledActivity extends Activity {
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

	public void setAuxButton(View.OnClickListener listener) {
		bar.setButton(R.id.title_aux, listener);
	}

	public void setShareButton(View.OnClickListener listener) {
		bar.setButton(R.id.title_share, listener);
	}

	public void showProgress() {
		bar.showProgress(true);
	}

	public void hideProgress() {
		bar.showProgress(false);
	}
}
