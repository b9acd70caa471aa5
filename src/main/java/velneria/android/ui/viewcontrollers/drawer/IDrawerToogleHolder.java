package velneria.android.ui.viewcontrollers.drawer;

import android.support.v4.app.ActionBarDrawerToggle;

import javax.annotation.Nonnull;

/**
 * Интерфейс контейнера, который содержит в себе ActionBar Home Handler (Drawer Toogle)
 */
public interface IDrawerToogleHolder {
	/**
	 * Must return a non-null toggle for the home button.
	 */
	@Nonnull
	ActionBarDrawerToggle getDrawerToggle();
}
