/*
 * Receives scroll offsets that a parent scroll container forwards to its child.
 */
package velneria.android.ui.utils.view;

public interface NotifyableView
{
	void onScrollNotify(int l, int t, int oldl, int oldt);
}
