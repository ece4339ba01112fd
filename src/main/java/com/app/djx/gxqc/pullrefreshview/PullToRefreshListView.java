package com.app.djx.gxqc.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. List positions are not shifted: the header and footer are
 * not list rows.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on, so the list does not take this view's id.
        return new ListView(context);
    }

    /** The list is empty, or its first row is shown whole. */
    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    /** The list has rows and its last row is shown whole. */
    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        if (count == 0 || listView.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
