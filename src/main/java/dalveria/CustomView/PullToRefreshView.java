/*
 * Vertical LinearLayout that gives a contained AdapterView a pull-down refresh header. On
 * inflation it finds the AdapterView child and inserts a header above it, hidden by a negative top
 * margin. It intercepts a downward drag past touch slop when the list is at its top. It then moves
 * all children by half the finger's travel. Releasing past the header height calls the listener
 * and holds the header in view until onHeaderRefreshComplete.
 */
package dalveria.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 为其中的GridView/ListView提供下拉刷新的头部
 */
public class PullToRefreshView extends LinearLayout {
	private TextView mHeaderView;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private boolean mEnablePullLoadMoreData;
	private boolean mRefreshing;
	private int mHeaderHeight;
	private float mDownY;
	private float mLastY;
	private float mOffset;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMoreData = enable;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				// If there are several AdapterView children, the last one wins. At least one is
				// required, because isAdapterViewTop uses it.
				mAdapterView = (AdapterView<?>) getChildAt(i);
			}
		}
		mHeaderHeight = Utility.dip2px(getContext(), 60);
		mHeaderView = new TextView(getContext());
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the header's height places the header just above the
		// visible area.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新");
		setOffset(0);
	}

	private void setOffset(float offset) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			// The header moves with the other children, so an offset of mHeaderHeight brings it
			// fully into view.
			getChildAt(i).setTranslationY(offset);
		}
	}

	private boolean isAdapterViewTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as at the top. Otherwise the first item must be visible and its top
		// not above the padding.
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw Y is used because the children's translation would shift view-relative Y. mLastY
			// is seeded here so the first move in onTouchEvent measures from this point.
			if (!mRefreshing && e.getRawY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isAdapterViewTop()) {
				mLastY = e.getRawY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The children move by half the finger's travel, clamped at 0, so pushing up stops at
			// rest.
			setOffset(Math.max(0, mOffset + (e.getRawY() - mLastY) / 2));
			mLastY = e.getRawY();
			mHeaderView.setText(mOffset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 180 px header, an offset of 200 starts a refresh and snaps back to 180. An
			// offset of 100 springs back to 0.
			if (mOffset >= mHeaderHeight) {
				mRefreshing = true;
				mHeaderView.setText("正在刷新...");
				setOffset(mHeaderHeight);
				// The listener must be set, because it is called here without a null check.
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				setOffset(0);
			}
			break;
		}
		// Always consumed, so the rest of an intercepted gesture stays here.
		return true;
	}
}
