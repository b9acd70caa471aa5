/*
 * Dagger module that SettingsActivity adds onto the application graph; it lists the settings
 * fragment and wait dialog as injection targets, and complete = false lets bindings come from the
 * parent graph.
 */
package velneria.android.ui.viewcontrollers.settings;

import javax.annotation.Nonnull;

@dagger.Module(library = true,
               complete = false,
               injects = { RestorePurchasesWaitDialog.class,
                           SettingsActivity.SettingsFragment.class})
public class SettingsActivityModule {

  @Nonnull
  private final SettingsActivity mSettingsActivity;

  public SettingsActivityModule(@Nonnull final SettingsActivity settingsActivity) {
    mSettingsActivity = settingsActivity;
  }
}
