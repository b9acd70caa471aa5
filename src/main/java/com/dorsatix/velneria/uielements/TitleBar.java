package com.dorsatix.velneria.uielements;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsatix.velneria.R;

/**
 * The title bar of the titled screens: title text, busy indicator and the refresh, aux and share
 * buttons, each hidden until the screen sets its listener. The screen's own layout goes below it.
 */
class TitleBar {
	private final Activity activity;
	private TextView title;

	TitleBar(Activity activity) {
		this.activity = activity;
	}

	/** The layout wrapped under the title bar, which shows the activity's title. */
	View wrap(int layoutResID) {
		View root = activity.getLayoutInflater().inflate(R.layout.titled, null);
		activity.getLayoutInflater().inflate(layoutResID, (ViewGroup) root.findViewById(R.id.titled_content));
		title = (TextView) root.findViewById(R.id.title_text);
		title.setText(activity.getTitle());
		return root;
	}

	void setTitle(CharSequence text) {
		if (title != null)
			title.setText(text);
	}

	void setButton(int id, View.OnClickListener listener) {
		View button = activity.findViewById(id);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	void showProgress(boolean show) {
		activity.findViewById(R.id.title_progress).setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
