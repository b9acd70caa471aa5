/*
 * Flattens a Documents result into rows for a PinnedSectionListView. Whenever a document's node id
 * differs from the previous document's, a header row for that node is inserted before it, provided
 * the category is found. Header rows are reported as pinned sections. The selection is kept as an
 * id string matched against each document's unique id or numeric id; setSelectedId scrolls to an
 * off-screen match, and setSelectedOffScreen picks the selected row's dark shade. Clicking a
 * document row selects it and sends the connector a DOCUMENT link. Clicking a header's button
 * sends a link to the header's node when its template is not none, then logs a Flurry event.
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.init.RubricatorItem;
import velneria.android.ui.templates.ETemplateType;
import velneria.android.ui.templates.documents.DocumentsBaseAdapter;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager;
import velneria.android.ui.templates.documents.DocumentsItem;

public class DocumentsContextAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
                                                                    PinnedSectionListView.PinnedSectionListAdapter {
    @Nonnull private static final String LOG_TAG = "ListScrolling";

    /**
     * Base class for rows; type is the view type returned by getItemViewType, so its values must
     * stay between 0 and TYPES_COUNT - 1.
     */
    private abstract static class DocumentContextData {
        public static final int TYPE_DOCUMENT = 0;
        public static final int TYPE_HEADER = 1;
        /**
         * Must equal the number of distinct type values, since ListView requires every view type
         * to be below getViewTypeCount.
         */
        public static final int TYPES_COUNT = 2;

        public final int type;

        private DocumentContextData(int type) {
            this.type = type;
        }
    }
    /**
     * Row wrapping one document.
     */
    private static final class DocumentData extends DocumentContextData {
        @Nonnull public final DocumentsItem data;

        public DocumentData(@Nonnull DocumentsItem data)
        {
            super(TYPE_DOCUMENT);
            this.data = data;
        }
    }
    /**
     * Row wrapping the node shown as a section header.
     */
    private static final class HeaderData extends DocumentContextData {
        @Nonnull public final RubricatorItem data;

        public HeaderData(@Nonnull RubricatorItem data)
        {
            super(TYPE_HEADER);
            this.data = data;
        }
    }

    public static final class DocumentViewHolder {
        @Nonnull public final TextView date;
        @Nonnull public final TextView title;
        @Nonnull public final TextView preview;
        @Nonnull public final View divider;
        @Nonnull public final View container;

        private DocumentViewHolder(@Nonnull View container) {
            date = (TextView) container.findViewById(R.id.document_related_item_date_text);
            title = (TextView) container.findViewById(R.id.document_related_item_title_text);
            preview = (TextView) container.findViewById(R.id.document_related_item_preview_text);
            divider = container.findViewById(R.id.document_related_divider);
            this.container = container.findViewById(R.id.document_context_item_container);
        }
    }
    /**
     * Views of a header row; the button may be absent from the layout, which getHeaderView checks.
     */
    private static class HeaderViewHolder {
        public final TextView titleView;
        public final View button;

        public HeaderViewHolder(@Nonnull final View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.shortdocuments_header);
            button = itemView.findViewById(R.id.shortdocument_header_button);
        }
    }

    @Nonnull private final Context mContext;
    @Nonnull private final KomContextManager.IDocumentsContextConnector mConnector;
    @Nonnull private final PinnedSectionListView mListView;
    @Nonnull private List<DocumentContextData> mItems = new ArrayList<DocumentContextData>();
    /**
     * Counts runs of consecutive documents that share a node id, including runs whose category
     * lookup found no header.
     */
    private int mNodesCount;
    private String mSelectedId = "";
    private boolean mSelectedOffScreen;

    /**
     * Only sets itself as the list's adapter; within this class, onItemClick is called directly by
     * the header buttons.
     */
    public DocumentsContextAdapter(@Nonnull Context context,
                                   @Nonnull KomContextManager.IDocumentsContextConnector connector,
                                   @Nonnull PinnedSectionListView listView) {
        mContext = context;
        mConnector = connector;
        mListView = listView;
        listView.setAdapter(this);
    }

    /**
     * Positions count header rows as well, and only document rows can match. A match inside
     * firstVisibleItem to lastVisiblePosition (exclusive) causes no scroll and the scan continues;
     * the first off-screen match scrolls and ends the loop.
     */
    public void setSelectedId(int firstVisibleItem, int lastVisiblePosition, String selectedId) {
        mSelectedId = selectedId;
        int position = 0;
        for (DocumentContextData item : mItems) {
            if (item instanceof DocumentData) {
                DocumentData documentItem = (DocumentData) item;
                final boolean isSelected = documentItem.data.uniqueId.equals(mSelectedId) ||
                                           String.valueOf(documentItem.data.getId()).equals(mSelectedId);
                if (isSelected) {
                    if (position >= firstVisibleItem && position < lastVisiblePosition) {
                        /* no action - item is already visible */
                    } else if (position <= firstVisibleItem) {
                        mListView.setSelection(position);
                        break;
                    } else {
                        // Scrolls so that the match appears as the second row; for example, with
                        // window 0..5 and a match at row 9, the selection becomes 8.
                        mListView.setSelection(position - 1 >= 0 ? (position - 1) : 0);
                        break;
                    }
                }
            }
            ++position;
        }
        notifyDataSetChanged();
    }

    public void setSelectedOffScreen(boolean selectedOffScreen) {
        mSelectedOffScreen = selectedOffScreen;
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows rather than appending. Example: node ids A, A, B, A yield rows H(A), D, D,
     * H(B), D, H(A), D and mNodesCount 3. Grouping uses only consecutive equal ids, so a node that
     * reappears later gets another header.
     */
    public void add(@Nonnull DocumentsConnectivityManager.Documents documents, boolean ableToLoadMore) {
        int itemsCount = documents.getDocumentsCount();
        String previousNodeId = null;
        mItems.clear();
        mNodesCount = 0;
        for (int i = 0; i < itemsCount; ++i) {
            DocumentsItem document = documents.getDocument(i);
            final String nodeId = document.nodeId;
            // Because previousNodeId starts as null, the first document opens a new group unless
            // its own node id is also null.
            if (!equals(previousNodeId, nodeId)) {
                previousNodeId = nodeId;
                RubricatorItem node = documents.getCategoryById(nodeId);
                // When no category is found for the node, its documents follow without a header,
                // but the group is still counted.
                if (node != null) {
                    HeaderData data = new HeaderData(node);
                    mItems.add(data);
                }
                ++mNodesCount;
            }
            DocumentData item = new DocumentData(document);
            mItems.add(item);
        }
        notifyDataSetChanged();
    }
    /**
     * Null-safe string equality in which two nulls count as equal.
     */
    private boolean equals(@Nullable String left, @Nullable String right) {
        return (left == null && right == null) || (left != null && left.equals(right));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers and documents are told apart by row type, and each type has its own handler.
        final int type = getItemViewType(position);
        if(type == DocumentContextData.TYPE_DOCUMENT) {
            final DocumentContextData contextData = getItem(position);
            DocumentData item = (DocumentData) contextData;
            // Stores the unique id, which setSelectedId and getDocumentView both accept as a
            // match.
            mSelectedId = item.data.getUniqueId();
            mSelectedOffScreen = false;
            notifyDataSetChanged();
            handleDocumentClick(position);
        }

        if (type == DocumentContextData.TYPE_HEADER){
            handleHeaderClick(position);
        }
    }

    private void handleDocumentClick(final int position) {
        final DocumentData item = (DocumentData) getItem(position);
        // The link reports the DOCUMENT template and the document's numeric id as a string,
        // reading the captured row's fields each time they are requested.
        final PageManager.INodeLink contextDocument = new PageManager.INodeLink() {
            @Nonnull
            @Override
            public ETemplateType getTemplateType() {
                return ETemplateType.DOCUMENT;
            }

            @Nonnull
            @Override
            public String getId() {
                return String.valueOf(item.data.getId());
            }

            @Nonnull
            @Override
            public String getTitle() {
                return item.data.getTitle();
            }

            @Override
            public int getPublishingId() {
                return item.data.getPublishingId();
            }
        };

        mConnector.handleLinkClick(contextDocument);
    }

    private void handleHeaderClick(final int position) {
        final HeaderData header = (HeaderData) getItem(position);
        // Checked here because onItemClick can be reached for any header row, not only for those
        // whose button is shown.
        if (isHeaderClickable(header.data)) {
            final PageManager.INodeLink link = new PageManager.NodeLink(
                    header.data.getTemplate(),
                    header.data.getId(), header.data.getTitle(), header.data.getPublishingId());
            mConnector.handleLinkClick(link);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        // Every row is either a DocumentData or a HeaderData, so one of the two cases always sets
        // the view.
        View view = null;
        switch (type) {
            case DocumentContextData.TYPE_DOCUMENT:
                view = getDocumentView(position, convertView, parent);
                break;

            case DocumentContextData.TYPE_HEADER:
                view = getHeaderView(position, convertView, parent);
                break;
        }

        return view;
    }

    private View getDocumentView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.kom_context_documents_item_layout, null);
            DocumentViewHolder viewHolder = new DocumentViewHolder(view);
            view.setTag(viewHolder);
        }

        // ListView recycles views per view type, so a reused view here came from a document row
        // and its tag is a DocumentViewHolder.
        DocumentViewHolder viewHolder = (DocumentViewHolder) view.getTag();
        DocumentData item = (DocumentData) getItem(position);
        if (item != null && viewHolder != null) {
            // Matches either id form, so selections made by unique id or by numeric id are both
            // highlighted.
            boolean isSelected = item.data.uniqueId.equals(mSelectedId)||
                                 String.valueOf(item.data.getId()).equals(mSelectedId);
            if (isSelected) {
                if (mSelectedOffScreen) {
                    viewHolder.container.setBackgroundResource(R.color.kom_black_overflow);
                } else {
                    viewHolder.container.setBackgroundColor(Color.BLACK);
                }
                viewHolder.date.setTextColor(Color.WHITE);
            } else {
                // Unselected rows are reset because a recycled view may still carry selected
                // styling.
                viewHolder.container.setBackgroundColor(Color.WHITE);
                int dateColor = mContext.getResources().getColor(R.color.kom_documents_documentItem_date);
                viewHolder.date.setTextColor(dateColor);
            }
            Resources resources = mContext.getResources();
            SpannableString dateAndIssueText = DocumentsBaseAdapter.formatIssueAndDate(item.data);
            SpannableString titleAndSubtitleText = DocumentsBaseAdapter.formatTitle(item.data.title,
                                                                                    item.data.subtitle,
                                                                                    isSelected ? Color.WHITE : Color.BLACK,
                                                                                    resources.getColor(R.color.kom_documents_documentItem_subtitle));
            viewHolder.date.setText(dateAndIssueText);
            viewHolder.title.setText(titleAndSubtitleText);
            viewHolder.preview.setVisibility(View.GONE);
            // The divider shows only when the next row is a document, so it is hidden above a
            // header and on the last row.
            if (position + 1 < getCount()) {
                DocumentContextData data = getItem(position + 1);
                if (data.type == DocumentContextData.TYPE_DOCUMENT) {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.divider.setVisibility(View.GONE);
                }
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private View getHeaderView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.kom_context_header_item, null);
            HeaderViewHolder viewHolder = new HeaderViewHolder(view);
            view.setTag(viewHolder);
        }

        HeaderViewHolder viewHolder = (HeaderViewHolder) view.getTag();
        HeaderData item = (HeaderData) getItem(position);

        if (item != null && viewHolder != null) {
            TextView header = viewHolder.titleView;
            header.setText(item.data.getTitle());
            final View button = viewHolder.button;
            // The header layout may have no button.
            if (button != null) {
                if (isHeaderClickable(item.data)) {
                    button.setVisibility(View.VISIBLE);
                    // The listener is rebound on every bind because the view may be recycled for
                    // another position. It goes through the row click path and then logs the event
                    // with the node's id.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passing null as parent works because onItemClick does not read it.
                            onItemClick(null, view, position, getItemId(position));
                            final Map<String, String> flurryArgument =
                                    new HashMap<String, String>();
                            flurryArgument.put(mContext.getString(R.string.flurry_argument_id),
                                    ((HeaderData) getItem(position)).data.getId());
                            FlurryAgent.logEvent(mContext.getResources().getString(
                                    R.string.event_template_left_single_document), flurryArgument);
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                    // Clearing the listener stops a recycled button from acting for a previous
                    // header.
                    button.setOnClickListener(null);
                }
            }
        }
        return view;
    }

    /**
     * A header leads somewhere only when it has a node whose template is not the none type.
     */
    private static boolean isHeaderClickable(@Nullable RubricatorItem node) {
        return (node != null)
                && !ETemplateType.isNone(node.getTemplate());
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DocumentContextData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids; add rebuilds the whole list, so an id does not follow a
        // document from one call to the next.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return DocumentContextData.TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows are pinned, so they stay at the top while their section scrolls.
        return viewType == DocumentContextData.TYPE_HEADER;
    }
}
