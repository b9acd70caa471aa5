/*
 * Builds an IssuesReceiver whose request type comes from the source parameter's update info, so
 * callers pass only connectivity, handler and source.
 */
package velneria.android.ui.templates.issues;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;

public class IssuesReceiverWrapper extends IssuesReceiver {
	public IssuesReceiverWrapper(@Nonnull IPageConnectivity pageConnectivity,
								 @Nonnull IIssuesReceiverHandler successHandler,
								 @Nonnull SourceParam sourceParam) {
		// FragmentConnectivityManager maps sourceParam.updateInfo to the request type.
		super(pageConnectivity, successHandler, sourceParam, FragmentConnectivityManager.getRequestType(sourceParam.updateInfo));
	}
}
