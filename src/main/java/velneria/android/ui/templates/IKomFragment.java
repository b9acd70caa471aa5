/*
 * Contract for pages that may consume back presses, take start-page data as arguments and expose a
 * context object.
 */
package velneria.android.ui.templates;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.PageManager;

public interface IKomFragment {
	boolean onBackPressed();
	void onForceBackPressed();
	void setKomArguments(@Nonnull PageManager.StartPageData startPageData);
	@Nonnull Object getKomContext();
}
