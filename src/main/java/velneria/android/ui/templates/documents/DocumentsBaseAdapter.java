/*
 * Turns a batch of loaded documents into a flat list of rows for a pinned-section list and keeps
 * that list in step with image downloads and an inner banner. handleDocumentsUpdated rebuilds the
 * rows: a header at each change of node id, one row per document and, when more can be loaded,
 * trailing loading rows. It then lets the subclass index them and asks the connector to download
 * each distinct missing image URL once. handleImageLoaded marks the waiting rows and refreshes the
 * list once a batch finishes. Every row pairs its content with an ITypeProcessor that supplies
 * view type, layout, image URL and path, click link and view-holder filling. Subclass view types
 * come first, and the header, loading and banner types are appended after them.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.hb.views.PinnedSectionListView.PinnedSectionListAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager.INodeLink;
import velneria.android.ui.modelmanagers.PageManager.NodeLink;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader.IMtImageLoadingListener;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.ads.BannerInfo;
import velneria.android.ui.templates.ads.BannerViewController;
import velneria.android.ui.templates.ads.BannerViewController.IInnerBannerConnector;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.Documents;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager.IDocumentsLoadedHandler;
import velneria.android.ui.templates.documents.DocumentsItem.Tile;
import velneria.android.ui.templates.documents.DocumentsViewController.IDocumentsConnector;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.KeepViewHolderAdapter;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

public abstract class DocumentsBaseAdapter extends KeepViewHolderAdapter<Object> implements
		PinnedSectionListAdapter, IDocumentsLoadedHandler, OnItemClickListener, IMtImageLoadingListener {
	/**
	 * Guillemets placed around the publishing name in the issue line.
	 */
	private static final char LAQUO = '\u00AB';
	private static final char RAQUO = '\u00BB';

	@Nonnull
	private static final String TEMPLATE_PART_ISSUE = LAQUO + "%1$s" + RAQUO;
	/**
	 * Arguments are 1 for the name, 2 for the issue number and 3 for the formatted date. The name
	 * and its quotes always open the string, which the span indexes in formatIssueAndDate rely on.
	 */
	@Nonnull
	private static final String TEMPLATE_ISSUE_DATE_PERIODICAL = TEMPLATE_PART_ISSUE + " " + "\u2116 " + "%2$s" + " %3$s";
	/**
	 * Leaves out the number sign and argument 2, so the issue number is not shown for
	 * non-periodical publishings.
	 */
	@Nonnull
	private static final String TEMPLATE_ISSUE_DATE_NON_PERIODICAL = TEMPLATE_PART_ISSUE + " " + "%3$s";

	/**
	 * Shown when a row's image has no local file or Picasso fails to load the file.
	 */
	private static final int UNEXISTING_IMAGE = R.drawable.kom_pixel_bbb;
	//смещение типа вью заголовка секции относительно типов наследника
	protected static final int VIEW_TYPE_ADD_HEADER = 0;
	//смещение типа вью индикатора догрузки
	protected static final int VIEW_TYPE_ADD_LOADING_MORE = 1;
	//смещение типа вью баннера
	protected static final int VIEW_TYPE_ADD_BANNER = 2;
	//число типов вью, добавляемых к типам наследника
	protected static final int VIEW_TYPE_ADD_COUNT = 3;
	
	
	/**
	 * Distance from the end of the list at which binding a row asks for more documents. With 50
	 * rows, binding position 30 or later triggers it (30 >= 50 - 20).
	 */
	private static final int COUNT_ITEMS_BEFORE_LOADING_MORE = 20;
	
	@Nonnull
	private final Context mContext;
	@Nonnull
	private final IDocumentsConnector mConnector;
	@Nonnull
	private final List<ListItem2> mItems = new ArrayList<>();
	@Nonnull
	private final Map<String, List<ListItem2>> mItemsByUrls = new HashMap<>();
	@Nonnull
	private BannerTypeProcessor mBannerTypeProcessor;

	/**
	 * Distinct URLs requested in the current batch minus the callbacks received so far.
	 */
	private int mImagesLoadingCounter;
	private final boolean mIsPortrait;
	@Nullable
	private ListItem2<BannerInfo> mBannerItem;
	private int mOriginalBannerPosition = NO_BANNER_POSITION;//позиция, изначально переданная для баннера
	private int mBannerPosition = NO_BANNER_POSITION;//позиция актуального баннера (не id!)
	private static final int NO_BANNER_POSITION = -1;
	@Nullable
	private BannerInfo mSavedBanner;//баннер, повторно обрабатываемый после обновления документов
	private boolean mIsAbleToLoadMore;

	/**
	 * Count of node-id runs seen by createItems, including runs whose category was not found.
	 * Loading more is allowed only while it is at most 1.
	 */
	private int mNodesCount;
	private final int mViewTypeHeader;
	private final int mViewTypeLoadingMore;
	private final int mViewTypeBanner;
	private final int mViewTypeCount;
	/**
	 * Начало цветного фрагмента «номера» в строке.
	 */
	private static final int ISSUE_STARTS_IN_TEMPLATE = 0;
	/**
	 * Добавка к длине названия "номера": две кавычки вокруг названия.
	 * <p>
	 * Сумма <CODE>ISSUE_ENDS_IN_TEMPLATE_ADD_TO_ISSUE_LENGTH</CODE> и
	 * длинны названия - точка, в которой заканчивается цветной фрагмент.
	 */
	private static final int ISSUE_ENDS_IN_TEMPLATE_ADD_TO_ISSUE_LENGTH = 2;

	/**
	 * With subclassTypeCount 4, the subclass uses types 0 to 3, so header is 4, loading is 5,
	 * banner is 6 and the type count is 7.
	 */
	public DocumentsBaseAdapter(@Nonnull Context context, @Nonnull IDocumentsConnector connector,
								boolean isPortrait,
								int subclassTypeCount) {
		super(context);
		mContext = context;
		mConnector = connector;
		mIsPortrait = isPortrait;

		mViewTypeHeader = subclassTypeCount + VIEW_TYPE_ADD_HEADER;
		mViewTypeLoadingMore = subclassTypeCount + VIEW_TYPE_ADD_LOADING_MORE;
		mViewTypeBanner= subclassTypeCount + VIEW_TYPE_ADD_BANNER;
		mViewTypeCount = subclassTypeCount + VIEW_TYPE_ADD_COUNT;

		// One banner processor serves every banner; handleBanner swaps in a new connector for each
		// banner it inserts.
		mBannerTypeProcessor = new BannerTypeProcessor(mContext, mViewTypeBanner, mConnector.isTablet());
	}

	/**
	 * Chooses the processor, and so the layout and view type, for a document row from its tile for
	 * the current orientation.
	 */
	@Nonnull
	protected abstract ITypeProcessor<DocumentsItem> getTypeProcessor(@Nonnull Tile tile, @Nonnull DocumentsItem document);
	/**
	 * Called with the rebuilt rows before any loading rows are appended.
	 */
	protected abstract void indexCells(@Nonnull List<ListItem2> items);
	/**
	 * Number of loading rows appended after the documents when more can be loaded.
	 */
	protected abstract int getNumberOfLoadingMoreItems();
	/**
	 * Called after the loading rows have been appended.
	 */
	protected abstract void indexLoadingCells();

	/**
	 * Joins the main text with an optional " / " suffix, uppercases the whole string, then colors
	 * the main part and the suffix separately. For "News" and "Sport", the result is "NEWS /
	 * SPORT"; characters 0 to 4 get mainColor and 4 to 12 get oneOfColor. A null main text counts
	 * as empty.
	 */
	@Nonnull
	public static SpannableString formatTitle(@Nullable String mainText,
											  @Nullable String oneOfText,
											  int mainColor,
											  int oneOfColor) {
		String correctedOneOfText = oneOfText != null && oneOfText.length() > 0 ? " / "+oneOfText : "";
		if(mainText == null) mainText = "";
		int mainLength = mainText.length();

		SpannableString result = new SpannableString((mainText+correctedOneOfText).toUpperCase());
		ForegroundColorSpan span = new ForegroundColorSpan(mainColor); // Span to set text color to some RGB value
		result.setSpan(span, 0, mainLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Set the text color for the main text

		span = new ForegroundColorSpan(oneOfColor); // Span to set text color to some RGB value
		result.setSpan(span, mainLength, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return result;
	}

	/**
	 * Generate spannable string for pattern: <br/><em>§name§ № §(if isPeriodical)issueNumber§ §date§</em><br/>
	 * Where:<br/>
	 * §name§ - publishing name<br/>
	 * §issueNumber§ - issue number, showing if publishing is periodical<br/>
	 * §date§ - date of publishing<br/>
	 *
	 * <p>Color of the §name§ part, quotes included, is set to publishing color.
	 */
	@Nonnull
	public static SpannableString formatIssueAndDate(@Nonnull DocumentsItem item) {
		// Takes name, periodical flag and color from the item's publishing, and issue number and
		// date from the item.
		Settings.KomPublishing publishing = item.getPublishing();
		return formatIssueAndDate(publishing.name, publishing.isPeriodical, publishing.color, item.getIssueNumber(), item.pubDateUnixTime);
	}

	/**
	 * Generate spannable string for pattern: <br/><em>§name§ № §(if isPeriodical)issueNumber§ §date§</em><br/>
	 * Where:<br/>
	 * §name§ - publishing name<br/>
	 * §issueNumber§ - issue number, showing if publishing is periodical<br/>
	 * §date§ - date of publishing<br/>
	 *
	 * <p>Color of the §name§ part, quotes included, is set to publishing color.
	 */
	@Nonnull
	public static SpannableString formatIssueAndDate(@Nonnull String name, boolean isPeriodical, int color, @Nonnull String issueNumber, long pubDateUnixTime) {
		// The periodical flag is passed on to the date formatter as well as choosing the template.
		String date = DateFormatter.formatTime(pubDateUnixTime, isPeriodical, true);

		String issueDateString;
		if (isPeriodical) {
			issueDateString = String.format(TEMPLATE_ISSUE_DATE_PERIODICAL, name, issueNumber, date);
		} else {
			issueDateString = String.format(TEMPLATE_ISSUE_DATE_NON_PERIODICAL, name, issueNumber, date);
		}

		// The template starts with the opening guillemet, so the span from 0 to the name length
		// plus 2 covers the quoted name. For the name "Daily", characters 0 to 7 are colored.
		SpannableString result = new SpannableString(issueDateString);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			int spanIssueStart = ISSUE_STARTS_IN_TEMPLATE;
			int spanIssueEnd = name.length() + ISSUE_ENDS_IN_TEMPLATE_ADD_TO_ISSUE_LENGTH;
			result.setSpan(span, spanIssueStart, spanIssueEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return result;
	}

	/**
	 * Picks one of three states from the row's image status. If the image is neither loaded nor on
	 * disk, the spinner shows. If the processor has a path, the spinner shows until Picasso loads
	 * the file and then the image shows, or the placeholder on failure. If the image is loaded but
	 * has no path, the placeholder shows at once.
	 */
	protected final <ContentItem> void setImageAndProgress(
			ImageView imageView,
			View progressBar,
			@Nonnull ListItem2<ContentItem> item) {

		ImageStatus status = item.imageStatus;
		ContentItem document = item.contentItem;
		ITypeProcessor<ContentItem> typeProcessor = item.typeProcessor;

		if(!status.isLoaded() && !status.hasPath(item)) {
			progressBar.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.INVISIBLE);
		} else {
			if(status.hasPath(item)) {
				progressBar.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);

				Context context = imageView.getContext();
				Picasso
						.with(context)
						.load(new File(typeProcessor.getPath(document)))
						.into(imageView, new Callback() {
							@Override
							public void onSuccess() {
								progressBar.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
							}

							@Override
							public void onError() {
								progressBar.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								imageView.setImageResource(UNEXISTING_IMAGE);
							}
						});
			} else {
				progressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(UNEXISTING_IMAGE);
			}
		}
	}

	/**
	 * Pending image loads are stopped before the rows are rebuilt. The subclass indexes the
	 * document rows before loading rows exist, and the list is refreshed before downloads start.
	 */
	@Override
	public void handleDocumentsUpdated(@Nonnull Documents documents,
									   boolean isAbleToLoadMore,
									   boolean appendToList) {

		mIsAbleToLoadMore = isAbleToLoadMore;
		mConnector.stopLoadingImages();
		createItems(documents);
		indexCells(mItems);

		if(isLoadableMore()) {
			createLoadingMoreItems();
			indexLoadingCells();
		}

		notifyDataSetChanged();
		startLoadImages();
		// When nothing needs downloading, no handleImageLoaded callback will come, so the screen
		// is reported loaded here.
		if(mImagesLoadingCounter == 0) {
			mConnector.handleScreenLoaded();
		}
		// createItems dropped the banner row, so a saved banner is reinserted at the originally
		// requested position. It is cleared first because handleBanner ignores new banners while
		// one is saved.
		if(mSavedBanner != null) {
			BannerInfo bannerInfo = mSavedBanner;
			mSavedBanner = null;
			handleBanner(bannerInfo, mOriginalBannerPosition);
		}
	}

	/**
	 * With no rows yet, the banner is only saved for the next document update. Otherwise it acts
	 * when no banner is shown, the incoming one is null or it differs from the shown one, and only
	 * while none is saved. A null then removes the current row, and a non-null replaces it.
	 */
	public void handleBanner(@Nullable final BannerInfo bannerInfo, int position) {
		//i. сохр.позицию;
		//ii. если в списке ничего нет, сохраним баннер для дальнейшей обработки
		int oldBannerPosition = mBannerPosition;
		mOriginalBannerPosition = position;
		mBannerPosition = position;
		if(mItems.isEmpty() && mSavedBanner == null) {
			mSavedBanner = bannerInfo;
		} else if (mBannerItem == null || bannerInfo==null || !bannerInfo.equals(mBannerItem.contentItem)){
			//i.если банера еще не было до сих пор, или бан.с входными параметрами отличается от текущего, или пришел нулл(например после ошибки)
			//ii. и сохраненного баннера нет
			if(mSavedBanner == null) {
				if(mBannerItem != null && bannerInfo == null) {
					//если текущий баннер не пуст а входящий пуст, значить удаляем баннер
					mBannerItem = null;
					if (oldBannerPosition != NO_BANNER_POSITION) {
						// Removes by the stored position, so that position has to stay equal to
						// the banner row's index until this call.
						mItems.remove(oldBannerPosition);
					}
					notifyDataSetChanged();
				}
				else {

					if(mBannerItem !=null) {
						//удаляем "старый" баннер
						if (oldBannerPosition != NO_BANNER_POSITION) {
							mItems.remove(oldBannerPosition);
						}
						mBannerItem = null;
					}
					//добавляем новый баннер в список
					if(bannerInfo != null && !mItems.isEmpty()) {
						// Saved again so that the next document update, which clears all rows,
						// inserts this banner once more.
						mSavedBanner = bannerInfo;
						// The connector hands this banner to its subscriber at once and forwards
						// URL clicks to the documents connector.
						mBannerTypeProcessor.setBannerConnector(new IInnerBannerConnector() {
							@Override
							public void subscribeForBanner(@Nonnull INistener<BannerInfo> handler) {
								handler.handle(bannerInfo);
							}
							@Override
							public void handleUrlClick(@Nonnull String url) {
								mConnector.handleUrlClick(url);
							}
							@Override
							public void onCloseBanner() {
							}
						});
						mBannerItem = new ListItem2<>(bannerInfo, mBannerTypeProcessor);
						// The requested position counts content positions, so it is shifted past
						// headers and capped at the list size.
						mBannerPosition = findSuitableBannerPosition(mOriginalBannerPosition);
						mItems.add(mBannerPosition, mBannerItem);
						// The controller exists only after a banner view holder has been created.
						// Before that, the controller is shown when createViewHolderOfView builds
						// it.
						BannerViewController bannerViewController = mBannerTypeProcessor.getBannerViewController();
						if (bannerViewController != null) {
							bannerViewController.showBanner();
						}
					}

					notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Сдвигает позицию баннера на число заголовков секций среди первых
	 * bannerPosition элементов списка.
	 */
	protected int findSuitableBannerPosition(int bannerPosition) {
		int di = 0;
		int i = 0;
		for (ListItem2 listItem : mItems) {
			if (i < bannerPosition) {
				if (listItem.typeParams.viewType == mViewTypeHeader) {
					++di;
				}
				++i;
			} else {
				break;
			}
		}
		return Math.min(bannerPosition+di, mItems.size());
	}

	/**
	 * Also called from a header's root-view listener with a null parent. It opens whatever link
	 * the row's processor builds, and does nothing when that link is null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem2 item = getItem(position);
		INodeLink node = item.createNodeLink();
		if (node != null) {
			mConnector.handleLinkClick(node);
		}
	}

	/**
	 * Document rows report true by default, and headers, banners and loading rows report false.
	 * Header taps are handled by a listener on the header view instead.
	 */
	@Override
	public final boolean isEnabled(int position) {
		ListItem2 item = mItems.get(position);
		return item.isClickable();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Nullable
	@Override
	public ListItem2 getItem(int position) {
		// Returns null for positions past the end, and getItemViewType falls back to the header
		// type in that case.
		return mItems.size() > position ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position)!=null ? getItem(position).typeParams.viewType : mViewTypeHeader;
	}

	@Override
	public final int getViewTypeCount() {
		return mViewTypeCount;
	}

	@Override
	protected int getItemViewResId(int position) {
		ListItem2 item = getItem(position);
		return item.typeParams.resourceId;
	}

	@Override
	@Nonnull
	protected Object createViewHolderOfView(@Nonnull View view, int position) {
		ListItem2 node = getItem(position);
		ITypeProcessor<Object> typeProcessor = node.typeProcessor;
		return typeProcessor.createViewHolderOfView(view);
	}

	/**
	 * Binds the row's data, then its image if the holder exposes both an image and a progress
	 * view; the banner holder has no image view, so it is skipped. Binding a row near the end may
	 * then request more documents.
	 */
	@Override
	protected void fillViewHolderByData(@Nonnull Object holderObject, @Deprecated @Nonnull View view, int position) {
		IViewHolder viewHolder = (IViewHolder) holderObject;
		ListItem2 item = getItem(position);
		item.fillViewHolderByData(viewHolder, position);
		ImageView iv = viewHolder.getImageView();
		View progressView = viewHolder.getProgressView();
		if (iv != null && progressView != null) {
			setImageAndProgress(iv, progressView, item);
		}
		loadMoreIfNecessary(position);
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		//Фиксируются только заголовки секций.
		return viewType == mViewTypeHeader;
	}

	/**
	 * Each callback decrements the counter. Only rows whose current URL still equals the reported
	 * one get the path and the loaded flag. The list is refreshed once, on the last image or when
	 * the counter runs out, rather than for each image.
	 */
	@Override
	public void handleImageLoaded(@Nonnull String url, @Nullable String path, boolean isLastImage) {
		mImagesLoadingCounter--;
		List<ListItem2> itemsByUrl = mItemsByUrls.get(url);
		if (itemsByUrl != null) {
			for (ListItem2 item : itemsByUrl) {
				if (item != null && url.equals(item.getUrl())) {
					item.setDownloadedUrlPath(url, path);
					item.imageStatus.setLoaded(true);

					//прогреваем кеш пикассо, чтобы картинка потом загрузилась быстрее
					if (path != null) {
						Picasso.with(mContext)
								.load(new File(path))
								.fetch();
					}
				}
			}

			if (isLastImage || mImagesLoadingCounter <= 0) {
				notifyDataSetChanged();
				mConnector.handleScreenLoaded();
			}
		}
	}

	/**
	 * Reports a banner impression on every scroll callback while the banner row is in range. With
	 * firstVisibleItem 10 and visibleItemCount 5, positions 10 to 14 count.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mBannerPosition != NO_BANNER_POSITION &&
				(mBannerPosition >= firstVisibleItem &&
						mBannerPosition < firstVisibleItem + visibleItemCount)) {
			mConnector.sendBannerShownEvent();
		}
	}

	/**
	 * Two nulls are equal, so consecutive documents without a node id stay in one section.
	 */
	private boolean equals(@Nullable String a, @Nullable String b) {
		return (a == null && b == null) || (a != null && a.equals(b));
	}


	/**
	 * Resets the banner state along with the rows. A header is added at each change of node id,
	 * not once per node, so ids A, A, B, A give three headers and mNodesCount 3. No header is
	 * added if the category lookup returns null, but the run is still counted.
	 */
	private void createItems(@Nonnull Documents documents) {
		int count = documents.getDocumentsCount();
		String lastNodeid = null;
		mItems.clear();
		mBannerItem = null;
		mBannerPosition = NO_BANNER_POSITION;
		mNodesCount = 0;
		ITypeProcessor<RubricatorItem> headerTypeProcessor = new HeaderTypeProcessor(mViewTypeHeader);
		for (int i = 0; i < count; ++i) {
			DocumentsItem document = documents.getDocument(i);
			String nodeId = document.nodeId;

			if (!equals(lastNodeid, nodeId)) {
				lastNodeid = nodeId;
				RubricatorItem node = documents.getCategoryById(nodeId);
				if (node != null) {
					ListItem2<RubricatorItem> headerItem = new ListItem2<>(node, headerTypeProcessor);
					mItems.add(headerItem);
				}
				mNodesCount++;
			}

			Tile tile = mIsPortrait ?
					document.getTilePortrait() :
					document.getTileLandscape();

			ITypeProcessor<DocumentsItem> itemTypeProcessor = getTypeProcessor(tile, document);
			ListItem2<DocumentsItem> item = new ListItem2<>(document, itemTypeProcessor);
			// Restores an earlier download for this document when it still matches, so
			// startLoadImages can skip it.
			setImageStatus(item);
			mItems.add(item);
		}
	}

	/**
	 * Each row has its own instance. The loaded flag is also set when a download returned no path,
	 * which is how setImageAndProgress tells a failure from pending.
	 */
	protected static class ImageStatus {
		private boolean mIsLoaded;

		public boolean isLoaded() {
			return mIsLoaded;
		}

		public void setLoaded(boolean b) {
			mIsLoaded = b;
		}

		public <ContentItem>boolean hasPath(@Nonnull ListItem2<ContentItem> item) {
			return item.typeProcessor.getPath(item.contentItem) != null;
		}
	}

	/**
	 * One row object is added count times, so all loading rows share it and its image status. The
	 * content item is a non-null placeholder that the loading processor never reads.
	 */
	private void createLoadingMoreItems() {
		int count = getNumberOfLoadingMoreItems();
		ITypeProcessor<Object> typeProcessor = new LoadingMoreTypeProcessor(mViewTypeLoadingMore);
		Object contentItem = "";
		ListItem2<Object> lastItem = new ListItem2<>(contentItem, typeProcessor);
		for (int i = 0; i < count; ++i) {
			mItems.add(lastItem);
		}
	}

	/**
	 * Keeps a previous download only if a path exists and the recorded URL equals the row's
	 * current URL; otherwise both are cleared and the row is marked not loaded. If a document's
	 * URL changes from u1 to u2, the recorded u1 no longer matches, so the image is fetched again.
	 */
	private <ContentItem> void setImageStatus(@Nonnull ListItem2<ContentItem> item) {
		ContentItem contentItem = item.contentItem;
		ITypeProcessor<ContentItem> typeProcessor = item.typeProcessor;

		String urlenew = item.getUrl();
		String oldurl = typeProcessor.getDownloadedUrl(contentItem);
		String path = typeProcessor.getPath(contentItem);
		if (path == null || oldurl == null || !oldurl.equals(urlenew)) {
			path = oldurl = null;
		}

		if (oldurl == null) {
			typeProcessor.setDownloadedUrlPath(contentItem, null, null);
			item.imageStatus.setLoaded(false);
		} else {
			typeProcessor.setDownloadedUrlPath(contentItem, oldurl, path);
			item.imageStatus.setLoaded(true);
		}
	}

	/**
	 * Rows with a path or already marked loaded are skipped, including loaded rows whose download
	 * returned no path.
	 */
	private void startLoadImages() {
		mItemsByUrls.clear();
		mImagesLoadingCounter = 0;
		for (ListItem2 item : mItems) {
			final String url = item.getUrl();
			if (url != null) {
				//грузить, если нет пути к уже загруженному файлу и картинка еще не загружена
				if (!item.imageStatus.hasPath(item)
						&& !item.imageStatus.isLoaded()) {
					loadImage(item, url);
				}
			}
		}
	}

	/**
	 * Only the first row for a URL sends a request and counts it. Three rows sharing one URL give
	 * one request, a counter of 1 and a list of three rows.
	 */
	private void loadImage(@Nonnull ListItem2 item, @Nonnull String url) {
		List<ListItem2> items = mItemsByUrls.get(url);
		if (items == null) {
			items = new ArrayList<>();
			mItemsByUrls.put(url, items);
			mConnector.loadImage(url, this);
			mImagesLoadingCounter++;
		}

		items.add(item);
	}

	/**
	 * More documents are loaded only for a list with at most one section, and only while the last
	 * update allowed it.
	 */
	private boolean isLoadableMore() {
		return mNodesCount <= 1 && mIsAbleToLoadMore;
	}

	private void loadMoreIfNecessary(int position) {
		if(isLoadableMore() && position >= getCount() - COUNT_ITEMS_BEFORE_LOADING_MORE) {
			mConnector.loadMoreDocuments();
		}
	}

	/**
	 * Image binding happens only when both getters return non-null.
	 */
	protected static interface IViewHolder {
		@Nullable ImageView getImageView();
		@Nullable View getProgressView();
	}

	private static class NoImagesViewHolder implements IViewHolder {
		@Nullable public ImageView getImageView() {return null;}
		@Nullable public View getProgressView() {return null;}
	}

	/**
	 * A list row that keeps its content together with the processor that interprets it. Type
	 * params are read once at construction, and every call delegates to the processor with the
	 * content item.
	 */
	protected static class ListItem2<ContentItem> {
		@Nonnull public final TypeParams typeParams;
		@Nonnull public final ITypeProcessor<ContentItem> typeProcessor;
		@Nonnull public final ContentItem contentItem;
		@Nonnull public final ImageStatus imageStatus;

		public ListItem2(@Nonnull ContentItem item, @Nonnull ITypeProcessor<ContentItem> typeProcessor) {
			contentItem = item;
			this.typeProcessor = typeProcessor;
			typeParams = this.typeProcessor.getTypeParams();
			imageStatus = new ImageStatus();
		}

		@Nullable
		public INodeLink createNodeLink() {
			return typeProcessor.createNodeLink(contentItem);
		}

		public boolean isClickable() {
			return typeProcessor.isClickable(contentItem);
		}

		public void fillViewHolderByData(@Nonnull IViewHolder viewHolder, int position) {
			typeProcessor.fillViewHolderByData(viewHolder, contentItem, position);
		}

		@Nullable
		public String getUrl() {
			return typeProcessor.getUrl(contentItem);
		}

		public void setDownloadedUrlPath(@Nullable String url, @Nullable String path) {
			typeProcessor.setDownloadedUrlPath(contentItem, url, path);
		}
	}

	/**
	 * viewType must fall inside getViewTypeCount, and resourceId is the layout inflated for the
	 * row.
	 */
	protected static class TypeParams {
		public final int viewType;
		public final int resourceId;
		public final boolean isPinned;
		public final boolean isLoadingItem;

		public TypeParams(int viewType, int resourceId, boolean isPinned, boolean isLoadingItem) {
			this.viewType = viewType;
			this.resourceId = resourceId;
			this.isPinned = isPinned;
			this.isLoadingItem = isLoadingItem;
		}
	}

	/**
	 * Strategy for one kind of row. The adapter never inspects content itself: URL, recorded
	 * download, link, clickability and view binding all go through these methods.
	 */
	protected static interface ITypeProcessor<ContentItem> {
		@Nonnull TypeParams getTypeParams();
		@Nullable String getUrl(@Nonnull ContentItem item);
		@Nullable String getDownloadedUrl(@Nonnull ContentItem item);
		@Nullable String getPath(@Nonnull ContentItem item);
		void setDownloadedUrlPath(@Nonnull ContentItem item, @Nullable String url, @Nullable String path);
		@Nullable INodeLink createNodeLink(@Nonnull ContentItem item);
		boolean isClickable(@Nonnull ContentItem item);
		@Nonnull IViewHolder createViewHolderOfView(@Nonnull View view);
		void fillViewHolderByData(@Nonnull IViewHolder v, @Nonnull ContentItem item, int position);
	}

	/**
	 * Document rows are never pinned or loading rows, are always clickable, and link to the
	 * document's type, id, title and publishing.
	 */
	protected static abstract class DocumentsItemTypeProcessor implements ITypeProcessor<DocumentsItem> {
		@Nonnull private final TypeParams mTypeParams;

		public DocumentsItemTypeProcessor(int viewType, int resourceId) {
			mTypeParams = new TypeParams(viewType, resourceId, false, false);
		}

		@Override @Nonnull public final TypeParams getTypeParams() {
			return mTypeParams;
		}

		@Override @Nullable public final INodeLink createNodeLink(@Nonnull DocumentsItem item) {
			return new NodeLink(item.type, item.uniqueId, item.title, item.publishingId);
		}

		@Override
		public boolean isClickable(@Nonnull DocumentsItem item) {
			return true;
		}
	}

	/**
	 * No URL is returned, so startLoadImages never requests an image for these rows. Recording a
	 * download does nothing.
	 */
	private static abstract class NoImageTypeProcessor<ContentItem> implements ITypeProcessor<ContentItem> {
		@Override @Nullable public String getUrl(@Nonnull ContentItem item) {
			return null;
		}

		@Override @Nullable public String getDownloadedUrl(@Nonnull ContentItem item) {
			return null;
		}

		@Override @Nullable public String getPath(@Nonnull ContentItem item) {
			return null;
		}

		@Override public void setDownloadedUrlPath(@Nonnull ContentItem item, @Nullable String url, @Nullable String path) {
		}
	}

	/**
	 * The same no-image behaviour for document rows, keeping the document link and click rules.
	 */
	protected static abstract class NoImageDocumentsItemTypeProcessor extends DocumentsItemTypeProcessor {
		public NoImageDocumentsItemTypeProcessor(int viewType, int resourceId) {
			super(viewType, resourceId);
		}

		@Override @Nullable public String getUrl(@Nonnull DocumentsItem item) {
			return null;
		}

		@Override @Nullable public String getDownloadedUrl(@Nonnull DocumentsItem item) {
			return null;
		}

		@Override @Nullable public String getPath(@Nonnull DocumentsItem item) {
			return null;
		}

		@Override public void setDownloadedUrlPath(@Nonnull DocumentsItem item, @Nullable String url, @Nullable String path) {
		}
	}

	/**
	 * One instance serves every banner row. It keeps the controller of the most recently created
	 * banner view, which handleBanner uses to show a newly inserted banner.
	 */
	private static final class BannerTypeProcessor extends NoImageTypeProcessor<BannerInfo> {
		@Nonnull private final TypeParams mTypeParams;
		@Nonnull private final Context mContext;
		@Nullable private IInnerBannerConnector mBannerConnector;
		@Nullable private BannerViewController mBannerViewController;
		private final boolean mIsTablet;

		public BannerTypeProcessor(@Nonnull Context context, int viewType, boolean isTablet) {
			mContext = context;
			mTypeParams = new TypeParams(
					viewType,
					R.layout.kom_inner_banner_shadowed_layout,
					/*isPinned*/false,
					/*isLoadingItem*/false);
			mIsTablet = isTablet;
		}

		public void setBannerConnector(@Nullable IInnerBannerConnector bannerConnector) {
			mBannerConnector = bannerConnector;
		}

		@Nullable
		public BannerViewController getBannerViewController() {
			return mBannerViewController;
		}

		@Override
		@Nonnull public TypeParams getTypeParams() {
			return mTypeParams;
		}

		@Override
		@Nullable public INodeLink createNodeLink(@Nonnull BannerInfo bannerInfo) {
			return null;
		}

		@Override
		public boolean isClickable(@Nonnull BannerInfo bannerInfo) {
			return false;
		}

		/**
		 * setBannerConnector must run first; handleBanner sets it before inserting the row. A new
		 * controller is made for each view, and the view is hidden if the banner reports an error.
		 */
		@Override
		@Nonnull public IViewHolder createViewHolderOfView(@Nonnull final View view) {
			if(mBannerConnector == null) {
				throw new IllegalStateException("No banner connector specified");
			}
			mBannerViewController = new BannerViewController(
					mContext, view, mBannerConnector, BannerViewController.TYPE_INNER, mIsTablet, false);
			view.setVisibility(View.VISIBLE);
			mBannerViewController.showBanner();
			mBannerViewController.setErrorListener(new IListener<String>() {
				@Override public void handle(@Nullable String obj) {
					view.setVisibility(View.GONE);
				}
			});
			return new IViewHolder() {
				@Override
				@Nullable public ImageView getImageView() {
					return null;
				}

				// The banner layout is returned as the progress view, but with no image view,
				// setImageAndProgress is never run for banners.
				@Override @Nullable public View getProgressView() {
					return mBannerViewController.getLayout();
				}
			};
		}

		@Override
		public void fillViewHolderByData(@Nonnull IViewHolder v, @Nonnull BannerInfo item, int position) {
		}
	}

	private static final class LoadingMoreTypeProcessor extends NoImageTypeProcessor<Object> {
		/**
		 * One stateless holder is shared by all loading views, since nothing is bound into them.
		 */
		@Nonnull private static final NoImagesViewHolder LOADING_MORE_VIEW_HOLDER = new NoImagesViewHolder();
		@Nonnull private final TypeParams mTypeParams;

		public LoadingMoreTypeProcessor(int viewType) {
			mTypeParams = new TypeParams(viewType, R.layout.kom_documents_loading_more_item, /*isPinned*/false, /*isLoadingItem*/true);
		}

		@Override @Nonnull
		public TypeParams getTypeParams() {
			return mTypeParams;
		}

		@Override @Nullable
		public INodeLink createNodeLink(@Nonnull Object item) {
			return null;
		}

		@Override public boolean isClickable(@Nonnull Object item) {
			return false;
		}

		@Override @Nonnull
		public IViewHolder createViewHolderOfView(@Nonnull View view) {
			//индикатор не имеет info
			return LOADING_MORE_VIEW_HOLDER;
		}

		@Override
		public void fillViewHolderByData(@Nonnull IViewHolder v, @Nonnull Object item, int position) {
		}
	}

	/**
	 * A lookup may return null if the layout lacks that id, which is why the button is checked
	 * before use.
	 */
	private static class HeadersItemViewHolder extends NoImagesViewHolder {
		public final View rootview;
		public final TextView titleView;
		public final View button;

		public HeadersItemViewHolder(@Nonnull View view) {
			rootview = view.findViewById(R.id.shortdocuments_header_rootview);
			titleView = (TextView) view.findViewById(R.id.shortdocuments_header);
			button = view.findViewById(R.id.shortdocument_header_button);
		}
	}

	/**
	 * A header opens its section only when the node has a template other than none and reports
	 * more content.
	 */
	private static boolean isHeaderClickable(@Nullable RubricatorItem node) {
		return node != null && !ETemplateType.isNone(node.getTemplate()) && node.isHasMore();
	}

	/**
	 * Not static, so its click listener can reach onItemClick, getItemId and mContext of the
	 * adapter.
	 */
	private final class HeaderTypeProcessor extends NoImageTypeProcessor<RubricatorItem> {
		@Nonnull private final TypeParams mTypeParams;

		public HeaderTypeProcessor(int viewType) {
			mTypeParams = new TypeParams(viewType, R.layout.kom_documents_documents_header, /*isPinned*/true, /*isLoadingItem*/false);
		}

		@Override @Nonnull
		public TypeParams getTypeParams() {
			return mTypeParams;
		}

		@Override @Nullable
		public INodeLink createNodeLink(@Nonnull RubricatorItem node) {
			INodeLink result = !isHeaderClickable(node)
					? null
					: new NodeLink(
							node.getTemplate(), node.getId(), node.getTitle(), node.getPublishingId());
			return result;
		}

		/**
		 * Kept false so the list's own item click does not fire. Taps go through the root-view
		 * listener set in fillViewHolderByData, which leads to createNodeLink.
		 */
		@Override public boolean isClickable(@Nonnull RubricatorItem node) {
			return false;
		}

		@Override @Nonnull
		public IViewHolder createViewHolderOfView(@Nonnull View view) {
			return new HeadersItemViewHolder(view);
		}

		@Override
		public void fillViewHolderByData(
				@Nonnull IViewHolder holderObject,
				@Nonnull RubricatorItem node,
				final int position) {
			if (holderObject instanceof HeadersItemViewHolder) {
				HeadersItemViewHolder holder = (HeadersItemViewHolder) holderObject;
				TextView header = holder.titleView;
				header.setText(node.getTitle());
				View button = holder.button;
				final View rootview = holder.rootview;
				if(button != null) {
					// Header views are recycled, so the listener is set or cleared on every bind;
					// otherwise a header that cannot be opened could keep another section's
					// listener.
					if(isHeaderClickable(node)) {
						button.setVisibility(View.VISIBLE);
						rootview.setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Uses the position captured at bind time, so onItemClick
										// builds the link from this header. An analytics event is
										// then logged with the item id, which equals the position.
										DocumentsBaseAdapter.this.onItemClick
												(null, v, position, getItemId(position));
										Map<String, String> flurryArgument = new HashMap<>();
										flurryArgument.put(mContext.getString(R.string.flurry_argument_id), String.valueOf(getItemId(position)));
										FlurryAgent.logEvent(mContext.getResources().getString(
												R.string.event_template_all_section_documents, flurryArgument));
									}
								}
						);
					} else {
						button.setVisibility(View.GONE);
						rootview.setOnClickListener(null);
					}
				}
			}
		}
	}
}
