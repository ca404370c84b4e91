/*
 * Stand-in for the CWAC EndlessAdapter (outside code that no registry serves): wraps a ListAdapter
 * and, while it keeps appending, shows a pending row after the last one. Showing that row starts one
 * load: cacheInBackground(), then appendCachedData().
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {
    private final Context mContext;
    private final ListAdapter mWrapped;
    private final int mPendingResource;
    private View mPendingView;
    private boolean mKeepOnAppending = true;
    private boolean mLoading = false;
    private boolean mMoreData = true;
    private boolean mRunInBackground = true;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        mContext = context;
        mWrapped = wrapped;
        mPendingResource = pendingResource;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Loads the next data; true while more may follow.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    /**
     * With false, cacheInBackground() runs on the calling thread and the caller reports the end of
     * the load with onDataReady().
     */
    public void setRunInBackground(boolean runInBackground) {
        mRunInBackground = runInBackground;
    }

    /**
     * Shows the new rows and, when the last load said more may follow, arms the next one.
     */
    public void onDataReady() {
        mKeepOnAppending = mKeepOnAppending && mMoreData;
        mLoading = false;
        notifyDataSetChanged();
    }

    public void stopAppending() {
        mKeepOnAppending = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    private boolean isPending(int position) {
        return position >= mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPending(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPending(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPending(position) && mWrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPending(position)) return mWrapped.getView(position, convertView, parent);

        if (mPendingView == null) {
            mPendingView = LayoutInflater.from(mContext).inflate(mPendingResource, parent, false);
        }
        if (!mLoading) {
            mLoading = true;
            load();
        }
        return mPendingView;
    }

    private void load() {
        if (!mRunInBackground) {
            mMoreData = cache();
            appendCachedData();
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean more = cache();
            main.post(() -> {
                mMoreData = more;
                appendCachedData();
                onDataReady();
            });
        }).start();
    }

    private boolean cache() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
