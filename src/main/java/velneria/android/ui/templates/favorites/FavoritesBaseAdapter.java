/*
 * Turns a favorites map of section titles to item lists into a flat list of pinned section headers
 * and content rows, and binds those rows to views for a PinnedSectionListView. The constructor
 * fills mItems by walking the map, and each section's builder groups entries into rows of two or
 * three by mNumberColumn; on phones, documents and news get one row each. Next, startLoadImages
 * scans the finished rows and requests each missing thumbnail once per distinct URL.
 * handleImageLoaded routes each loaded path back to every row that asked for it and refreshes the
 * list once loading settles. getView dispatches on row type, reusing recycled views and restoring
 * or zeroing row padding. Select-all callbacks from the connector and edit-mode events from the
 * Otto bus update two flags that every later bind reads.
 */
package velneria.android.ui.templates.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.audio.AudioItem;
import velneria.android.ui.templates.document.DocumentItem;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.videos.VideoItem;

import org.omich.velo.handlers.INistener;

/**
 * Serves three roles at once: the list adapter, the pinned-header adapter whose SECTION rows stick
 * to the top, and the listener that receives thumbnail load results from MainThreadImageLoader.
 */
public class FavoritesBaseAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter,
		MainThreadImageLoader.IMtImageLoadingListener {
	private final FavoritesViewController.IFavoritesConnector mConnector;
	private final Settings mSettings;
	private Context mContext;
	/**
	 * Flat row list whose index is the adapter position; each section header is followed directly
	 * by that section's rows, in map iteration order.
	 */
	ArrayList<FavoritesItem> mItems = new ArrayList<FavoritesItem>();
	private final Config mConfig;
	/**
	 * Select-all state set by the connector callback or by setSelectedFlag; passed to every
	 * SettersForData bind call, so it only shows on screen after the rows are rebound.
	 */
	private boolean mSelectedFlag;
	/**
	 * Items per tablet row; the builders and view getters only handle 2 or 3, and any other value
	 * makes the grouped builders add no content rows.
	 */
	private int mNumberColumn;
	@Nonnull
	private final Map<String, List<FavoritesItem>> mItemsByUrls = new HashMap<String, List<FavoritesItem>>();
	/**
	 * Number of distinct URLs still awaiting a callback: loadImage increments it per new URL and
	 * handleImageLoaded decrements it per result.
	 */
	private int mImagesLoadingCounter;
	private final Map<String, Object> mMap;
	private boolean mIsEditModeOn;
	/**
	 * Padding of a freshly inflated tablet document row: left, top, right, bottom.
	 */
	@Nullable
	private int[] mDocumentRowPadding;
	/**
	 * Padding of a freshly inflated audio row, in the same order as mDocumentRowPadding; it is
	 * null until the first audio row is inflated.
	 */
	@Nullable
	private int[] mAudioRowPadding;
	/**
	 * Padding of a freshly inflated video row, stored left, top, right, bottom the first time such
	 * a row is inflated.
	 */
	@Nullable
	private int[] mVideoRowPadding;
	/**
	 * Padding of a freshly inflated gallery row, used to restore recycled rows that an earlier
	 * bind zeroed as a section's last row.
	 */
	@Nullable
	private int[] mGalleryRowPadding;

	public Settings getSettings() {
		return mSettings;
	}

	public FavoritesViewController.IFavoritesConnector getConnector() {
		return mConnector;
	}

	public Config getConfig() {
		return mConfig;
	}

	/**
	 * The work must run in this order: the rows have to exist before startLoadImages scans them,
	 * and the bus and connector hooks come last so their callbacks only ever see a complete row
	 * list.
	 */
	public FavoritesBaseAdapter(final Context context,
			final DataFavoritesClasses.DataFavorites data,
			final FavoritesViewController.IFavoritesConnector connector,
			final Settings settings, final int numberColumn,
			final Config config, final Bus mBus) {
		mContext = context;
		mConnector = connector;
		mSettings = settings;
		mNumberColumn = numberColumn;
		mConfig = config;

		// id is the section index stored on every row of a section; listPosition counts headers
		// only, because addItemsForType receives a copy of the int.
		int id = 0;
		int listPosition = 0;
		mMap = data.listMap;
		// Example: a map with two entries gives the first header sectionPosition 0 and
		// listPosition 0, and its content rows are numbered from 1 within their own builder call;
		// the second header gets sectionPosition 1 and listPosition 1.
		for (Map.Entry<String, Object> entry : mMap.entrySet()) {
			final Object list = entry.getValue();
			final String sectionsTitle = entry.getKey();
			// Header rows carry only the title text; every content slot stays null, so the image
			// loader and the view getters skip them.
			final FavoritesItem section = new FavoritesItem(FavoritesItem.SECTION,
					null, null, (DataFavoritesClasses.VideoPair) null, null,
					null, sectionsTitle);
			section.sectionPosition = id;
			section.listPosition = listPosition++;
			mItems.add(section);
			addItemsForType(sectionsTitle, list, id, listPosition);
			id++;

		}
		startLoadImages();
		// When the connector reports a select-all change, the flag is stored and applied to every
		// row, and the list is redrawn so the checkbox state becomes visible.
		mConnector.selectedAllItems(new INistener<Boolean>() {
			@Override
			public void handle(@Nonnull final Boolean value) {
				mSelectedFlag = value;
				SettersForData.selectAllItemInBaseAdapter(getAllItems(),
						mConfig, mSelectedFlag, FavoritesBaseAdapter.this,
						mNumberColumn);
				FavoritesBaseAdapter.this.notifyDataSetChanged();

			}
		});
		// Registration lets Otto deliver EditModeOnOffEvent to isEditionModeStart; before this
		// call, edit-mode events do not reach this adapter.
		mBus.register(this);
		// Hands this fully built adapter to the connector, presumably so the controller can reach
		// it later.
		mConnector.getInstanceAdapter(this);
	}

	/**
	 * Otto calls this for each posted edit-mode event; the flag only affects rows bound after it,
	 * so the list is redrawn at once.
	 */
	@Subscribe
	public void isEditionModeStart(final FavoritesFragment.EditModeOnOffEvent result) {
		mIsEditModeOn = result.isEditModeOn();
		FavoritesBaseAdapter.this.notifyDataSetChanged();
	}

	public boolean isEditModeOn() {
		return mIsEditModeOn;
	}

	/**
	 * Exposes the Context given to the constructor; this class uses it for the layout inflater and
	 * for the placeholder TextView.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Resetting both the URL index and the counter first means a rescan starts fresh, without
	 * stale waiting rows or an inflated pending count.
	 */
	private void startLoadImages() {
		mItemsByUrls.clear();
		mImagesLoadingCounter = 0;
		for (FavoritesItem item : mItems) {
			// Document thumbnails are only requested in tablet view; there the document builder
			// wraps entries in DocumentPair or DocumentTriple, while on phones document holds a
			// bare DocumentItem, so the cast below would not apply.
			if (mConfig.isTabletView()) {
				if (item.document != null) {
					final DataFavoritesClasses.DocumentPair documentPair = (DataFavoritesClasses.DocumentPair) item.document;
					String url = documentPair.first.getThumbnail();
					String path = documentPair.first.getThumbnailPath();
					// A non-null thumbnail path means the image already exists locally, so a
					// download is only requested when the path is null.
					if (path == null) {
						loadImage(item, url);
					}
					if (documentPair.second != null) {
						url = documentPair.second.getThumbnail();
						path = documentPair.second.getThumbnailPath();
						if (path == null) {
							loadImage(item, url);
						}
					}
				}
				if (item.documentTriple != null) {
					startLoadDocumentTripleImages(item);
				}
			}

			// Video, audio and gallery rows are grouped in both phone and tablet view, so their
			// thumbnails are requested without the tablet check.
			if (item.video != null) {
				String url = item.video.first.getThumbnail();
				String path = item.video.first.getThumbnailPath();
				if (path == null) {
					loadImage(item, url);
				}
				if (item.video.second != null) {
					url = item.video.second.getThumbnail();
					path = item.video.second.getThumbnailPath();
					if (path == null) {
						loadImage(item, url);
					}
				}
			}
			if (item.videoTriple != null) {
				startLoadVideoTripleImages(item);
			}

			if (item.audio != null) {
				String url = item.audio.first.getThumbnail();
				String path = item.audio.first.getThumbnailPath();
				if (path == null) {
					loadImage(item, url);
				}
				if (item.audio.second != null) {
					url = item.audio.second.getThumbnail();
					path = item.audio.second.getThumbnailPath();
					if (path == null) {
						loadImage(item, url);
					}
				}
			}

			if (item.audioTriple != null) {
				startLoadAudioTripleImages(item);
			}

			// Gallery rows take their URL from a different source than the other types, so they
			// get their own helpers.
			if (item.gallery != null) {
				startLoadGallaryImages(item);
			}
			if (item.galleryTriple != null) {
				startLoadGallaryTripleImages(item);
			}
		}

	}

	/**
	 * The third slot is only checked once the second is present, which fits the builders: they
	 * fill the third slot only when the second is filled.
	 */
	private void startLoadDocumentTripleImages(final FavoritesItem item) {
		String url = item.documentTriple.first.getThumbnail();
		String path = item.documentTriple.first.getThumbnailPath();
		if (path == null) {
			loadImage(item, url);
		}
		if (item.documentTriple.second != null) {
			url = item.documentTriple.second.getThumbnail();
			path = item.documentTriple.second.getThumbnailPath();

			if (path == null) {
				loadImage(item, url);

			}
			if (item.documentTriple.third != null) {
				url = item.documentTriple.third.getThumbnail();
				path = item.documentTriple.third.getThumbnailPath();
				if (path == null) {
					loadImage(item, url);
				}
			}
		}
	}

	/**
	 * Same first, second and third walk as the document triple, applied to a three-column video
	 * row.
	 */
	private void startLoadVideoTripleImages(final FavoritesItem item) {
		String url = item.videoTriple.first.getThumbnail();
		String path = item.videoTriple.first.getThumbnailPath();
		if (path == null) {
			loadImage(item, url);
		}
		if (item.videoTriple.second != null) {
			url = item.videoTriple.second.getThumbnail();
			path = item.videoTriple.second.getThumbnailPath();

			if (path == null) {
				loadImage(item, url);

			}
			if (item.videoTriple.third != null) {
				url = item.videoTriple.third.getThumbnail();
				path = item.videoTriple.third.getThumbnailPath();
				if (path == null) {
					loadImage(item, url);
				}
			}
		}
	}

	/**
	 * Same walk as the other triple helpers, applied to a three-column audio row.
	 */
	private void startLoadAudioTripleImages(final FavoritesItem item) {
		String url = item.audioTriple.first.getThumbnail();
		String path = item.audioTriple.first.getThumbnailPath();
		if (path == null) {
			loadImage(item, url);
		}
		if (item.audioTriple.second != null) {
			url = item.audioTriple.second.getThumbnail();
			path = item.audioTriple.second.getThumbnailPath();

			if (path == null) {
				loadImage(item, url);

			}
			if (item.audioTriple.third != null) {
				url = item.audioTriple.third.getThumbnail();
				path = item.audioTriple.third.getThumbnailPath();
				if (path == null) {
					loadImage(item, url);
				}
			}
		}
	}

	/**
	 * Uses the item's picture URL, or the gallery's thumbnailList when that URL is null or empty.
	 * Whether to request at all depends on the gallery's getThumbnailListPath, not on the chosen
	 * URL.
	 */
	private void startLoadGallaryImages(final FavoritesItem item) {
		String url = item.gallery.first.getPictureUrl();
		String path = item.gallery.first.getGallery().getThumbnailListPath();
		// Example: an entry whose picture URL is "" falls back to its gallery's thumbnailList, and
		// that URL is then indexed and requested if no thumbnail list path is stored.
		if ((url == null) || ("".equals(url))) {
			url = item.gallery.first.getGallery().thumbnailList;
		}
		if (path == null) {
			loadImage(item, url);
		}
		if (item.gallery.second != null) {
			url = item.gallery.second.getPictureUrl();
			path =  item.gallery.second.getGallery().getThumbnailListPath();
			if ((url == null) || ("".equals(url))) {
				url = item.gallery.second.getGallery().thumbnailList;
			}
			if (path == null) {
				loadImage(item, url);
			}
		}
	}

	/**
	 * Unlike the other triple helpers, the third gallery slot is checked separately from the
	 * second, but the builders still only fill it after the second.
	 */
	private void startLoadGallaryTripleImages(final FavoritesItem item) {
		String url = item.galleryTriple.first.getPictureUrl();
		String path = item.galleryTriple.first.getGallery()
				.getThumbnailListPath();
		if ((url == null) || ("".equals(url))) {
			url = item.galleryTriple.first.getGallery().thumbnailList;
		}
		if (path == null) {
			loadImage(item, url);
		}
		if (item.galleryTriple.second != null) {
			url = item.galleryTriple.second.getPictureUrl();
			path = item.galleryTriple.second.getGallery().getThumbnailListPath();
			if ((url == null) || ("".equals(url))) {
				url = item.galleryTriple.second.getGallery().thumbnailList;
			}
			if (path == null) {
				loadImage(item, url);
			}
		}
		if (item.galleryTriple.third != null) {
			url = item.galleryTriple.third.getPictureUrl();
			path = item.galleryTriple.third.getGallery().getThumbnailListPath();
			if ((url == null) || ("".equals(url))) {
				url = item.galleryTriple.third.getGallery().thumbnailList;
			}
			if (path == null) {
				loadImage(item, url);
			}
		}

	}

	/**
	 * Deduplicates requests: only the first row to ask for a URL starts a download and bumps the
	 * pending counter, and later rows just join the waiting list. Example: two rows sharing one
	 * thumbnail URL give one connector request, a counter of 1 and a list of two rows.
	 */
	private void loadImage(@Nonnull final FavoritesItem item,
			@Nonnull final String url) {
		List<FavoritesItem> indexedByUrlItems = mItemsByUrls.get(url);
		if (indexedByUrlItems == null) {
			indexedByUrlItems = new ArrayList<FavoritesItem>();
			mItemsByUrls.put(url, indexedByUrlItems);
			mConnector.loadImage(url, this);
			mImagesLoadingCounter++;
		}
		indexedByUrlItems.add(item);
	}

	/**
	 * Picks the row builder by exact match of the section title against five fixed strings; a
	 * title matching none of them gets only its header row.
	 */
	private void addItemsForType(@Nonnull final String sectionsTitle,
			final Object list, final int id, int listPosition) {
		if (sectionsTitle.equals("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u044b")) {
			createAndAddDocumentItem(list, id, listPosition);
		} else if (sectionsTitle.equals("\u041d\u043e\u0432\u043e\u0441\u0442\u0438")) {
			createAndAddNewsItem(list, id, listPosition);
		} else if (sectionsTitle.equals("\u0424\u043e\u0442\u043e")) {
			createAndAddGallaryItem(list, id, listPosition);
		} else if (sectionsTitle.equals("\u0410\u0443\u0434\u0438\u043e")) {
			createAndAddAudioItem(list, id, listPosition);
		} else if (sectionsTitle.equals("\u0412\u0438\u0434\u0435\u043e")) {
			createAndAddVideoItem(list, id, listPosition);
		}

	}

	/**
	 * News is never grouped: each entry becomes its own ITEM_NEWS row, and no last-item flag is
	 * set on any of them.
	 */
	private void createAndAddNewsItem(final Object list, final int id,
			int listPosition) {
		List<DocumentItem> tempList = (List<DocumentItem>) list;
		for (int i = 0; i < tempList.size(); i++) {
			final FavoritesItem item = new FavoritesItem(FavoritesItem.ITEM_NEWS,
					null, tempList.get(i), (DataFavoritesClasses.VideoPair) null,
					null, null, null);
			item.sectionPosition = id;
			item.listPosition = listPosition++;
			mItems.add(item);
		}
	}

	/**
	 * On phones each document becomes its own row. On tablets, documents are buffered and emitted
	 * as a pair or triple once the buffer fills or the last entry arrives. Only the row holding
	 * the final entry is flagged as last.
	 */
	private void createAndAddDocumentItem(final Object list, final int id,
			int listPosition) {
		List<DocumentItem> tempList = (List<DocumentItem>) list;
		List<DocumentItem> tempPair = new ArrayList<DocumentItem>();
		boolean lastItemInList = false;
		for (int i = 0; i < tempList.size(); i++) {
			// lastItemInList turns true only on the final iteration, so it lets a short group be
			// emitted and marks just that final row.
			if (i == (tempList.size() - 1)) {
				lastItemInList = true;
			}
			if (!mConfig.isTabletView()) {
				final FavoritesItem item = new FavoritesItem(
						FavoritesItem.ITEM_DOC, tempList.get(i), null,
						(DataFavoritesClasses.VideoPair) null, null, null, null);
				item.sectionPosition = id;
				item.listPosition = listPosition++;
				item.setLastItem(lastItemInList);
				mItems.add(item);
			} else {
				tempPair.add(tempList.get(i));
				// Example for 2 columns with five documents: the rows are (d0, d1), (d2, d3) and
				// (d4, null), and only the third row is flagged as last.
				if (mNumberColumn == 2) {
					FavoritesItem item = null;
					if (tempPair.size() == mNumberColumn) {
						item = new FavoritesItem(FavoritesItem.ITEM_DOC,
								new DataFavoritesClasses.DocumentPair(tempPair
										.get(0), tempPair.get(1)), null,
								(DataFavoritesClasses.VideoPair) null,
								null, null, null);
					} else if (lastItemInList && (tempPair.size() == 1)) {
						item = new FavoritesItem(FavoritesItem.ITEM_DOC,
								new DataFavoritesClasses.DocumentPair(tempPair
										.get(0), null), null,
								(DataFavoritesClasses.VideoPair) null, null, null,
								null);

					} if  (item != null) {
							item.sectionPosition = id;
							item.listPosition = listPosition++;
							item.setLastItem(lastItemInList);
							mItems.add(item);
							tempPair.clear();

							}
					} else if (mNumberColumn == 3) {
						FavoritesItem item = null;
						if (tempPair.size() == mNumberColumn) {
							item = new FavoritesItem(FavoritesItem.ITEM_DOC,
									new DataFavoritesClasses.DocumentTriple(tempPair.get(0), tempPair
											.get(1), tempPair.get(2)), null,
									(DataFavoritesClasses.VideoTriple) null, null, null, null);
						} else if (lastItemInList && (tempPair.size() == 1)) {
							item = new FavoritesItem(FavoritesItem.ITEM_DOC,
									new DataFavoritesClasses.DocumentTriple(tempPair.get(0), null,
											null), null,
									(DataFavoritesClasses.VideoTriple) null, null, null, null);

						} else if (lastItemInList && (tempPair.size() == 2)) {
							item = new FavoritesItem(FavoritesItem.ITEM_DOC,
									new DataFavoritesClasses.DocumentTriple(tempPair.get(0), tempPair
											.get(1), null), null,
									(DataFavoritesClasses.VideoTriple) null, null, null, null);

						}
						if (item != null) {
							item.sectionPosition = id;
							item.listPosition = listPosition++;
							item.setLastItem(lastItemInList);
							mItems.add(item);
							tempPair.clear();
						}
					}
				}
			}
		}

	/**
	 * Groups videos into VideoPair or VideoTriple rows in the same way the tablet document builder
	 * does, but in every view mode. The row holding the final entry is flagged as last.
	 */
	private void createAndAddVideoItem(final Object list, final int id,
			int listPosition) {
		List<VideoItem> tempList = (List<VideoItem>) list;
		List<VideoItem> tempPair = new ArrayList<VideoItem>();
		boolean lastItemInList = false;
		for (int i = 0; i < tempList.size(); i++) {
			if (i == (tempList.size() - 1)) {
				lastItemInList = true;
			}
			tempPair.add(tempList.get(i));
			// Example for 2 columns with three videos: the rows are (v0, v1) and (v2, null), and
			// only the second row is flagged as last.
			if (mNumberColumn == 2) {
				if (tempPair.size() == mNumberColumn) {
					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_VID, null, null,
							new DataFavoritesClasses.VideoPair(tempPair.get(0),
									tempPair.get(1)), null, null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				} else if (lastItemInList && (tempPair.size() == 1)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_VID, null, null,
							new DataFavoritesClasses.VideoPair(tempPair.get(0),
									null), null, null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			} else if (mNumberColumn == 3) {
				if (tempPair.size() == mNumberColumn) {
					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_VID, null, null,
							new DataFavoritesClasses.VideoTriple(tempPair
									.get(0), tempPair.get(1), tempPair.get(2)),
							null, null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				} else if (lastItemInList && (tempPair.size() == 1)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_VID, null, null,
							new DataFavoritesClasses.VideoTriple(
									tempPair.get(0), null, null), null, null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				} else if (lastItemInList && (tempPair.size() == 2)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_VID, null, null,
							new DataFavoritesClasses.VideoTriple(
									tempPair.get(0), tempPair.get(1), null),
							null, null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			}
		}

	}

	/**
	 * Groups gallery entries into GalleryPair or GalleryTriple rows. The checks run as two
	 * separate if blocks, but only the block matching mNumberColumn can emit a row.
	 */
	private void createAndAddGallaryItem(final Object list, final int id,
			int listPosition) {
		List<DataFavoritesClasses.GalleryItemWithPictureURL> tempList = (List<DataFavoritesClasses.GalleryItemWithPictureURL>) list;
		List<DataFavoritesClasses.GalleryItemWithPictureURL> tempPair = new ArrayList<DataFavoritesClasses.GalleryItemWithPictureURL>();
		boolean lastItemInList = false;
		for (int i = 0; i < tempList.size(); i++) {
			if (i == (tempList.size() - 1)) {
				lastItemInList = true;
			}
			tempPair.add(tempList.get(i));
			if (mNumberColumn == 2) {

				FavoritesItem item = null;
				// Example for 2 columns with one gallery: the first iteration is also the last, so
				// the (g0, null) row is emitted at once and flagged as last.
				if (tempPair.size() == 2) {
					item = new FavoritesItem(FavoritesItem.ITEM_FOTO,
							null, null, (DataFavoritesClasses.VideoPair) null, null,
							new DataFavoritesClasses.GalleryPair(tempPair
									.get(0), tempPair.get(1)), null);
				} else if (lastItemInList && (tempPair.size() == 1)) {
					item = new FavoritesItem(FavoritesItem.ITEM_FOTO,
							null, null, (DataFavoritesClasses.VideoPair) null, null,
							new DataFavoritesClasses.GalleryPair(tempPair
									.get(0), null), null);

				}
				if (item != null) {
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			}

			if (mNumberColumn == 3) {
				FavoritesItem item = null;
				if (tempPair.size() == mNumberColumn) {
					item = new FavoritesItem(FavoritesItem.ITEM_FOTO,
							null, null,
							(DataFavoritesClasses.VideoTriple) null, null,
							new DataFavoritesClasses.GalleryTriple(tempPair
									.get(0), tempPair.get(1), tempPair.get(2)),
							null);
				} else if (lastItemInList && (tempPair.size() == 1)) {
					item = new FavoritesItem(FavoritesItem.ITEM_FOTO,
							null, null,
							(DataFavoritesClasses.VideoTriple) null, null,
							new DataFavoritesClasses.GalleryTriple(tempPair
									.get(0), null, null), null);

				} else if (lastItemInList && (tempPair.size() == 2)) {
					item = new FavoritesItem(FavoritesItem.ITEM_FOTO,
							null, null,
							(DataFavoritesClasses.VideoTriple) null, null,
							new DataFavoritesClasses.GalleryTriple(tempPair
									.get(0), tempPair.get(1), null), null);

				}
				if (item != null) {
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			}
		}
	}

	/**
	 * Groups audio entries into AudioPair or AudioTriple rows, following the same buffer and
	 * last-entry rules as the video builder.
	 */
	private void createAndAddAudioItem(final Object list, final int id,
			int listPosition) {
		List<AudioItem> tempList = (List<AudioItem>) list;
		List<AudioItem> tempPair = new ArrayList<AudioItem>();
		boolean lastItemInList = false;
		for (int i = 0; i < tempList.size(); i++) {
			if (i == (tempList.size() - 1)) {
				lastItemInList = true;
			}
			tempPair.add(tempList.get(i));
			if (mNumberColumn == 2) {
				if (tempPair.size() == mNumberColumn) {
					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_AUD, null, null, (DataFavoritesClasses.VideoPair) null,
							new DataFavoritesClasses.AudioPair(
									tempPair.get(0), tempPair.get(1)), null,
							null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();

				} else if (lastItemInList && (tempPair.size() == 1)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_AUD, null, null, (DataFavoritesClasses.VideoPair) null,
							new DataFavoritesClasses.AudioPair(
									tempPair.get(0), null), null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			} else if (mNumberColumn == 3) {
				// Example for 3 columns with two audio entries: neither entry fills the buffer, so
				// the last-entry branch for size 2 emits (a0, a1, null).
				if (tempPair.size() == mNumberColumn) {
					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_AUD, null, null, (DataFavoritesClasses.VideoTriple) null,
							new DataFavoritesClasses.AudioTriple(
									tempPair.get(0), tempPair.get(1), tempPair
											.get(2)), null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				} else if (lastItemInList && (tempPair.size() == 1)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_AUD, null, null, (DataFavoritesClasses.VideoTriple) null,
							new DataFavoritesClasses.AudioTriple(
									tempPair.get(0), null, null), null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				} else if (lastItemInList && (tempPair.size() == 2)) {

					final FavoritesItem item = new FavoritesItem(
							FavoritesItem.ITEM_AUD, null, null, (DataFavoritesClasses.VideoTriple) null,
							new DataFavoritesClasses.AudioTriple(
									tempPair.get(0), tempPair.get(1), null),
							null, null);
					item.sectionPosition = id;
					item.listPosition = listPosition++;
					item.setLastItem(lastItemInList);
					mItems.add(item);
					tempPair.clear();
				}
			}
		}
	}

	/**
	 * Only header rows are pinned, so a section title stays at the top while its rows scroll under
	 * it.
	 */
	@Override
	public boolean isItemViewTypePinned(final int viewType) {
		return viewType == FavoritesItem.SECTION;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public FavoritesItem getItem(final int position) {
		return mItems.get(position);
	}

	/**
	 * Returns the backing list itself rather than a copy, so the select-all helper and any other
	 * caller see and can change the live rows.
	 */
	public List<FavoritesItem> getAllItems() {
		return mItems;
	}

	/**
	 * Updates only the flag; visible rows keep their old state until the next bind or
	 * notifyDataSetChanged.
	 */
	public void setSelectedFlag(final boolean condition) {
		mSelectedFlag = condition;
	}

	/**
	 * The position doubles as the id, so ids are not stable if rows are added or removed.
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * ListView builds one recycle pool per type, and getItemViewType returns FavoritesItem type
	 * constants, so those constants must stay in the range 0 to 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(final int position) {
		return getItem(position).type;
	}

	/**
	 * Dispatches on row type. ListView only hands back a convertView of the same view type, so
	 * each branch may reuse it directly. For a type that matches no branch, the placeholder
	 * TextView tagged with the position is returned.
	 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup viewGroup) {
		View view2 = new TextView(mContext);
		((TextView) view2).setTextColor(0xff444444);
		view2.setTag("" + position);

		final FavoritesItem item = getItem(position);
		if (item.type == FavoritesItem.SECTION) {
			// Headers are set up once when inflated; recycled headers keep that setup and only get
			// their title text rebound.
			view2 = convertView;
			if (view2 == null) {
				final LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view2 = inflater.inflate(R.layout.kom_favorites_header, null);
				if (view2 != null) {
					GettersResourceForData.getResourceForSection(view2);
				}
			}
			if (view2 != null) {
				SettersForData.setDataForSection(item.text, view2);
			}
		} else if (item.type == FavoritesItem.ITEM_DOC) {
			view2 = getDocumentView(convertView, position);
		} else if (item.type == FavoritesItem.ITEM_NEWS) {
			// News rows use the no-image document layout in both view modes, set up once on
			// inflation and rebound with the current select and edit-mode flags.
			view2 = convertView;
			if (view2 == null) {
				final LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view2 = inflater.inflate(
						R.layout.kom_phone_documents_document_item_noimage,
						null);
				if (view2 != null) {
					GettersResourceForData.getResourceForDocument(view2,
							mConfig);
				}
			}

			final DocumentItem documentItem = getItem(position).news;
			if (view2 != null) {
				SettersForData.setDocumentDataForItem(documentItem, view2,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
			}

		} else if (item.type == FavoritesItem.ITEM_VID) {
			view2 = getVideoView(convertView, position);

		} else if (item.type == FavoritesItem.ITEM_AUD) {
			view2 = getAudioView(convertView, position);
		} else if (item.type == FavoritesItem.ITEM_FOTO) {
			view2 = getGalleryView(convertView, position);
		}
		return view2;
	}

	/**
	 * On phones, a row holds one plain document in the no-image layout. In tablet view the row is
	 * a pair or triple, built by getDocumentViewParam with the inflater created here.
	 */
	private View getDocumentView(final View convertView, final int position) {

		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;
		if (!mConfig.isTabletView()) {
			if (rowView == null) {
				rowView = inflater.inflate(
						R.layout.kom_phone_documents_document_item_noimage,
						null);
				if (rowView != null) {
					GettersResourceForData.getResourceForDocument(rowView,
							mConfig);
				}
			}

			final DocumentItem documentItem = (DocumentItem) getItem(position).document;
			if (rowView != null) {
				SettersForData.setDocumentDataForItem(documentItem, rowView,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
			}
		} else {
			rowView = getDocumentViewParam(rowView, position, inflater);
		}
		return rowView;
	}

	/**
	 * Looks up the three slots and the spacer in a recycled row, or inflates a new row, records
	 * its padding and sets up each slot once. The first slot is always bound; the second and third
	 * are shown only when their document is present.
	 */
	private View getDocumentViewParam(final View rowViewAsParam,
			final int position, final LayoutInflater inflater) {
		View view2 = rowViewAsParam;
		DocumentItem document = null;
		DocumentItem second = null;
		DocumentItem third = null;
		View viewFirst = null;
		View viewSecond = null;
		View viewThird = null;
		View space = null;
		if (view2 != null) {
			viewFirst = view2.findViewById(R.id.pair_first_document);
			viewSecond = view2.findViewById(R.id.pair_second_document);
			viewThird = view2.findViewById(R.id.pair_third_document);
			space = view2.findViewById(R.id.space_after_second_view);
		}
		if (view2 == null) {
			view2 = inflater.inflate(
					R.layout.kom_favorites_document_pait_item_layout, null);
			if (view2 != null) {
				mDocumentRowPadding = new int[] { view2.getPaddingLeft(),
						view2.getPaddingTop(), view2.getPaddingRight(),
						view2.getPaddingBottom() };
				viewFirst = view2.findViewById(R.id.pair_first_document);
				viewSecond = view2.findViewById(R.id.pair_second_document);
				viewThird = view2.findViewById(R.id.pair_third_document);
				space = view2.findViewById(R.id.space_after_second_view);

				if (viewFirst != null) {
					GettersResourceForData
							.getResourceForDocument(viewFirst, mConfig);
				}
				if (viewSecond != null) {
					GettersResourceForData.getResourceForDocument(viewSecond,
							mConfig);
				}
				if (viewThird != null) {
					GettersResourceForData
							.getResourceForDocument(viewThird, mConfig);
				}
			}
		}

		// The grouped field read here must match the one the builder filled: DocumentPair for 2
		// columns, documentTriple for 3 columns.
		if (mNumberColumn == 2) {
			document = ((DataFavoritesClasses.DocumentPair) getItem(position).document).first;
			second = ((DataFavoritesClasses.DocumentPair) getItem(position).document).second;
		} else if (mNumberColumn == 3) {
			document = getItem(position).documentTriple.first;
			second = getItem(position).documentTriple.second;
			third = getItem(position).documentTriple.third;
		}
		if (view2 != null) {
			SettersForData.setDocumentDataForItem(document, viewFirst,
					mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
			if (second != null) {
				SettersForData.setDocumentDataForItem(second, viewSecond,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewSecond.setVisibility(View.VISIBLE);
			} else {
				viewSecond.setVisibility(View.INVISIBLE);
			}
			if (third != null) {
				SettersForData.setDocumentDataForItem(third, viewThird,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewThird.setVisibility(View.VISIBLE);
				space.setVisibility(View.VISIBLE);
			} else if (mNumberColumn == 3) {
				viewThird.setVisibility(View.INVISIBLE);
				space.setVisibility(View.INVISIBLE);
			} else {
				viewThird.setVisibility(View.GONE);
				space.setVisibility(View.GONE);
			}
			// Only the last row of a section loses its padding. Other rows get back the padding
			// of the inflated layout.
			if (getItem(position).isLastItem()) {
				view2.setPadding(0, 0, 0, 0);
			} else if (mDocumentRowPadding != null) {
				view2.setPadding(mDocumentRowPadding[0], mDocumentRowPadding[1],
						mDocumentRowPadding[2], mDocumentRowPadding[3]);
			}
		}
		return view2;
	}

	/**
	 * Binds an audio pair or triple row. It reuses the recycled row's slots or inflates a new row,
	 * records its padding and sets up each slot once, then binds the present items and hides the
	 * empty slots.
	 */
	private View getAudioView(final View convertView, final int position) {
		View view2 = convertView;
		AudioItem first = null;
		AudioItem second = null;
		AudioItem third = null;
		View viewFirst = null;
		View viewSecond = null;
		View viewThird = null;
		View space = null;
		if (view2 != null) {
			viewFirst = view2.findViewById(R.id.pair_first_audio);
			viewSecond = view2.findViewById(R.id.pair_second_audio);
			viewThird = view2.findViewById(R.id.pair_third_audio);
			space = view2.findViewById(R.id.space_after_second_view);
		}
		if (view2 == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = inflater.inflate(
					R.layout.kom_favorites_audio_pait_item_layout, null);
			if (view2 != null) {
				mAudioRowPadding = new int[] { view2.getPaddingLeft(),
						view2.getPaddingTop(), view2.getPaddingRight(),
						view2.getPaddingBottom() };
				viewFirst = view2.findViewById(R.id.pair_first_audio);
				viewSecond = view2.findViewById(R.id.pair_second_audio);
				viewThird = view2.findViewById(R.id.pair_third_audio);
				space = view2.findViewById(R.id.space_after_second_view);

				if (viewFirst != null) {
					GettersResourceForData.getResourceForAudioData(viewFirst);
				}
				if (viewSecond != null) {
					GettersResourceForData.getResourceForAudioData(viewSecond);
				}
				if (viewThird != null) {
					GettersResourceForData.getResourceForAudioData(viewThird);
				}
			}
		}

		// Reads audio for two columns and audioTriple for three, matching what
		// createAndAddAudioItem stored for the same column count.
		if (mNumberColumn == 2) {
			first = getItem(position).audio.first;
			second = getItem(position).audio.second;
		} else if (mNumberColumn == 3) {
			first = getItem(position).audioTriple.first;
			second = getItem(position).audioTriple.second;
			third = getItem(position).audioTriple.third;
		}
		if (view2 != null) {
			SettersForData.setAudioDataForItem(first, viewFirst, mSelectedFlag,
					mIsEditModeOn, FavoritesBaseAdapter.this);
			if (second != null) {
				SettersForData.setAudioDataForItem(second, viewSecond,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewSecond.setVisibility(View.VISIBLE);
			} else {
				viewSecond.setVisibility(View.INVISIBLE);
			}
			if (third != null) {
				SettersForData.setAudioDataForItem(third, viewThird,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewThird.setVisibility(View.VISIBLE);
				space.setVisibility(View.VISIBLE);
			} else if (mNumberColumn == 3) {
				viewThird.setVisibility(View.INVISIBLE);
				space.setVisibility(View.INVISIBLE);
			} else {
				viewThird.setVisibility(View.GONE);
				space.setVisibility(View.GONE);
			}
			// A recycled row may carry zero padding from an earlier bind as some section's last
			// row, so non-last rows always get the recorded layout padding back.
			if (getItem(position).isLastItem()) {
				view2.setPadding(0, 0, 0, 0);
			} else if (mAudioRowPadding != null) {
				view2.setPadding(mAudioRowPadding[0], mAudioRowPadding[1],
						mAudioRowPadding[2], mAudioRowPadding[3]);
			}
		}
		return view2;
	}

	/**
	 * Binds a video pair or triple row, with the same slot, visibility and padding handling as the
	 * audio row but using the video layout and setters.
	 */
	private View getVideoView(final View convertView, final int position) {
		View view2 = convertView;
		VideoItem first = null;
		VideoItem second = null;
		VideoItem third = null;
		View viewFirst = null;
		View viewSecond = null;
		View viewThird = null;
		View space = null;
		if (view2 != null) {
			viewFirst = view2.findViewById(R.id.pair_first_video);
			viewSecond = view2.findViewById(R.id.pair_second_video);
			viewThird = view2.findViewById(R.id.pair_third_video);
			space = view2.findViewById(R.id.space_after_second_view);
		}

		if (view2 == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = inflater.inflate(
					R.layout.kom_favorites_video_pait_item_layout, null);
			if (view2 != null) {
				mVideoRowPadding = new int[] { view2.getPaddingLeft(),
						view2.getPaddingTop(), view2.getPaddingRight(),
						view2.getPaddingBottom() };
				viewFirst = view2.findViewById(R.id.pair_first_video);
				viewSecond = view2.findViewById(R.id.pair_second_video);
				viewThird = view2.findViewById(R.id.pair_third_video);
				space = view2.findViewById(R.id.space_after_second_view);

				if (viewFirst != null) {
					GettersResourceForData.getResourceForVideoData(viewFirst);
				}
				if (viewSecond != null) {
					GettersResourceForData.getResourceForVideoData(viewSecond);
				}
				if (viewThird != null) {
					GettersResourceForData.getResourceForVideoData(viewThird);
				}
			}

		}

		// Reads video for two columns and videoTriple for three, matching what
		// createAndAddVideoItem stored for the same column count.
		if (mNumberColumn == 2) {
			first = getItem(position).video.first;
			second = getItem(position).video.second;
		} else if (mNumberColumn == 3) {
			first = getItem(position).videoTriple.first;
			second = getItem(position).videoTriple.second;
			third = getItem(position).videoTriple.third;
		}
		if (view2 != null) {
			SettersForData.setVideoDataForItem(first, viewFirst, mSelectedFlag,
					mIsEditModeOn, FavoritesBaseAdapter.this);
			if (second != null) {
				SettersForData.setVideoDataForItem(second, viewSecond,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewSecond.setVisibility(View.VISIBLE);
			} else {
				viewSecond.setVisibility(View.INVISIBLE);
			}
			if (third != null) {
				SettersForData.setVideoDataForItem(third, viewThird,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewThird.setVisibility(View.VISIBLE);
				space.setVisibility(View.VISIBLE);
			} else if (mNumberColumn == 3) {
				viewThird.setVisibility(View.INVISIBLE);
				space.setVisibility(View.INVISIBLE);
			} else {
				viewThird.setVisibility(View.GONE);
				space.setVisibility(View.GONE);
			}
			if (getItem(position).isLastItem()) {
				view2.setPadding(0, 0, 0, 0);
			} else if (mVideoRowPadding != null) {
				view2.setPadding(mVideoRowPadding[0], mVideoRowPadding[1],
						mVideoRowPadding[2], mVideoRowPadding[3]);
			}
		}
		return view2;
	}

	/**
	 * Binds a gallery pair or triple row. Its layout has no spacer view, so only the slots
	 * themselves are shown or hidden.
	 */
	private View getGalleryView(final View convertView, final int position) {
		View view2 = convertView;
		GalleryItem first = null;
		GalleryItem second = null;
		GalleryItem third = null;
		View viewFirst = null;
		View viewSecond = null;
		View viewThird = null;
		if (view2 != null) {
			viewFirst = view2.findViewById(R.id.pair_first_gallery);
			viewSecond = view2.findViewById(R.id.pair_second_gallery);
			viewThird = view2.findViewById(R.id.pair_third_gallery);
		}

		if (view2 == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view2 = inflater.inflate(
					R.layout.kom_favorites_gallery_pait_item_layout, null);
			if (view2 != null) {
				mGalleryRowPadding = new int[] { view2.getPaddingLeft(),
						view2.getPaddingTop(), view2.getPaddingRight(),
						view2.getPaddingBottom() };
				viewFirst = view2.findViewById(R.id.pair_first_gallery);
				viewSecond = view2.findViewById(R.id.pair_second_gallery);
				viewThird = view2.findViewById(R.id.pair_third_gallery);

				if (viewFirst != null) {
					GettersResourceForData.getResourceForGalleryData(viewFirst);
				}
				if (viewSecond != null) {
					GettersResourceForData.getResourceForGalleryData(viewSecond);
				}
				if (viewThird != null) {
					GettersResourceForData.getResourceForGalleryData(viewThird);
				}
			}
		}
		// Gallery slots hold wrapper entries, so the second and third are null-checked before
		// getGallery is called on them, which the audio and video getters do not need.
		if (mNumberColumn == 2) {
			first = getItem(position).gallery.first.getGallery();
			if (getItem(position).gallery.second != null) {
				second = getItem(position).gallery.second.getGallery();
			}
		} else if (mNumberColumn == 3) {
			first = getItem(position).galleryTriple.first.getGallery();
			if (getItem(position).galleryTriple.second != null) {
				second = getItem(position).galleryTriple.second.getGallery();
			}
			if (getItem(position).galleryTriple.third != null) {
				third = getItem(position).galleryTriple.third.getGallery();
			}
		}
		if (view2 != null) {
			SettersForData.setGalleryDataForItem(first, viewFirst,
					mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
			if (second != null) {
				SettersForData.setGalleryDataForItem(second, viewSecond,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewSecond.setVisibility(View.VISIBLE);
			} else {
				viewSecond.setVisibility(View.INVISIBLE);
			}

			if (third != null) {
				SettersForData.setGalleryDataForItem(third, viewThird,
						mSelectedFlag, mIsEditModeOn, FavoritesBaseAdapter.this);
				viewThird.setVisibility(View.VISIBLE);
			} else if (mNumberColumn == 3) {
				viewThird.setVisibility(View.INVISIBLE);
			} else {
				viewThird.setVisibility(View.GONE);
			}
			if (getItem(position).isLastItem()) {
				view2.setPadding(0, 0, 0, 0);
			} else if (mGalleryRowPadding != null) {
				view2.setPadding(mGalleryRowPadding[0], mGalleryRowPadding[1],
						mGalleryRowPadding[2], mGalleryRowPadding[3]);
			}
		}
		return view2;

	}

	/**
	 * Runs once per requested URL. It updates the thumbnail of every row waiting on that URL, then
	 * redraws only when the loader reports its ordered list completed or no requests remain
	 * pending, so a burst of loads gives few refreshes.
	 */
	@Override
	public void handleImageLoaded(@Nonnull final String url,
			@Nullable final String path, final boolean onOrderListCompleted) {
		// The counter is decremented before the lookup, so a callback for a URL missing from the
		// index still counts toward reaching zero.
		mImagesLoadingCounter--;
		final List<FavoritesItem> itemsIndexedByUrl = mItemsByUrls.get(url);
		if (itemsIndexedByUrl != null) {
			for (FavoritesItem item : itemsIndexedByUrl) {
				if (item.type == FavoritesItem.ITEM_DOC) {
					ThumbnailHelper.setThumbnailForDocument(item, url, path,
							mConfig, mNumberColumn);
				} else if (item.type == FavoritesItem.ITEM_VID) {
					ThumbnailHelper.setThumbnailForVideo(item, url, path,
							mConfig, mNumberColumn);
				} else if (item.type == FavoritesItem.ITEM_AUD) {
					ThumbnailHelper.setThumbnailForAudio(item, url, path,
							mConfig, mNumberColumn);
				} else if (item.type == FavoritesItem.ITEM_FOTO) {
					// Gallery rows are updated only when a path arrived; document, video and audio
					// rows pass the path on to ThumbnailHelper even when it is null.
					if (path != null) {
						ThumbnailHelper.setThumbnailForGallery(item, url, path,
								mConfig, mNumberColumn);
					}
				}
			}
			// Example: with three distinct URLs pending, the first two callbacks leave the counter
			// at 2 and then 1 with no redraw, unless the loader's ordered-list flag is set; the
			// third brings it to 0 and redraws the list.
			if (onOrderListCompleted || (mImagesLoadingCounter <= 0)) {
				FavoritesBaseAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
