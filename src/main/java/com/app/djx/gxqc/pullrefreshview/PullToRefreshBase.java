package com.app.djx.gxqc.pullrefreshview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and
 * footer sit just outside the visible area (negative padding); a pull scrolls the layout to
 * reveal them. Pulling down while the refreshable view is at its top reveals the header, and
 * releasing it once it is fully shown refreshes (onPullDownToRefresh). Pulling up while the view
 * is at its end does the same with the footer (onPullUpToRefresh). The finger moves FRICTION
 * times as far as the header or footer. Only one side refreshes at a time, and no pull starts
 * while one does; the caller ends it with onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private enum State {
        /** Hidden. */
        RESET,
        /** Being pulled, not yet far enough to refresh. */
        PULL_TO_REFRESH,
        /** Being pulled far enough: releasing refreshes. */
        RELEASE_TO_REFRESH,
        /** Shown while the listener loads. */
        REFRESHING
    }

    private static final float FRICTION = 2f;
    private static final int HEADER_HEIGHT_DP = 60;
    private static final int FOOTER_HEIGHT_DP = 50;

    private T mRefreshableView;
    private TextView mHeaderText;
    private TextView mLabelText;
    private TextView mFooterText;
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mTouchSlop;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private OnRefreshListener<T> mRefreshListener;

    private State mHeaderState = State.RESET;
    private State mFooterState = State.RESET;
    private float mDownY;
    /** Set while the current touch pulls the header (or the footer). */
    private boolean mPullingDown;
    private boolean mPullingUp;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * density);
        mFooterHeight = (int) (FOOTER_HEIGHT_DP * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(VERTICAL);
        header.setGravity(Gravity.CENTER);
        mHeaderText = newTextView(context, 14, 0xff666666);
        mLabelText = newTextView(context, 12, 0xffa6a6a6);
        mLabelText.setVisibility(GONE);
        header.addView(mHeaderText);
        header.addView(mLabelText);
        mFooterText = newTextView(context, 14, 0xff666666);
        mFooterText.setGravity(Gravity.CENTER);

        mRefreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterText, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
        // The header lies above the top edge and the footer below the bottom edge.
        setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
        setHeaderState(State.RESET);
        setFooterState(State.RESET);
    }

    private static TextView newTextView(Context context, int sp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        textView.setBackgroundColor(Color.TRANSPARENT);
        return textView;
    }

    /** Creates the view that is refreshed; it fills the space between header and footer. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a pull down reveals the header. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its end, so a pull up reveals the footer. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** Text under the header's status line; an empty label hides the line. */
    public void setLastUpdatedLabel(CharSequence label) {
        mLabelText.setText(label);
        mLabelText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /**
     * Shows the header as refreshing at once and calls onPullDownToRefresh after delayMillis,
     * posted on this view (so not before it is attached to a window). Any load in progress at the
     * footer is dropped from view. The header is shown without animation whatever smoothScroll is.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        setFooterState(State.RESET);
        setHeaderState(State.REFRESHING);
        scrollTo(0, -mHeaderHeight);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        }, delayMillis);
    }

    /** Ends a pull-down refresh: hides the header. */
    public void onPullDownRefreshComplete() {
        if (mHeaderState == State.REFRESHING) {
            setHeaderState(State.RESET);
            scrollTo(0, 0);
        }
    }

    /** Ends a pull-up load: hides the footer. */
    public void onPullUpRefreshComplete() {
        if (mFooterState == State.REFRESHING) {
            setFooterState(State.RESET);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullingDown = false;
                mPullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfReady(ev.getY() - mDownY);
                break;
        }
        // Once a pull starts, the rest of the touch comes to onTouchEvent.
        return mPullingDown || mPullingUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                mDownY = ev.getY();
                mPullingDown = false;
                mPullingUp = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                startPullIfReady(dy);
                if (mPullingDown) {
                    pullHeader((int) (dy / FRICTION));
                } else if (mPullingUp) {
                    pullFooter((int) (-dy / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Starts pulling the header (dy down) or the footer (dy up) once the finger has moved past
     * the touch slop, if that direction is enabled, the view is at that end and nothing is
     * refreshing.
     */
    private void startPullIfReady(float dy) {
        if (mPullingDown || mPullingUp || Math.abs(dy) <= mTouchSlop
                || mHeaderState == State.REFRESHING || mFooterState == State.REFRESHING) {
            return;
        }
        if (dy > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
            mPullingDown = true;
        } else if (dy < 0 && mPullLoadEnabled && isReadyForPullUp()) {
            mPullingUp = true;
        }
    }

    private void pullHeader(int distance) {
        distance = Math.max(0, distance);
        scrollTo(0, -distance);
        setHeaderState(distance >= mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    private void pullFooter(int distance) {
        distance = Math.max(0, distance);
        scrollTo(0, distance);
        setFooterState(distance >= mFooterHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
    }

    /** The finger is lifted: refresh if pulled far enough, otherwise hide again. */
    private void release() {
        if (mPullingDown) {
            if (mHeaderState == State.RELEASE_TO_REFRESH) {
                setHeaderState(State.REFRESHING);
                scrollTo(0, -mHeaderHeight);
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(this);
                }
            } else {
                setHeaderState(State.RESET);
                scrollTo(0, 0);
            }
        } else if (mPullingUp) {
            if (mFooterState == State.RELEASE_TO_REFRESH) {
                setFooterState(State.REFRESHING);
                scrollTo(0, mFooterHeight);
                if (mRefreshListener != null) {
                    mRefreshListener.onPullUpToRefresh(this);
                }
            } else {
                setFooterState(State.RESET);
                scrollTo(0, 0);
            }
        }
        mPullingDown = false;
        mPullingUp = false;
    }

    private void setHeaderState(State state) {
        mHeaderState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                mHeaderText.setText("松开刷新");
                break;
            case REFRESHING:
                mHeaderText.setText("正在刷新…");
                break;
            default:
                mHeaderText.setText("下拉刷新");
                break;
        }
    }

    private void setFooterState(State state) {
        mFooterState = state;
        switch (state) {
            case RELEASE_TO_REFRESH:
                mFooterText.setText("松开加载");
                break;
            case REFRESHING:
                mFooterText.setText("正在加载…");
                break;
            default:
                mFooterText.setText("上拉加载");
                break;
        }
    }
}
