// Stands in for cwac-endless's EndlessAdapter (served only by its maker's own repository), in the
// form its subclass here relies on: the count is the wrapped adapter's (the subclass adds its
// pending rows), every row past the wrapped ones is a pending view, and the first one shown runs
// cacheInBackground() off the main thread. appendCachedData() follows once the wrapped adapter
// reports new data, and the next pending row shown asks again.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
    private final ListAdapter mWrapped;
    private boolean mKeepOnAppending = true;
    private boolean mLoading;

    public EndlessAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mLoading) {
                    mLoading = false;
                    appendCachedData();
                }
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract View getPendingView(ViewGroup parent);

    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    @Override
    public int getCount() {
        return mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < mWrapped.getCount() ? mWrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < mWrapped.getCount() ? mWrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mWrapped.getCount() ? mWrapped.getItemViewType(position) : mWrapped.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < mWrapped.getCount() && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < mWrapped.getCount()) return mWrapped.getView(position, convertView, parent);
        if (mKeepOnAppending && !mLoading) {
            mLoading = true;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        return cacheInBackground();
                    } catch (Exception e) {
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean keepOnAppending) {
                    mKeepOnAppending = keepOnAppending;
                }
            }.execute();
        }
        return convertView != null ? convertView : getPendingView(parent);
    }
}
