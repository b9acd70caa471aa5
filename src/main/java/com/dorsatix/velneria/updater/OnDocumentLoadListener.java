/*
 * Callback that updaters call when a loading pass ends or stops.
 */
package com.dorsatix.velneria.updater;

public interface OnDocumentLoadListener {
	void finishLoad();
}
