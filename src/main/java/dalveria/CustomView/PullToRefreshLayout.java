/*
 * RelativeLayout that adds pull-down refresh and pull-up load-more to its first child, which must
 * implement Pullable. Drags move the child and two tip TextViews by one shared offset. The state
 * becomes RELEASE_TO_REFRESH or RELEASE_TO_LOAD once the offset passes refreshDist. On release it
 * becomes REFRESHING or LOADING and calls the listener. The caller's refreshFinish returns it to
 * INIT. A listener must be set before any release past the threshold.
 */
package dalveria.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载的布局，内容为唯一的Pullable子View
 */
public class PullToRefreshLayout extends RelativeLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;

	private int state = INIT;
	private OnRefreshListener mListener;
	private View pullableView;
	private TextView headView;
	private TextView loadmoreView;
	private int refreshDist;
	private float lastY;
	/**
	 * The offset in pixels: positive means pulled down and negative means pulled up.
	 */
	private float offset;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML child is taken before the tip views are added, because addView places them after
		// it.
		pullableView = getChildAt(0);
		// refreshDist must be set before addTipView, which uses it as the tip height. It is also
		// the drag threshold.
		refreshDist = Utility.dip2px(getContext(), 60);
		headView = addTipView("下拉刷新", ALIGN_PARENT_TOP);
		loadmoreView = addTipView("上拉加载更多", ALIGN_PARENT_BOTTOM);
		// With offset 0, the head tip sits one refreshDist above the content and the load tip one
		// below it, both out of view.
		move();
	}

	private TextView addTipView(String text, int verb) {
		TextView tip = new TextView(getContext());
		tip.setText(text);
		tip.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, refreshDist);
		params.addRule(verb);
		addView(tip, params);
		return tip;
	}

	private void move() {
		pullableView.setTranslationY(offset);
		headView.setTranslationY(offset - refreshDist);
		loadmoreView.setTranslationY(offset + refreshDist);
	}

	public void refreshFinish(int refreshResult) {
		String result = refreshResult == SUCCEED ? "成功" : "失败";
		if (state == REFRESHING) {
			headView.setText("刷新" + result);
		} else if (state == LOADING) {
			loadmoreView.setText("加载" + result);
		}
		// The state returns to INIT at once so a new drag is not blocked. The offset stays for 500
		// ms so the result text can be seen.
		state = INIT;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The reset is skipped if a new drag has moved the state away from INIT during
				// those 500 ms.
				if (state == INIT) {
					offset = 0;
					move();
				}
			}
		}, 500);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The content moves by half the finger's travel. For example, a 40 px move shifts it
			// by 20.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// Records whether a pull was already under way before this event.
			boolean wasPulling = offset != 0;
			Pullable pullable = (Pullable) pullableView;
			// A downward pull continues once started. A new one starts only from rest, moving
			// down, with the child reporting that it can be pulled down.
			if (offset > 0 || (offset == 0 && dy > 0 && pullable.canPullDown())) {
				// The offset is clamped at 0, so pushing back ends at rest and never crosses into
				// a pull-up.
				offset = Math.max(0, offset + dy);
				if (state != REFRESHING) {
					// With refreshDist 180 px, an offset of 200 gives RELEASE_TO_REFRESH and an
					// offset of 100 gives INIT.
					state = offset >= refreshDist ? RELEASE_TO_REFRESH : INIT;
					headView.setText(state == RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉刷新");
				}
			} else if (offset < 0 || (offset == 0 && dy < 0 && pullable.canPullUp())) {
				offset = Math.min(0, offset + dy);
				if (state != LOADING) {
					state = -offset >= refreshDist ? RELEASE_TO_LOAD : INIT;
					loadmoreView.setText(state == RELEASE_TO_LOAD ? "释放立即加载" : "上拉加载更多");
				}
			} else {
				// Neither direction applies, so the event falls through to the children and the
				// child scrolls normally.
				break;
			}
			move();
			// The move that starts a pull sends the children a cancelled copy, ending their own
			// gesture. Later moves are consumed here and never reach them.
			if (!wasPulling) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				headView.setText("正在刷新...");
				// mListener is used without a null check.
				mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				state = LOADING;
				loadmoreView.setText("正在加载...");
				mListener.onLoadMore(this);
			}
			if (state == REFRESHING) {
				// During a refresh the header is held fully in view at refreshDist. If the user
				// released at 0 or below, the content goes back to 0.
				offset = offset > 0 ? refreshDist : 0;
			} else if (state == LOADING) {
				offset = offset < 0 ? -refreshDist : 0;
			} else {
				offset = 0;
			}
			move();
			break;
		}
		// Down, up and cancel events still reach the children. Always returning true keeps this
		// layout receiving the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}
}
