/*
 * Shows one article from a list of article ids passed in the launching intent, lets the user swipe
 * to neighbouring entries in that list, and offers favourites and sharing. onCreate reads the id
 * list, finds the requested id's position and loads that article. loadData reads the row through
 * the articles content provider and fills the NewsItemView in the switcher's current view. If the
 * row has no full text, the activity binds to BackgroundService and sends a download request, and
 * a success reply runs loadData again. Swipes go through SwitchViewImpl: preSwitch checks the list
 * bounds and the swipe preference, and postSwitch moves currentIndex and reloads.
 */
package com.dorsatix.velneria;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ViewSwitcher;

import com.dorsatix.velneria.adv.NSABannerView;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.PhotosTable;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.facebook.SimpleFacebook;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.EventGestureListenerHelper;
import com.dorsatix.velneria.helper.NewsItemView;
import com.dorsatix.velneria.helper.NewsItemView.ThemeLinks;
import com.dorsatix.velneria.helper.SwitchViewImpl;
import com.dorsatix.velneria.helper.SwitcherLayout;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.providers.ArticlesProvider;
import com.dorsatix.velneria.providers.ThemesProvider;
import com.dorsatix.velneria.sharing.evernote.edam.SimpleEvernote;
import com.dorsatix.velneria.sharing.lj.LiveJournalActivity;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity.SharingData;
import com.dorsatix.velneria.uielements.TitledActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ViewSwitcher.ViewFactory so the switcher inflates each of its child views through
 * makeView, and each child is wired to the shared gesture detector and swipe handler.
 */
public class ArticleView extends TitledActivity implements ViewSwitcher.ViewFactory {

	private NewsItemView mNewsItem;
	private GestureDetector mGestureDetector;
	private ViewSwitcher mViewSwitcher;
	private LayoutInflater mInflater;
	private SwitchViewImpl mSwitchViews;
	private Messenger mMessenger;
	/**
	 * True only while bindService has reported success, so onDestroy unbinds only a connection
	 * that was actually made.
	 */
	private boolean mBound = false;

	private SQLiteDatabase mDatabase;
	private Cursor mCursor;
	private int mArticleId;
	/**
	 * Ordered article ids taken from the intent extra; currentIndex points into it, and its
	 * neighbouring entries are the swipe targets.
	 */
	private ArrayList<Integer> listArticles;
	Context context;

	String header = "";
	String body = "";
	String style = "";
	String date, query;
	int is_issue = 0;
	int gal_id;
	boolean isImageDownloaded;
	boolean isFavourite = false;

	/**
	 * Position of mArticleId in listArticles; postLoadData always sets both together so they stay
	 * in step.
	 */
	private int currentIndex;

