/*
 * Each SearchNodeType is wrapped in a SearchAccuracyAdapterItem, and the list changes only through
 * clean, addAll and sort, each of which notifies the list view. The chosen node is remembered by
 * id rather than by position, so its mark survives a sort or a refill with the same ids. getView
 * draws each row as a single-choice item showing name and count. It also binds a click that
 * records the id, redraws and then calls the listener.
 */
package velneria.android.ui.templates.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.types.SearchNodeType;

/**
 * Nodes of the accuracy panel, each with its count of results; a tap chooses the node, marks it
 * and tells the listener.
 */
public class SearchAccuracyAdapter extends BaseAdapter {

    /**
     * Called after the tapped node is already marked and the list redrawn.
     */
    public interface ISearchAccuracyAdapter {
        void choiceItem(@Nonnull SearchAccuracyAdapterItem item);
    }

    @Nonnull
    private final Context mContext;
    @Nonnull
    private final List<SearchAccuracyAdapterItem> mItems = new ArrayList<>();
    @Nonnull
    private final ISearchAccuracyAdapter mListener;
    @Nullable
    private String mChosenNodeId;

    public SearchAccuracyAdapter(@Nonnull Context context, @Nullable List<SearchNodeType> nodes, @Nonnull ISearchAccuracyAdapter listener) {
        mContext = context;
        mListener = listener;
        if (nodes != null) {
            // A null list is treated like an empty one.
            addAll(nodes);
        }
    }

    public void clean() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addAll(@Nonnull List<SearchNodeType> nodes) {
        for (SearchNodeType node : nodes) {
            mItems.add(new SearchAccuracyAdapterItem(node));
        }
        notifyDataSetChanged();
    }

    /**
     * Puts the nodes in their server order.
     */
    public void sort() {
        Collections.sort(mItems, new Comparator<SearchAccuracyAdapterItem>() {
            @Override
            public int compare(SearchAccuracyAdapterItem a, SearchAccuracyAdapterItem b) {
                // Ascending by order: orders 2 and 5 give -3, so the node with order 2 comes
                // first.
                return a.node.order - b.node.order;
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SearchAccuracyAdapterItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when sort reorders the items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row must be a CheckedTextView, which holds for rows this method inflates.
        final CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final SearchAccuracyAdapterItem item = getItem(position);
        // For example "Region (12)", the node's name followed by its result count.
        view.setText(item.node.name + " (" + item.node.count + ")");
        view.setChecked(item.node.id != null && item.node.id.equals(mChosenNodeId));
        // Rebound each time because a reused row may now show a different item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChosenNodeId = item.node.id;
                notifyDataSetChanged();
                mListener.choiceItem(item);
            }
        });
        return view;
    }
}
