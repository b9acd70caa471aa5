/*
 * Feeds a spinner in the action bar: the closed spinner shows one fixed title string, while the
 * open drop-down lists one row per DocumentsActionbarItem from the held list. Both view kinds are
 * inflated once and then reused through a tag holder that caches their child views. Row taps do
 * not go through the spinner's own selection. Each drop-down row carries its own click listener,
 * which reports the row position to an optional OnDropDownItemClickListener.
 */
package velneria.android.ui.templates.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;

public class DocumentsActionbarAdapter extends BaseAdapter {
    //----------------------------------------------------------------------------------------------
    // INTERFACES
    //----------------------------------------------------------------------------------------------

    public interface OnDropDownItemClickListener {
        /**
         * Receives the zero-based position of the tapped drop-down row, the same index used with
         * getItem.
         */
        void handle(final int itemNumber);
    }

    //----------------------------------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------------------------------

    @Nonnull
    Context  mContext;
    /**
     * Optional and read at click time, so a listener set after rows were built still receives
     * their clicks.
     */
    @Nullable
    OnDropDownItemClickListener mOnDropDownItemClickListener;
    @Nonnull
    LayoutInflater mInflater;
    /**
     * Shown by getView for every position, so the closed spinner never shows the selected row's
     * text.
     */
    @Nonnull
    String mTitle;
    /**
     * Held by reference, not copied; its size bounds every valid position for getItem and
     * getDropDownView.
     */
    @Nonnull
    ArrayList<DocumentsActionbarItem> mData;




    //----------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    //----------------------------------------------------------------------------------------------

    public DocumentsActionbarAdapter(@Nonnull final Context context, @Nonnull String title, @Nonnull ArrayList<DocumentsActionbarItem> data){
        mContext = context;
        mData = data;
        mTitle = title;
        mInflater = LayoutInflater.from(context);
    }

    //----------------------------------------------------------------------------------------------
    // BaseAdapter
    //----------------------------------------------------------------------------------------------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled views already carry a title holder in their tag, so only a newly inflated view
        // needs one attached; the position argument plays no part.
        if (view == null) {
            view = mInflater.inflate(R.layout.kom_documents_actionbar_spinner_title_layout, null, false);
            view.setTag(new DocumentsActionBarSpinnerTitleHolder(view));
        }
        DocumentsActionBarSpinnerTitleHolder holder = (DocumentsActionBarSpinnerTitleHolder) view.getTag();
        holder.title.setText(mTitle);
        return view;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.kom_documents_actionbar_spinner_item_layout, null, false);
            view.setTag(new DocumentsActionBarSpinnerItemHolder(view));
        }
        DocumentsActionBarSpinnerItemHolder holder = (DocumentsActionBarSpinnerItemHolder) view.getTag();
        // The listener is replaced on every bind because a recycled row may have shown another
        // position; the anonymous class captures this call's final position, so a tap reports the
        // row currently shown.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDropDownItemClickListener != null) {
                    mOnDropDownItemClickListener.handle(position);
                }
            }
        });
        // A position outside 0 to getCount()-1 throws here, since getItem indexes the list
        // directly.
        DocumentsActionbarItem item = (DocumentsActionbarItem) getItem(position);
        holder.title.setText(item.title);
        return view;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    //----------------------------------------------------------------------------------------------
    // ITEM HOLDERS
    //----------------------------------------------------------------------------------------------

    private static final class DocumentsActionBarSpinnerTitleHolder{
        @Nonnull
        public TextView title;

        private DocumentsActionBarSpinnerTitleHolder(@Nonnull final View view){
            // Both layouts use the same title view id, so the title holder and the item holder
            // look up the same id.
            title = (TextView)view.findViewById(R.id.kom_documents_actionbar_spinner_item_title);
        }
    }

    private static final class DocumentsActionBarSpinnerItemHolder{
        @Nonnull public View container;
        @Nonnull public TextView title;

        private DocumentsActionBarSpinnerItemHolder(@Nonnull final View view){
            // container is the view that takes clicks; title shows the item's text.
            container = view.findViewById(R.id.kom_documents_actionbar_spinner_item_container);
            title = (TextView)view.findViewById(R.id.kom_documents_actionbar_spinner_item_title);
        }
    }

    //----------------------------------------------------------------------------------------------
    // HELPERS
    //----------------------------------------------------------------------------------------------

    public void setOnDropDownItemClickListener(@Nullable final OnDropDownItemClickListener onDropDownItemClickListener) {
        mOnDropDownItemClickListener = onDropDownItemClickListener;
    }

    public void setTitle(@Nonnull final String title) {
        // Takes effect the next time getView binds the closed spinner.
        mTitle = title;
    }

    public void setData(@Nonnull final ArrayList<DocumentsActionbarItem> data) {
        // Swaps the list reference that getCount, getItem and getDropDownView read; the list
        // passed in is held, not copied.
        mData = data;
    }



}
