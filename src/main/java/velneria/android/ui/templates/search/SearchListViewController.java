/*
 * Connects the search screen's ListView, its fixed header view and its soft-keyboard root to a
 * SearchListViewAdapter, and turns their events into calls on the ISearchListViewController host.
 * The constructor registers a response handler with the host. Each response replaces all adapter
 * rows, decides whether more pages may load and sets up the header. Scrolling near the end of the
 * list appends a progress row and asks the host for more through triggerReloadingByPullUp.
 * initClass keeps no reference, so the instance stays reachable only through the listeners and the
 * handler it registers.
 */
package velneria.android.ui.templates.search;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.types.SearchDocumentType;
import velneria.android.ui.utils.view.EndlessScrollListener;
import velneria.android.ui.utils.view.RelativeLayoutThatDetectsSoftKeyboard;

public class SearchListViewController
{

	private static final int ENDLESS_VISIBLE_THRESHOLD = 1;
	@Nonnull
	private Context mContext;
	@Nonnull
	private ISearchListViewController mISearchListViewController;
	/**
	 * Query of the last handled response; each new response is compared with it to decide whether
	 * to scroll back to the top.
	 */
	@Nonnull
	private String mLastRequestQuery;
	@Nonnull
	private SearchViewHolder mSearchViewHolder;

	@Nonnull
	private SearchListViewAdapter mSearchListViewAdapter;
	/**
	 * Set by each response; while it is false, scrolling near the end does nothing.
	 */
	private boolean mShouldLoadMore;

	public interface ISearchListViewController
	{

		void setOnLoadedDataHandler(@Nonnull SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler searchResponseDocumentsLoadedHandler);

		void handleLinkClick(@Nonnull PageManager.INodeLink nodeLink);

		void triggerReloadingByPullUp();

		void showAccuracyView();

		void hideKeyboard();

		void setKeyboardState(final boolean isShown);

	}