	/**
	 * Builds a query for the current article joined with the first photo of its gallery (photo
	 * order 0) and that photo's image row. The left joins keep articles that have no gallery, with
	 * null photo and image columns, while rows without full text are excluded.
	 */
	public String getSelectSQLRequest() {
		StringBuilder result = new StringBuilder("SELECT ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowId).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowTitle).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowSubtitle).append(", ");
		result.append(ArticlesTable.rowDescription).append(", ");
		result.append(ArticlesTable.rowThemesLink).append(", ");
		result.append(ArticlesTable.rowFullText).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowGalleryId).append(", ");
		result.append(ArticlesTable.rowIsIssueItem).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowIsFavouritesItem).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowDate).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowPublishingId).append(", ");
		result.append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowStatPage).append(", ");
		result.append(PhotosTable.rowCount).append(", ");
		result.append(PhotosTable.rowOwner).append(", ");
		result.append(PhotosTable.rowPicBig).append(", ");
		result.append(ImagesTable.rowUrl).append(", ");
		result.append(ArticlesTable.rowPicThumbnail);
		result.append(" FROM ").append(ArticlesTable.tableName);
		result.append(" LEFT JOIN ").append(PhotosTable.tableName);
		result.append(" ON ").append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowGalleryId);
		result.append(" = ").append(PhotosTable.tableName).append(".")
				.append(PhotosTable.rowGalleryId);
		result.append(" AND ").append(PhotosTable.tableName).append(".")
				.append(PhotosTable.rowPhotoOrder).append(" = 0");
		result.append(" LEFT JOIN ").append(ImagesTable.tableName);
		result.append(" ON ").append(PhotosTable.tableName).append(".")
				.append(PhotosTable.rowPicBig);
		result.append(" = ").append(ImagesTable.tableName).append(".")
				.append(ImagesTable.rowId);
		result.append(" WHERE ").append(ArticlesTable.tableName).append(".")
				.append(ArticlesTable.rowId);
		result.append(" = ").append(mArticleId);
		result.append(" AND ").append(ArticlesTable.rowFullText)
				.append(" IS NOT NULL");
		return result.toString();
	}

	/**
	 * Empties the NewsItemView in the switcher's hidden view before a swipe, so the incoming view
	 * starts without the article it held earlier.
	 */
	private void clearData() {
		NewsItemView item = (NewsItemView) mViewSwitcher.getNextView()
				.findViewById(R.id.news_item_container);
		if (item != null)
			item.clear();
	}

	/**
	 * A row counts as loaded only when it exists and has full text. Otherwise the content is
	 * requested from BackgroundService, binding first if no messenger is held yet, and a success
	 * reply comes back here through showContent.
	 */
	private void loadData(View currentView) {
		boolean move = false;
		mNewsItem = (NewsItemView) currentView
				.findViewById(R.id.news_item_container);
		NSABannerView banner = (NSABannerView) currentView
				.findViewById(R.id.ad_view);
		mCursor = getContentResolver().query(
				Uri.parse("content://com.ipspirates.velneria.articles/" + "news"
						+ "/"+ String.valueOf(mArticleId)),
						null,null,null ,null);
		// Both checks are needed because a row can exist while its full text is still null, and
		// that case leads to the download branch below.
		if (mCursor.moveToFirst() && mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowFullText)) != null) {
			move = true;
			mNewsItem.setTitle(mCursor.getString(mCursor
					.getColumnIndex(ArticlesTable.rowTitle)));
			mNewsItem.setDescription(mCursor.getString(mCursor
					.getColumnIndex(ArticlesTable.rowDescription)));
			mNewsItem.setSubtitle(mCursor.getString(mCursor
					.getColumnIndex(ArticlesTable.rowSubtitle)));
			mNewsItem.setText(mCursor.getString(mCursor
					.getColumnIndex(ArticlesTable.rowFullText)));

			mNewsItem.setPicture(mCursor.getInt(mCursor.getColumnIndex(ArticlesTable.rowPicThumbnail)));
			mNewsItem.setPictureUrl(mCursor.getString(mCursor.getColumnIndex(ImagesTable.rowUrl)));

			mNewsItem.setArticleList(listArticles);
			mNewsItem.setArticleId(mArticleId);

			String themesLink = mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowThemesLink));
			if (!TextUtils.isEmpty(themesLink))
				mNewsItem.setThemeLinks(getThemeLinks(themesLink));


			// The large gallery picture is set only when the gallery id column is nonzero and an
			// image URL is present.
			if (mCursor.getInt(	mCursor.getColumnIndex(PhotosTable.rowGalleryId)) != 0
					&& mCursor.getString(mCursor.getColumnIndex(ImagesTable.rowUrl)) != null) {
				mNewsItem.setImage(
						mCursor.getInt(	mCursor.getColumnIndex(PhotosTable.rowPicBig)),
						mCursor.getString(mCursor.getColumnIndex(PhotosTable.rowOwner)),
						mCursor.getString(mCursor.getColumnIndex(PhotosTable.rowCount)),
						mCursor.getString(mCursor.getColumnIndex(PhotosTable.rowGalleryId)));
			}

			setTitle(DateTimeHelper.getString(mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowDate))));

			// КОСТЫЛЬ Для пунктов меню в которых не хранится дата
			// оригинальная дата или инкрементированная
			int publishId = mCursor.getInt(mCursor.getColumnIndex(ArticlesTable.rowPublishingId));
			// For these three publishing ids the full date format from the line above is kept;
			// every other article gets the short date format.
			if (publishId == 57 || publishId == 86 || publishId == 210) {
				setTitle(DateTimeHelper.getString(mCursor.getString(mCursor.getColumnIndex(ArticlesTable.rowDate))));
			} else {
				setTitle(DateTimeHelper
						.getStringSMALLDateFormat(mCursor
								.getString(mCursor
										.getColumnIndex(ArticlesTable.rowDate))));
			}
			// Called after every setter above, so the layout is generated from the complete set of
			// fields.
			mNewsItem.generateLayout();

			banner.refreshByNews(currentView);

		} else {
			// With no messenger yet, binding is asynchronous and onServiceConnected sends the
			// request; once a messenger exists, later misses send the request directly.
			if (mMessenger == null) {
				mBound = getApplicationContext().bindService(
						new Intent(this, BackgroundService.class), mConnection,
						BIND_AUTO_CREATE);
			} else {
				getArticleContent();
			}

		}
		// Only an article that was actually displayed is flagged as reviewed; on a download miss
		// the flag is set on the reload instead.
		if (move)
			setArticleAsReView();
		mCursor.close();
	}

	/**
	 * Turns a comma-separated id list into theme links. For example, "12, 7,x" parses "12" and "
	 * 7" after trimming and looks each up by theme_id, skips "x", and drops ids with no matching
	 * theme row. Each link keeps the untrimmed id string.
	 */
	private List<ThemeLinks> getThemeLinks(String themesLink) {
		List<ThemeLinks> themes = new ArrayList<ThemeLinks>(3);
		String[] themesId = themesLink.split(",");
		String query = "select " + ThemesTable.rowName + " from "
				+ ThemesTable.tableName;
		Cursor c;

		for (String id : themesId) {
			long themeId;
			try {
				themeId = Long.parseLong(id.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			// managedQuery leaves closing each cursor to the activity, which is why c is not
			// closed inside the loop.
			c = managedQuery(ThemesProvider.CONTENT_URI, null, query + " where theme_id = " + themeId, null, null);
			if (c != null && c.moveToFirst()) {
				ThemeLinks link = new ThemeLinks();
				link.id = id;
				link.name = c.getString(c.getColumnIndex(ThemesTable.rowName));
				themes.add(link);
			}
		}

		return themes;
	}

	/**
	 * Sets the review flag on the row for mArticleId through the provider's raw path.
	 */
	private void setArticleAsReView() {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ArticlesTable.rowIsReview, 1);
		getContentResolver().update(
				Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "raw"),
				contentValues,
				ArticlesTable.rowId + " = " + String.valueOf(mArticleId), null);
	}

	/**
	 * Hides the ad and switches the item between the portrait and landscape layouts. It relies on
	 * mNewsItem, which loadData sets at its start.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mNewsItem.hideAd();
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mNewsItem.setPortrait();
		} else {
			mNewsItem.setLandscape();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewMy(R.layout.view_article);
		setTitle("");
		context = this;

		// нажатие на изранные
		super.setAuxButton(new View.OnClickListener() {
			// Marks the current article as a favourite and confirms with a toast. mArticleId is
			// read at click time, so the button follows swipes.
			public void onClick(View view) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(ArticlesTable.rowIsFavouritesItem, 1);
				getContentResolver().update(
						Uri.withAppendedPath(ArticlesProvider.CONTENT_URI,
								"raw"), contentValues,
						ArticlesTable.rowId + " = "
								+ String.valueOf(mArticleId), null);

				ToastHelper.showToast(ArticleView.this, R.string.toast_news_add);
			}
		});

		super.setShareButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCreateshareDIalog();
			}
		});

		// init must run first because it loads listArticles, which the position lookup below
		// needs.
		init();

		// The article id travels as the host of the intent's data URI; for example, host 42 gives
		// id 42, whose position in listArticles is then loaded.
		int acticleId = Integer.valueOf(getIntent().getData().getHost());
		postLoadData(listArticles.indexOf(acticleId));

	}

	@Override
	public void onDestroy() {
		// Bind and unbind both use the application context, so the unbind matches the earlier
		// bind.
		if (mBound) {
			getApplicationContext().unbindService(mConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	/**
	 * Creates the gesture detector and the swipe handler before setFactory, because setFactory
	 * makes the switcher call makeView, which wires both into each child.
	 */
	private void init() {

		mInflater = getLayoutInflater();
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		EventGestureListenerHelper helperGesture = new EventGestureListenerHelper(
				mViewSwitcher);
		mGestureDetector = new GestureDetector(this, helperGesture);

		mSwitchViews = new SwitchViewImpl(mViewSwitcher) {
			@Override
			public boolean preSwitch(boolean next) {
				clearData();
				// A swipe goes ahead only when the target index is in range and swiping is
				// enabled; in that case the banner of the view being left is hidden.
				boolean isSet = ArticleView.this.preSwitch(next);
				if (isSet) {
					NSABannerView banner = (NSABannerView) mViewSwitcher.getCurrentView().findViewById(R.id.ad_view);
					banner.hideBanner();
					Log.d("KOMM", "cancel send statistic");
				}
				return isSet;
			}

			@Override
			public void postSwitch(boolean next) {
				ArticleView.this.showContent(next);
			}
		};
		mViewSwitcher.setFactory(this);

		listArticles = getIntent().getIntegerArrayListExtra("listArticles");

	}

	/**
	 * Moves to the given list position, publishes the article id in ClientState.indexStatPage and
	 * loads the article into the current switcher view.
	 */
	private void postLoadData(int artivle) {
		currentIndex = artivle;
		mArticleId = listArticles.get(currentIndex);
		ClientState.indexStatPage = mArticleId;
		showContent();

	}

	/**
	 * For example, with 5 articles and currentIndex 4, a next swipe gives 5 and is refused; at
	 * index 0, a previous swipe gives -1 and is refused. Inside the range, the "swaip" preference
	 * decides and defaults to true.
	 */
	private boolean preSwitch(boolean next) {
		int newIndex;
		if (next) {
			newIndex = currentIndex + 1;
			if (newIndex >= listArticles.size()) {
				return false;
			}
		} else {
			newIndex = currentIndex - 1;
			if (newIndex < 0) {
				return false;

			}
		}
		return PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("swaip", true);
	}

	/**
	 * Runs after the switcher has flipped, so the new article loads into what is now the current
	 * view; preSwitch has already checked the new index.
	 */
	private void showContent(boolean next) {
		int newIndex = (next) ? (currentIndex + 1) : (currentIndex - 1);
		postLoadData(newIndex);

	}

	private void showContent() {
		loadData(mViewSwitcher.getCurrentView());
	}

	// ===========================================================================================
	// Запрос в ФОН

	private IncomingHandler mIncomingHandler = new IncomingHandler();
	/**
	 * Reply address attached to every request, so the service's answers reach IncomingHandler on
	 * this activity.
	 */
	final Messenger mMessengerInstance = new Messenger(mIncomingHandler);

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keeps the service messenger so later misses skip binding, then sends the request
			// that caused the bind.
			mMessenger = new Messenger(service);
			getArticleContent();
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Asks the service at high priority for the article by id; for example, id 42 gives the
	 * request name GetDocsByDocIDList/42. The progress indicator stays until a reply with what 0
	 * or an error code arrives, or until the send fails.
	 */
	private void getArticleContent() {
		showProgress();
		Bundle bundle = new Bundle();
		bundle.putString("request_name", "GetDocsByDocIDList"
				+ "/"
				+ String.valueOf(mArticleId));
		Message newMessage = Message.obtain(null, BackgroundService.HIGH_PRIORITY, 0, 0);
		newMessage.setData(bundle);
		newMessage.replyTo = mMessengerInstance;
		try {
			mMessenger.send(newMessage);
		} catch (RemoteException e) {
			hideProgress();
			Log.e(getClass().getName(), "Article request failed", e);
			ToastHelper.showToast(this, R.string.error_unknown);
		}

	}

	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// A what of -1 is only a progress notice, 0 is success, and any other value is an
			// error code passed to the toast helper.
			switch (message.what) {
			case -1:
				Log.d("KOMM", "IN PROGRESS");
				break;
			case 0:
				hideProgress();
				Log.d("KOMM", "OK");
				String requestName = message.getData().getString("request_name");
				// Only replies to an article request reload the view from the provider; other
				// successful requests are just logged.
				if (requestName.startsWith("GetDocsByDocIDList")) {
					showContent();
				} else
					Log.d("KOMM", "DOWNLOADED");
				break;
			default:
				hideProgress();
				ToastHelper.showRequestError(ArticleView.this, message.what);
				break;
			}
		}

	}
	// ===========================================================================================

	@Override
	public View makeView() {
		// Inflates one switcher page and attaches the gesture detector and swipe handler, which
		// init creates before setFactory triggers this call.
		final View newsView = mInflater.inflate(R.layout.view_switcher_article, null);
		SwitcherLayout ff = (SwitcherLayout) newsView.findViewById(R.id.news_slider);
		ff.setGestureDetevtor(mGestureDetector);
		ff.setFillingListener(mSwitchViews);
		return newsView;

	}

	// Share

	private void onCreateshareDIalog() {
		// The item order must match the cases in postClick: 0 email, 1 Facebook, 2 Twitter, 3
		// LiveJournal (labelled share_gg) and 4 Evernote.
		String[] array = new String[] { getString(R.string.share_email),
				getString(R.string.share_facebook),
				getString(R.string.share_twitter),
				getString(R.string.share_gg),
				getString(R.string.share_evernote) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, array);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_title);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					final int which) {
				dialog.dismiss();
				ArticleView.this.postClick(which);
			}
		});
		builder.setNegativeButton(R.string.share_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void postClick(final int position) {
		SharingData shareData = createSharingData();
		switch (position) {
		case 0:// по почте
			shareToEmail(shareData);
			break;
		case 1: // фейсбук
			shareToFacebook(shareData);
			break;
		case 2:
			shareToTwitter(shareData);
			break;
		case 3:
			shareLj(shareData);
			break;
		case 4:
			shareToEvernote(shareData);
			break;
		default:
			break;
		}

	}

	/**
	 * Strips HTML from the title and subtitle, leaving them null when absent, and copies the
	 * description unchanged. A cached file named by the picture id under Velneria_cache on
	 * external storage is attached as a file URI only if it exists.
	 */
	private SharingData createSharingData() {
		SharingData s = new SharingData();
		s.title = mNewsItem.getTitle() != null ? Html.fromHtml(mNewsItem.getTitle()).toString() : null;
		s.subTitle = mNewsItem.getSubtitle() != null ? Html.fromHtml(mNewsItem.getSubtitle()).toString(): null;
		s.link = mNewsItem.getPictureUrl();
		s.description = mNewsItem.getDescription();
		s.articleId = mArticleId;

		File f = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + String.valueOf(mNewsItem.getPictureId()));
		if (f.exists()) {
			s.filePicture = Uri.fromFile(f).toString();
		}

		return s;

	}

	/**
	 * Copies oldLocation to newLocation in 8 KB chunks, overwriting the target; a missing source
	 * does nothing. If the output cannot be opened, the reader is closed before rethrowing. A copy
	 * error is rethrown with both paths, and the finally block closes the writer and then the
	 * reader, logging any close error.
	 */
	public void copyFile(File oldLocation, File newLocation)
			throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(
					new FileInputStream(oldLocation));
			BufferedOutputStream writer;
			try {
				writer = new BufferedOutputStream(
						new FileOutputStream(newLocation, false));
			} catch (IOException ex) {
				reader.close();
				throw ex;
			}
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				throw new IOException("IOException when transferring "
						+ oldLocation.getPath() + " to "
						+ newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						try {
							writer.close();
						} finally {
							reader.close();
						}
					} catch (IOException ex) {
						Log.e(getClass().getName(),
								"Error closing files when transferring "
										+ oldLocation.getPath() + " to "
										+ newLocation.getPath());
					}
				}
			}
		}
	}

	/**
	 * Uses the cached file for the image id, not the picture id that createSharingData uses. The
	 * file is copied once to a .png sibling, and only when that sibling does not exist yet, so the
	 * attachment has an image extension.
	 */
	private void shareToEmail(final SharingData mData) {

		File f = new File(Environment.getExternalStorageDirectory(),
				"Velneria_cache/"
						+ String.valueOf(mNewsItem.getImageId()));
		Uri mUri = null;
		if (f.exists()) {
			File out = new File(f.getAbsolutePath() + ".png");
			if (!out.exists()) {
				try {
					copyFile(f, out);
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			mUri = Uri.fromFile(out);

		}

		if (mUri != null)
			Log.d("KOMM", mUri.toString());
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/png");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				Html.fromHtml(mNewsItem.getTitle()).toString());
		if (mUri != null)
			sendIntent.putExtra(Intent.EXTRA_STREAM, mUri);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getContentForEmail(mData));
		startActivity(sendIntent);
	}

	/**
	 * Appends the bold title, the subtitle and the description with no separator between the last
	 * two, then a read-more link from getLinkToKommers and a credit line. The result is parsed as
	 * HTML so the email text keeps its formatting.
	 */
	private Spanned getContentForEmail(final SharingData mData) {
		StringBuilder sb = new StringBuilder();

		if (mData.title != null) {
			sb.append("<b>").append(mData.title).append("</b><br>");
		}
		if (mData.subTitle != null) {
			sb.append(mData.subTitle);
		}
		if (mData.description != null) {
			sb.append(mData.description);
		}

		sb.append("Читать полностью: <a href=\"").append(mData.getLinkToKommers())
				.append("\">").append(mData.getLinkToKommers()).append("</a>\n");

		// поддержка
		sb.append(
				"<br>".concat("Опубликовано с помощью: <a href=\"https://market.android.com/details?id=com.dorsatix.velneria\">Коммерсантъ  Mobile</a>"));


		return Html.fromHtml(sb.toString());
	}

	/**
	 * Passes the item's picture URL, which is the same value createSharingData stored in link.
	 */
	private void shareToFacebook(SharingData mData) {
		SimpleFacebook fb = new SimpleFacebook(this);
		fb.postToWall(mNewsItem.getPictureUrl(), mData);
	}

	/**
	 * Twitter, Evernote and LiveJournal sharing each start their own activity with the SharingData
	 * under the "data" extra.
	 */
	private void shareToTwitter(SharingData data) {
		Intent i = new Intent(this, SendTwitActivity.class);
		i.putExtra("data", data);
		startActivity(i);
	}


	private void shareToEvernote(SharingData data) {
		Intent i = new Intent(this, SimpleEvernote.class);
		i.putExtra("data", data);
		startActivity(i);
	}

	private void shareLj( SharingData data) {
		Intent i = new Intent(this, LiveJournalActivity.class);
		i.putExtra("data", data);
		startActivity(i);
	}
}
