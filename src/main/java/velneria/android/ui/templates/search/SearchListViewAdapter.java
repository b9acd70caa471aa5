/*
 * Backs a search result ListView with rows of four kinds kept in one list: a header whose button
 * fires accuratlyEvent, a progress row, a nothing-found header, and document rows. getView picks a
 * layout from each item's type and reuses a recycled view only when its tag holds the matching
 * holder class. It routes clicks to the ISearchAdapter callback given at construction.
 * HighLightText removes [[[ and ]]] markers from text and turns each enclosed range into a colored
 * span for titles and descriptions. Callers change rows through clean, add and the wait-item
 * methods, and only the wait-item methods call notifyDataSetChanged themselves.
 */
package velneria.android.ui.templates.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.documents.DocumentsPhoneAdapter;
import velneria.android.ui.types.SearchDocumentType;
import velneria.android.ui.utils.view.ButtonWithSelector;
import velneria.android.ui.utils.view.LetterSpacingTextView;

public class SearchListViewAdapter extends BaseAdapter
{
	@Nonnull private Context mContext;
	@Nonnull private LayoutInflater mInflater;
	/**
	 * Rows in display order; getCount, getItem and every position-based method read this list
	 * directly, so changes show on screen only after notifyDataSetChanged.
	 */
	@Nonnull private final List<SearchListViewAdapterItem> mData = new ArrayList<SearchListViewAdapterItem>();
	@Nonnull private ISearchAdapter mISearchAdapter;
	/**
	 * Resolves a document's publishingId to its publishing name, color and periodical flag when a
	 * document row is bound.
	 */
	@Nonnull private final KomFragment.ISettingsHolder mSettingsHolder;



	/**
	 * Caches the header layout's views; getView stores it as the view tag, and the controller also
	 * builds one for the header placed in the fragment layout.
	 */
	public static final class SearchHeaderHolder
	{
		@Nonnull public final View view;
		@Nonnull public final TextView message;
		@Nonnull public final TextView period;
		@Nonnull public final ButtonWithSelector accurate;



		public SearchHeaderHolder(@Nonnull View aView)
		{
			view = aView;
			message = (TextView)view.findViewById(R.id.kom_search_header_message_textview);
			period = (TextView)view.findViewById(R.id.kom_search_header_period_textview);
			accurate = (ButtonWithSelector)view.findViewById(R.id.kom_search_header_accuratly_button);
		}



	}



	/**
	 * View lookups for one document row, stored as the row view's tag so rebinding a recycled row
	 * skips findViewById.
	 */
	public static final class SearchItemHolder
	{
		@Nonnull public final LetterSpacingTextView date;
		@Nonnull public final TextView title;
		@Nonnull public final TextView description;
		@Nonnull public final View shadowview;

		public SearchItemHolder(@Nonnull View aView)
		{
			date = (LetterSpacingTextView)aView.findViewById(R.id.shortdocument_issueAndDate_text);
			title = (TextView)aView.findViewById(R.id.shortdocument_titleAndSubtitle);
			description = (TextView)aView.findViewById(R.id.shortdocument_description);
			// The shadow view is the row's click target; getView sets its listener again on every
			// bind.
			shadowview = aView.findViewById(R.id.kom_search_item_shadow_view);
		}
	}



	/**
	 * Holds the progress bar of the row that showWaitItem appends at the end of the list.
	 */
	public static final class SearchWaitItemHolder
	{
		@Nonnull public final ProgressBar progressBar;



		public SearchWaitItemHolder(@Nonnull View aView)
		{
			progressBar = (ProgressBar)aView.findViewById(R.id.kom_search_wait_item_progressbar);
		}
	}



	/**
	 * Turns text containing [[[ ]]] markers into SpannableStrings: the markers are removed and
	 * each enclosed range gets a foreground color span.
	 */
	public static final class HighLightText
	{
		@Nonnull
		private static final String STRING_EMPTY = "";
		@Nonnull
		private static final String QUOTES_LEFT = "[[[";
		@Nonnull
		private static final String QUOTES_RIGHT = "]]]";
		@Nonnull
		private static final String STRING_DIVIDER = " / ";



		/**
		 * Each point is one marked range, with x as its start and y as its exclusive end, measured
		 * in the marker-free text held in text.
		 */
		public static final class HighLightData
		{
			@Nonnull 
			public List<Point> points;
			@Nonnull 
			public String text;

			public HighLightData(@Nonnull List<Point> aPoints, @Nonnull String aText)
			{
				points = aPoints;
				text = aText;
			}
		}

