package com.dorsatix.velneria.updater;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Messenger;

/**
 * Updater для новостей. Берет cursor из ArticleProvider-ра и находит все
 * статьи у которых отсутствует fulltext.
 * 
 *
 */
public class ArticleUpdater extends BaseUpdater {

	/**
	 * Builds an updater over the news article list; the parent activity runs the query and the two
	 * messengers carry requests and replies.
	 */
	public ArticleUpdater(Activity parent, Messenger messenger,
			Messenger messengerInstance) {
		super(parent, messenger, messengerInstance);
	}

	@Override
	Cursor createCursor() {
		// Every news article is scanned; rows that already have fulltext are skipped later, in
		// postUpdate.
		return mParent.managedQuery(Uri.parse("content://com.ipspirates.velneria.articles/news"), 
				null, null, null, null) ;
	}

	@Override
	boolean hasNext() {
		// There is no further group, so finishLoad fires as soon as this cursor runs out.
		return false;
	}

}
