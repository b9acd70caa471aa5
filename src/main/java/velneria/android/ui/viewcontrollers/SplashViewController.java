/*
 * Drives the splash screen's status area from initialization states. Each setState call sets the
 * status text, then either hides the whole container or switches between a progress view and an
 * error icon. When loading has stopped while the splash is still shown, the container becomes
 * tappable to ask for a retry.
 */
package velneria.android.ui.viewcontrollers;

import android.view.View;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.init.AppDataManager;

public class SplashViewController {

	/**
	 * Callback the controller uses to ask for initialization to run again after loading has
	 * stopped.
	 */
	public interface ISplashConnector {
		void reinitializeBl();
	}
	
	@Nonnull
	private ISplashConnector mSplashConnector;

	@Nonnull
	private View mSplashScreenContainer;

	@Nullable
	private TextView mStatusTextView;
	@Nullable
	private View mStatusProgressView;
	@Nullable
	private View mStatusErrorIcon;

	@Nonnull
	private final static String LOG_TAG = "velneria.android.ui";
	
	public SplashViewController(@Nonnull View splashView,
			@Nonnull ISplashConnector splashConnector) {
		mSplashScreenContainer = splashView;
		mSplashConnector = splashConnector;
		// The three status views are looked up once; any of them may be absent from the layout, so
		// every later use checks for null.
		mStatusTextView = (TextView) mSplashScreenContainer
				.findViewById(R.id.splash_status_text);
		mStatusProgressView = mSplashScreenContainer
				.findViewById(R.id.splash_status_progress);
		mStatusErrorIcon = mSplashScreenContainer
				.findViewById(R.id.splash_status_errorIcon);
	}

	public void setState(@Nonnull AppDataManager.InitializingState state) {
		// An explicit description takes precedence; messageId is used only when description is
		// null.
		if (mStatusTextView != null && state.description == null) {
			mStatusTextView.setText(state.messageId);
		} else if (mStatusTextView != null) {
			mStatusTextView.setText(state.description);	
		}
		
		if (!state.showSplashscreen)
			hideSplashScreen();
		else {
			// Not loading while the splash is still shown puts the error icon in place of the
			// progress view and makes the container tappable for a retry.
			if (!state.isLoading) {
				setReinitializingOnClickBehaivour();
				
				if (mStatusErrorIcon != null)
					mStatusErrorIcon.setVisibility(View.VISIBLE);

				if (mStatusProgressView != null)
					mStatusProgressView.setVisibility(View.GONE);
			} else {
				removeReinitializingOnClickBehaivour();
				
				if (mStatusErrorIcon != null)
					mStatusErrorIcon.setVisibility(View.GONE);

				if (mStatusProgressView != null)
					mStatusProgressView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideSplashScreen() {
		mSplashScreenContainer.setVisibility(View.GONE);
	}
	
	private void setReinitializingOnClickBehaivour(){
		mSplashScreenContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener removes itself before calling back, so further taps do nothing
				// until setState arms it again.
				removeReinitializingOnClickBehaivour();
				
				mSplashConnector.reinitializeBl(); 
			}
		});
	}
	
	private void removeReinitializingOnClickBehaivour(){
		mSplashScreenContainer.setOnClickListener(null);
	}
}