		/**
		 * Colors each marked range and keeps the original letter case; for example "a[[[bc]]]d"
		 * becomes "abcd" with "bc" colored.
		 */
		@Nonnull
		public static SpannableString highLightText(@Nonnull String aText, int colorHighLightTextSubTitle)
		{
			HighLightData highLightData = getEntryPairSigns(aText, 0);
			SpannableString spannableString = new SpannableString(highLightData.text);

			for (Point selectionBounds : highLightData.points)
			{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighLightTextSubTitle);
				spannableString.setSpan(foregroundColorSpan, selectionBounds.x, selectionBounds.y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spannableString;
		}

		/**
		 * Builds "TITLE / SUBTITLE" in upper case with markers removed from both parts; null parts
		 * count as empty, and the divider is added only when the subtitle is non-empty.
		 */
		@Nonnull
		public static SpannableString highLightTitle(@Nullable String aTitle, @Nullable String aSubTitle, int colorSubTitle, int colorHighLightTextSubTitle)
		{

			if (aSubTitle == null)
				aSubTitle = STRING_EMPTY;
			if (aTitle == null)
				aTitle = STRING_EMPTY;

			boolean subTitleExist = aSubTitle != null && aSubTitle.length() > 0;
			String divider = subTitleExist ? STRING_DIVIDER : STRING_EMPTY;

			HighLightData highLightDataTitle = getEntryPairSigns(aTitle, 0);
			HighLightData highLightDataSubTitle = getEntryPairSigns(aSubTitle, 0);
			String concatedString = new StringBuilder(highLightDataTitle.text).append(divider).append(highLightDataSubTitle.text).toString();

			SpannableString spannableString = new SpannableString(concatedString.toUpperCase());

			ForegroundColorSpan foregroundColorSpanSubTitle = new ForegroundColorSpan(colorSubTitle);
			// The subtitle color starts right after the title, so the divider is drawn in the
			// subtitle color too.
			spannableString.setSpan(foregroundColorSpanSubTitle, highLightDataTitle.text.length(), concatedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			for (Point selectionBounds : highLightDataTitle.points)
			{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighLightTextSubTitle);
				spannableString.setSpan(foregroundColorSpan, selectionBounds.x, selectionBounds.y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Subtitle ranges are measured within the subtitle alone, so they move by the title
			// and divider lengths: title "a[[[b]]]" (now "ab") with subtitle "c" gives "ab / c"
			// and a shift of 2 + 3 = 5.
			int startShift = highLightDataTitle.text.length() + divider.length();

			for (Point selectionBounds : highLightDataSubTitle.points)
			{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighLightTextSubTitle);
				spannableString.setSpan(foregroundColorSpan, selectionBounds.x + startShift, selectionBounds.y + startShift, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return spannableString;
		}


		/**
		 * Same as highLightTitle except that the title part also gets colorSubTitle, so the whole
		 * string shares one base color beneath the highlight spans.
		 */
		@Nonnull
		public static SpannableString highlightAll(@Nullable String aTitle, @Nullable String aSubTitle, int colorSubTitle, int colorHighLightTextSubTitle)
		{
			if (aSubTitle == null)
				aSubTitle = STRING_EMPTY;
			if (aTitle == null)
				aTitle = STRING_EMPTY;

			boolean subTitleExist = aSubTitle != null && aSubTitle.length() > 0;
			String divider = subTitleExist ? STRING_DIVIDER : STRING_EMPTY;

			HighLightData highLightDataTitle = getEntryPairSigns(aTitle, 0);
			HighLightData highLightDataSubTitle = getEntryPairSigns(aSubTitle, 0);
			String concatedString = new StringBuilder(highLightDataTitle.text).append(divider).append(highLightDataSubTitle.text).toString();

			SpannableString spannableString = new SpannableString(concatedString.toUpperCase());

			ForegroundColorSpan foregroundColorSpanSubTitle = new ForegroundColorSpan(colorSubTitle);
			spannableString.setSpan(foregroundColorSpanSubTitle, highLightDataTitle.text.length(), concatedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			spannableString.setSpan(new ForegroundColorSpan(colorSubTitle), 0, highLightDataTitle.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			for (Point selectionBounds : highLightDataTitle.points)
			{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighLightTextSubTitle);
				spannableString.setSpan(foregroundColorSpan, selectionBounds.x, selectionBounds.y, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			int startShift = highLightDataTitle.text.length() + divider.length();

			for (Point selectionBounds : highLightDataSubTitle.points)
			{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(colorHighLightTextSubTitle);
				spannableString.setSpan(foregroundColorSpan, selectionBounds.x + startShift, selectionBounds.y + startShift, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			return spannableString;
		}


		/**
		 * Finds the first [[[ and the first ]]] at or after startPosition, deletes both, then
		 * recurses on the shorter string from where the closing marker was, so each later pair is
		 * searched in text already stripped of earlier markers. A range is appended after the
		 * recursive call returns, so the list runs from the last pair to the first; callers color
		 * each range on its own, so the order has no effect. With no pair left, the text is
		 * returned unchanged with an empty list.
		 */
		@Nonnull
		private static HighLightData getEntryPairSigns(@Nonnull final String originalString, int startPosition)
		{
			String originalString2 = originalString;
			int index_begin = originalString.indexOf(QUOTES_LEFT, startPosition);
			int index_end = originalString.indexOf(QUOTES_RIGHT, startPosition);


			if (index_begin >= 0 && index_end >= 0)
			{
				StringBuilder sb = new StringBuilder(originalString2);
				sb.replace(index_begin, index_begin + QUOTES_LEFT.length(), STRING_EMPTY);
				// The closing marker has moved left by the three removed characters of the opening
				// one. Tracing "a[[[bc]]]d": begin is 1 and end is 6; the first removal leaves
				// "abc]]]d", and removing 3 to 6 leaves "abcd".
				sb.replace(index_end - QUOTES_LEFT.length(), index_end - QUOTES_LEFT.length() + QUOTES_RIGHT.length(), STRING_EMPTY);
				originalString2 = sb.toString();

				HighLightData entryPairSigns = getEntryPairSigns(originalString2, index_end - QUOTES_LEFT.length());

				// The trace above records range (1, 3), which covers "bc"; a range is recorded
				// only when the closing marker came after the opening one.
				if (index_end > index_begin)
				{
					entryPairSigns.points.add(new Point(index_begin, index_end - QUOTES_LEFT.length()));
				}

				return entryPairSigns;
			}
			else
			{
				HighLightData highLightData = new HighLightData(new ArrayList<Point>(), originalString2);
				return highLightData;
			}
		}

	}

	/**
	 * Receives row events: choiseItem with the document of a tapped document row, and
	 * accuratlyEvent from a header button.
	 */
	public interface ISearchAdapter
	{
		void choiseItem(@Nonnull SearchDocumentType aDocument);

		void accuratlyEvent();
	}



	/**
	 * A null anData leaves the adapter empty.
	 */
	public SearchListViewAdapter(@Nonnull Context aContext, @Nullable List<SearchListViewAdapterItem> anData, @Nonnull ISearchAdapter anISearchAdapter, @Nonnull KomFragment.ISettingsHolder settingsHolder)
	{
		mContext = aContext;
		mISearchAdapter = anISearchAdapter;
		mSettingsHolder = settingsHolder;
		this.mInflater = LayoutInflater.from(mContext);
		if (anData != null)
			add(anData);
	}



	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		// A null item or a TYPE_HEADER row uses the header layout; this branch sets only the
		// button listener and leaves the header text as the layout has it.
		SearchListViewAdapterItem searchListViewAdapterItem = (SearchListViewAdapterItem)getItem(position);

		if (searchListViewAdapterItem == null || searchListViewAdapterItem.type == SearchListViewAdapterItem.TYPE_HEADER)
		{
			// The tag check stops a recycled view of another row kind from being cast to the wrong
			// holder; on a mismatch a fresh layout is inflated.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchHeaderHolder))
			{
				convertView = mInflater.inflate(R.layout.kom_search_header_layout, viewGroup, false);
				SearchHeaderHolder holder = new SearchHeaderHolder(convertView);
				convertView.setTag(holder);
				holder.accurate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View aView)
					{
						mISearchAdapter.accuratlyEvent();
					}
				});
			}
		}
		else if (searchListViewAdapterItem.type == SearchListViewAdapterItem.TYPE_VIEW_COUNT)
		{
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchWaitItemHolder))
			{
				convertView = mInflater.inflate(R.layout.kom_search_wait_item_layout, viewGroup, false);
				SearchWaitItemHolder holder = new SearchWaitItemHolder(convertView);
				convertView.setTag(holder);
			}
		}

		else if (searchListViewAdapterItem.type == SearchListViewAdapterItem.TYPE_EMPTY)
		{
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchHeaderHolder))
			{
				convertView = mInflater.inflate(R.layout.kom_search_header_layout, viewGroup, false);
				SearchHeaderHolder holder = new SearchHeaderHolder(convertView);
				convertView.setTag(holder);
				holder.accurate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View aView)
					{
						mISearchAdapter.accuratlyEvent();
					}
				});

			}

