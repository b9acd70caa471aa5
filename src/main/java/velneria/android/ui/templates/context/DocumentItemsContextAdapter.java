/*
 * List adapter for context documents that attaches itself to a ListView on construction and tracks
 * one selected document by id. Items are appended through add. setSelectedId moves the selection
 * and scrolls the list when the selected row lies outside the visible range, and
 * setSelectedOffScreen switches the selected row between two dark backgrounds. Each row shows a
 * coloured issue/date line and a title with its subtitle, highlighted for search results when the
 * item asks for it. A row click selects the item and passes it to the connector.
 */
package velneria.android.ui.templates.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.documents.DocumentsBaseAdapter;
import velneria.android.ui.templates.search.SearchListViewAdapter;

public class DocumentItemsContextAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    @Nonnull
    private final Context mContext;
    private final ListView mListView;
    @Nonnull
    private final KomContextManager.IDocumentItemsContextConnector mConnector;
    @Nonnull
    private List<KomContextManager.IContextDocument> mItems;
    private String mSelectedId = "";
    /**
     * When true, the selected row is drawn with the overflow colour instead of plain black.
     */
    private boolean mSelectedOffScreen;

    public DocumentItemsContextAdapter(@Nonnull Context context, @Nonnull ListView listView,
                                       @Nonnull KomContextManager.IDocumentItemsContextConnector connector) {
        mContext = context;
        mListView = listView;
        mConnector = connector;
        mItems = new ArrayList<>();
        // Registering here means that creating the adapter is enough to fill the list and react to
        // its clicks.
        listView.setAdapter(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Appends to the existing items rather than replacing them.
     */
    public void add(List<? extends KomContextManager.IContextDocument> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * lastVisiblePosition is treated as exclusive. The list scrolls only for the first selected
     * item found outside firstVisibleItem to lastVisiblePosition; a match inside that window is
     * skipped and the scan goes on.
     */
    public void setSelectedId(int firstVisibleItem, int lastVisiblePosition, String selectedId) {
        mSelectedId = selectedId;
        int position = 0;
        for (KomContextManager.IContextDocument item : mItems) {
            boolean isSelected = item.getId().equals(mSelectedId);
            if (!isSelected || (position >= firstVisibleItem && position < lastVisiblePosition)) {
                ++position;
                continue;
            }
            // An item above the window is scrolled to the top, and an item below it goes one row
            // earlier so it appears second. Example: with window 3..8, a match at 10 gives
            // setSelection(9), and a match at 1 gives setSelection(1).
            if (position <= firstVisibleItem) {
                mListView.setSelection(position);
            } else {
                mListView.setSelection(position - 1 >= 0 ? (position - 1) : 0);
            }
            break;
        }
        // Redraws even when no scroll happened so the new selection colours show.
        notifyDataSetChanged();
    }

    public void setSelectedOffScreen(boolean selectedOffScreen) {
        mSelectedOffScreen = selectedOffScreen;
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return mItems.size();
    }
    @Override public Object getItem(int position) {
        return mItems.get(position);
    }
    /**
     * Row positions serve as ids; they are not tied to any document.
     */
    @Override public long getItemId(int position) {
        return position;
    }
    @SuppressLint("InflateParams")
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated and its child views cached in a holder only when no recycled view is
        // given; recycled rows reuse the holder stored in their tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.kom_context_documents_item_layout, null);
            DocumentViewHolder viewHolder = new DocumentViewHolder(view);
            view.setTag(viewHolder);
        }
        DocumentViewHolder viewHolder = (DocumentViewHolder) view.getTag();
        KomContextManager.IContextDocument item = mItems.get(position);
        if (item != null && viewHolder != null) {
            boolean isSelected = item.getId().equals(mSelectedId);
            // The selected row gets a dark background and white date text. Other rows are reset to
            // a white background and the date colour resource, which matters because rows are
            // recycled.
            if (isSelected) {
                if (mSelectedOffScreen) {
                    viewHolder.container.setBackgroundResource(R.color.kom_black_overflow);
                } else {
                    viewHolder.container.setBackgroundColor(Color.BLACK);
                }
                viewHolder.date.setTextColor(Color.WHITE);
            } else {
                viewHolder.container.setBackgroundColor(Color.WHITE);
                int dateColor = mContext.getResources().getColor(R.color.kom_documents_documentItem_date);
                viewHolder.date.setTextColor(dateColor);
            }
            Resources resources = mContext.getResources();
            // The publishing's name, periodical flag and colour feed the issue/date line, together
            // with the item's issue number and date.
            Settings.KomPublishing publishing = mConnector.getKomPublishing(item.getPublishingId());
            SpannableString dateAndIssueText = DocumentsBaseAdapter.formatIssueAndDate(publishing.name,
                    publishing.isPeriodical, publishing.color, item.getIssueNumber(), item.getPublishingDate());
            SpannableString titleAndSubtitleText = SpannableString.valueOf("");
            // Search results get highlighted title text; in both branches the title colour follows
            // the selection.
            if (item.needHighlighting()) {
                Resources res = mContext.getResources();
                int highlightColor = res.getColor(R.color.kom_search_highlight_text_color);
                titleAndSubtitleText = SearchListViewAdapter.HighLightText.highlightAll(item.getTitle(),
                                                                                        item.getSubtitle(),
                                                                                        isSelected ? Color.WHITE :
                                                                                                     Color.BLACK,
                                                                                        highlightColor);
            } else {
                titleAndSubtitleText =
                        DocumentsBaseAdapter.formatTitle(item.getTitle(), item.getSubtitle(),
                                isSelected ? Color.WHITE : Color.BLACK,
                                resources.getColor(R.color.kom_documents_documentItem_subtitle));
            }
            viewHolder.date.setText(dateAndIssueText);
            viewHolder.title.setText(titleAndSubtitleText);
            // Preview and divider are always hidden in this list.
            viewHolder.preview.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        }
        return view;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KomContextManager.IContextDocument item = mItems.get(position);
        // A click clears the off-screen state because the clicked row is on screen.
        mSelectedId = item.getId();
        mSelectedOffScreen = false;
        notifyDataSetChanged();
        mConnector.handleLinkClick(item);
    }

    public static final class DocumentViewHolder {
        @Nonnull public final TextView date;
        @Nonnull public final TextView title;
        @Nonnull public final TextView preview;
        @Nonnull public final View divider;
        @Nonnull public final View container;

        /**
         * Looks up the row's child views once so getView avoids repeated findViewById calls.
         */
        private DocumentViewHolder(@Nonnull View container) {
            date = (TextView) container.findViewById(R.id.document_related_item_date_text);
            title = (TextView) container.findViewById(R.id.document_related_item_title_text);
            preview = (TextView) container.findViewById(R.id.document_related_item_preview_text);
            divider = container.findViewById(R.id.document_related_divider);
            this.container = container.findViewById(R.id.document_context_item_container);
        }
    }
}
