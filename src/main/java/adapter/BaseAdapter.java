package adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;

/**
 * Base of the list adapters. Subclasses read rows from mList and inflate them with mInflater;
 * they may swap mList. A null mList counts as an empty list.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected List<T> mList;
    protected LayoutInflater mInflater;

    public BaseAdapter(Context context, List<T> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
