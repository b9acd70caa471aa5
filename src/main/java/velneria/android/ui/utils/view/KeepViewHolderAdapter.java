package velneria.android.ui.utils.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import javax.annotation.Nonnull;

/**
 * Adapter that keeps each row's view holder in the row view's tag: a new row is inflated from
 * getItemViewResId and gets its holder from createViewHolderOfView; every row, new or reused, is
 * filled through fillViewHolderByData.
 */
public abstract class KeepViewHolderAdapter<H> extends BaseAdapter {
    @Nonnull
    private final LayoutInflater mInflater;

    protected KeepViewHolderAdapter(@Nonnull Context context) {
        mInflater = LayoutInflater.from(context);
    }

    protected abstract int getItemViewResId(int position);

    @Nonnull
    protected abstract H createViewHolderOfView(@Nonnull View view, int position);

    protected abstract void fillViewHolderByData(@Nonnull H holder, @Nonnull View view, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(getItemViewResId(position), parent, false);
            view.setTag(createViewHolderOfView(view, position));
        }
        fillViewHolderByData((H) view.getTag(), view, position);
        return view;
    }
}
