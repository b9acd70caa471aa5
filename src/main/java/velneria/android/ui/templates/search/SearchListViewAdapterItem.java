/*
 * Wraps one search list row as a type code plus an optional document or header, and createList
 * turns a document list into TYPE_ITEM rows in the same order.
 */
package velneria.android.ui.templates.search;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.types.SearchDocumentType;
import velneria.android.ui.types.SearchHeaderType;

public class SearchListViewAdapterItem
{
	public final static int TYPE_HEADER      = 1;
	public final static int TYPE_ITEM        = 2;
	public final static int TYPE_VIEW_COUNT  = 3;
	public final static int TYPE_EMPTY = 4;

	/**
	 * Same value as TYPE_VIEW_COUNT, so both names refer to one row kind, the progress row the
	 * adapter appends.
	 */
	public final static int TYPE_WAIT = 3;
	
	
	public final int type;
	/**
	 * Set for TYPE_ITEM rows; the adapter passes null here for progress rows.
	 */
	@Nullable public final SearchDocumentType document;
	@Nullable public final SearchHeaderType header;



	public SearchListViewAdapterItem(int aType, @Nullable SearchDocumentType aSearchDocument, @Nullable SearchHeaderType aSearchHeader)
	{
		type = aType;
		document = aSearchDocument;
		header = aSearchHeader;
	}



	@Nonnull
	public static final List<SearchListViewAdapterItem> createList(@Nonnull List<SearchDocumentType> searchDocumentTypeList)
	{
		List<SearchListViewAdapterItem> searchListViewAdapterItemsList = new ArrayList<SearchListViewAdapterItem>(searchDocumentTypeList.size());

		for (SearchDocumentType searchDocumentsType : searchDocumentTypeList)
		{
			searchListViewAdapterItemsList.add(new SearchListViewAdapterItem(SearchListViewAdapterItem.TYPE_ITEM, searchDocumentsType, null));
		}

		return searchListViewAdapterItemsList;
	}

}