	@Nonnull
	private EndlessScrollListener mEndlessScrollListener = new EndlessScrollListener(ENDLESS_VISIBLE_THRESHOLD)
	{

		@Override
		public void onLoadMore(int page, int totalItemsCount)
		{
			if (mShouldLoadMore)
			{
				// No progress row is added when the adapter holds exactly one row, but a request
				// is still triggered.
				if (mSearchListViewAdapter.getCount() != 1)
					mSearchListViewAdapter.showWaitItem();

				mISearchListViewController.triggerReloadingByPullUp();
			}
		}

	};
	/**
	 * Indexed by the request period; entry 0 means no label, so the period text is left blank, and
	 * only periods 0 to 4 have an entry.
	 */
	private static final int PERIODS_LABELS[] = {
		0,
		R.string.kom_search_header_partition_day,
		R.string.kom_search_header_partition_week,
		R.string.kom_search_header_partition_month,
		R.string.kom_search_header_partition_year,
	};
	SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler mISearchResponseNodesLoadedHandler = new SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler()
	{

		@Override
		public void handleResponse(@Nonnull SearchListViewItem aData, @Nonnull SearchRequestItem aRequestItem)
		{
			// More pages are expected only when the response holds more documents than the request
			// offset: offset 20 with 35 documents sets true, and offset 20 with 20 documents sets
			// false.
			mShouldLoadMore = aData.documents.size() - aRequestItem.offset > 0;
			mEndlessScrollListener.resetPreviousState();

			boolean isNewSearch = !aRequestItem.query.equals(mLastRequestQuery);
			mLastRequestQuery = aRequestItem.query;
			//scroll to top only for new search!!!
			if (isNewSearch)
			{
				final ListView listView = mSearchViewHolder.listview;
				// Posted rather than run directly, so it executes after this handler has replaced
				// the rows below.
				listView.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						if (listView.getCount() > 0)
							listView.setSelection(0);
					}
				}, 0);
			}

			// Rows are replaced rather than appended, so each response's documents become the
			// whole list shown.
			mSearchListViewAdapter.clean();
			List<SearchListViewAdapterItem> searchListViewAdapterItems = SearchListViewAdapterItem.createList(aData.documents);

			// Header state: an empty query hides the header, no results shows the nothing-found
			// message, an empty node name shows the all-partition message with the period, and
			// otherwise the node message is set without changing visibility.
			if(aRequestItem.query.isEmpty()){
				hideHeader();
			}else if(searchListViewAdapterItems.isEmpty()){
				showHeader();
				fillHeaderAsEmpty();
			}else if(aRequestItem.nodeName.isEmpty()){
				showHeader();
				fillHeaderAsHeader(aRequestItem.period);
			}else if(!aRequestItem.query.isEmpty()){
				fillHeaderWithNode(aRequestItem.period,aRequestItem.nodeName);
			}

			mSearchListViewAdapter.add(searchListViewAdapterItems);
			mSearchListViewAdapter.notifyDataSetChanged();
		}

	};

	SearchListViewAdapter.ISearchAdapter mISearchAdapter = new SearchListViewAdapter.ISearchAdapter()
	{
		@Override
		public void choiseItem(@Nonnull SearchDocumentType aDocument)
		{
			// The unique id is passed as a string, together with the document's type, title and
			// publishingId.
			final PageManager.NodeLink nodeLink = new PageManager.NodeLink(aDocument.type, String.valueOf(aDocument.uniqueId), aDocument.title, aDocument.publishingId);

			mISearchListViewController.handleLinkClick(nodeLink);
		}

		@Override
		public void accuratlyEvent()
		{
			// The keyboard is hidden before the accuracy view is shown.
			mISearchListViewController.hideKeyboard();
			mISearchListViewController.showAccuracyView();
		}



	};


	private static final class SearchViewHolder
	{

		@Nonnull
		public RelativeLayoutThatDetectsSoftKeyboard rootview;
		@Nonnull
		public ListView listview;
		@Nonnull
		public SearchListViewAdapter.SearchHeaderHolder headerHolder;

		private SearchViewHolder(@Nonnull View aView)
		{
			rootview  = (RelativeLayoutThatDetectsSoftKeyboard)aView.findViewById(R.id.kom_search_fragment_root_view);
			listview = (ListView)aView.findViewById(R.id.kom_search_fragment_listview);
			headerHolder = new SearchListViewAdapter.SearchHeaderHolder(aView.findViewById(R.id.kom_search_header_layoutView));
		}
	}

	public SearchListViewController(@Nonnull Context context, @Nonnull View view, @Nonnull ISearchListViewController iSearchListViewController, @Nullable String lastRequestQuery, @Nonnull KomFragment.ISettingsHolder aSettingsHolder)
	{
		mContext = context;
		mISearchListViewController = iSearchListViewController;
		// A null query becomes empty, so the first response with any non-empty query counts as a
		// new search.
		mLastRequestQuery = lastRequestQuery == null ? "" : lastRequestQuery;
		mSearchListViewAdapter = new SearchListViewAdapter(mContext, null, mISearchAdapter, aSettingsHolder);

		mSearchViewHolder = new SearchViewHolder(view);
		mSearchViewHolder.listview.setAdapter(mSearchListViewAdapter);
		mSearchViewHolder.listview.setOnScrollListener(mEndlessScrollListener);
		// The header in the fragment layout, outside the list rows, also routes its button to
		// accuratlyEvent.
		mSearchViewHolder.headerHolder.accurate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View aView)
			{
				mISearchAdapter.accuratlyEvent();
			}
		});

		mSearchViewHolder.rootview.setListener(new RelativeLayoutThatDetectsSoftKeyboard.Listener() {
			@Override
			public void onSoftKeyboardShown(final boolean isShowing)
			{
				mISearchListViewController.setKeyboardState(isShowing);
			}
		});

		// Registered last, after the adapter and views exist, because every response writes to
		// both.
		iSearchListViewController.setOnLoadedDataHandler(mISearchResponseNodesLoadedHandler);
	}

	public static void initClass(@Nonnull Context context, @Nonnull View view, @Nonnull ISearchListViewController iSearchListViewController, @Nullable String lastRequestQuery, @Nonnull KomFragment.ISettingsHolder aSettingsHolder)
	{
		new SearchListViewController(context,
		                             view,
		                             iSearchListViewController,
		                             lastRequestQuery,
		                             aSettingsHolder);
	}

	private void showHeader()
	{
		mSearchViewHolder.headerHolder.view.setVisibility(View.VISIBLE);
	}

	private void hideHeader()
	{
		mSearchViewHolder.headerHolder.view.setVisibility(View.GONE);

	}

	private void fillHeaderAsHeader(int aPeriod){
		final SearchListViewAdapter.SearchHeaderHolder holder = mSearchViewHolder.headerHolder;
		holder.message.setText(R.string.kom_search_header_all_partition);
		holder.period.setText(PERIODS_LABELS[aPeriod] == 0 ? "" : mContext.getString(PERIODS_LABELS[aPeriod]));
	}
	private void fillHeaderWithNode(int aPeriod,String aNodeName){
		final SearchListViewAdapter.SearchHeaderHolder holder = mSearchViewHolder.headerHolder;
		String message = mContext.getString(R.string.kom_search_header_node_partition);
		// The resource string is used as a format pattern, with the node name as its argument.
		holder.message.setText(String.format(message,aNodeName));
		holder.period.setText(PERIODS_LABELS[aPeriod] == 0 ? "" : mContext.getString(PERIODS_LABELS[aPeriod]));
	}
	private void fillHeaderAsEmpty(){
		final SearchListViewAdapter.SearchHeaderHolder holder = mSearchViewHolder.headerHolder;
		holder.message.setText(R.string.kom_search_header_nothing_found);
		holder.period.setText("");
	}

}