			// Empty rows share the header layout but always show the nothing-found message with a
			// blank period.
			SearchHeaderHolder holder = (SearchHeaderHolder)convertView.getTag();
			holder.message.setText(R.string.kom_search_header_nothing_found);
			holder.period.setText("");
		}
		else
		{
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchItemHolder))
			{
				convertView = mInflater.inflate(R.layout.kom_search_item_layout, viewGroup, false);
				SearchItemHolder holder = new SearchItemHolder(convertView);
				convertView.setTag(holder);
			}

			Resources resources = mContext.getResources();
			int colorHighLightTextSubTitle = resources.getColor(R.color.kom_search_highlight_text_color);
			SearchItemHolder holder = (SearchItemHolder)convertView.getTag();
			final SearchDocumentType document = searchListViewAdapterItem.document;
            // Document rows are expected to carry a document, as createList builds them.
            assert document != null;
            CharSequence highlightedTitle = HighLightText.highLightTitle(document.title, document.subtitle, resources.getColor(R.color.kom_search_subtitle_text_color), colorHighLightTextSubTitle);
			holder.title.setText(highlightedTitle);

			// The result is dereferenced below with no null check, so every document's
			// publishingId must exist in the current settings.
			Settings.KomPublishing publishing = mSettingsHolder.getSettings().getPublishingById(document.publishingId);
			
			String issueNumber = document.issueNumber == null ? "" : document.issueNumber;
			
			CharSequence formattedIssueAndDate = DocumentsPhoneAdapter.formatIssueAndDate(publishing.name, publishing.isPeriodical, publishing.color, issueNumber, document.pubDateUnixTime);
			holder.date.setText(formattedIssueAndDate);
			
			final CharSequence text = HighLightText.highLightText(document.highlight == null ? "" : document.highlight, colorHighLightTextSubTitle);
			holder.description.setText(text);

			// Set on every bind, not only on inflate, so a recycled row reports the document it
			// currently shows.
			holder.shadowview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View aView)
				{
					mISearchAdapter.choiseItem(document);
				}
			});

		}

		return convertView;
	}



	/**
	 * Empties the rows without notifying the list; callers follow with add and
	 * notifyDataSetChanged, as the controller does.
	 */
	public void clean()
	{
		mData.clear();
	}



	/**
	 * Appends in order without notifying the list.
	 */
	public void add(@Nonnull List<SearchListViewAdapterItem> searchListViewAdapterItemList)
	{
		mData.addAll(searchListViewAdapterItemList);
	}



	/**
	 * Appends one progress row only when rows exist and the last row is not already a progress
	 * row, so repeated calls add at most one and an empty list gets none.
	 */
	public void showWaitItem()
	{
		int size = mData.size();
		if (size > 0)
		{
			SearchListViewAdapterItem searchListViewAdapterItem = mData.get(mData.size() - 1);

			if (searchListViewAdapterItem != null && searchListViewAdapterItem.type != SearchListViewAdapterItem.TYPE_VIEW_COUNT)
			{
				mData.add(new SearchListViewAdapterItem(SearchListViewAdapterItem.TYPE_VIEW_COUNT, null, null));
				notifyDataSetChanged();
			}
		}
	}



	/**
	 * Removes the last row only when it is a progress row, so it is safe to call when none is
	 * showing.
	 */
	public void hideWaitItem()
	{
		int size = mData.size();
		if (size > 0)
		{
			SearchListViewAdapterItem searchListViewAdapterItem = mData.get(mData.size() - 1);

			if (searchListViewAdapterItem != null && searchListViewAdapterItem.type == SearchListViewAdapterItem.TYPE_VIEW_COUNT)
			{
				mData.remove(size - 1);
				notifyDataSetChanged();
			}
		}
	}



	/**
	 * Maps the three row types to 0, 1 and 2, inside the count getViewTypeCount declares; any
	 * other type, TYPE_EMPTY included, gets -1, which AdapterView treats as ITEM_VIEW_TYPE_IGNORE,
	 * so such rows are not recycled.
	 */
	@Override
	public int getItemViewType(int i)
	{
		SearchListViewAdapterItem item = mData.get(i);

		if (item.type == SearchListViewAdapterItem.TYPE_HEADER)
		{
			return 0;
		}
		else if (item.type == SearchListViewAdapterItem.TYPE_ITEM)
		{
			return 1;
		}
		else if (item.type == SearchListViewAdapterItem.TYPE_VIEW_COUNT)
		{
			return 2;
		}

		return -1;
	}

	/**
	 * Must stay above the largest value getItemViewType returns, which is 2.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}



	@Override
	public Object getItem(int i)
	{
		return mData.get(i);
	}



	/**
	 * Document rows return their document id; header, progress and empty rows all share id 0.
	 */
	@Override
	public long getItemId(int i)
	{
		SearchListViewAdapterItem searchListViewAdapterItem = mData.get(i);
		if (searchListViewAdapterItem != null)
		{
			if (searchListViewAdapterItem.type == SearchListViewAdapterItem.TYPE_ITEM)
			{
				if (searchListViewAdapterItem.document != null)
				{
					return searchListViewAdapterItem.document.id;
				}
			}
		}
		return 0;
	}


}
