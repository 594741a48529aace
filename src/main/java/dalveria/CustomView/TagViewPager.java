/*
 * Banner pager: a FrameLayout holding a ViewPager and a row of dot views centred at the bottom.
 * Pages come from an OnGetView callback. setAdapter(count) builds the pager adapter and the dots,
 * highlights the current page and starts the auto-advance timer. Call init and setAutoNext before
 * setAdapter, because dot sizes and timer settings are read there.
 */
package dalveria.CustomView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 自动翻页的图片轮播，底部圆点指示当前页
 */
public class TagViewPager extends FrameLayout {
	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	/**
	 * The dot fields hold drawable resource ids that selectDot uses as backgrounds.
	 */
	private int mSelectedDot;
	private int mNormalDot;
	private int mDotWidth;
	private int mDotHeight;
	private int mDotSpacing;
	private boolean mAutoNext;
	private int mInterval;
	private boolean mLoop;
	private int mCount;
	private OnGetView mOnGetView;

	/**
	 * A single instance, so removeCallbacks can cancel it. With 3 pages and looping on, it shows
	 * 0, 1, 2, 0 and so on. With looping off it stops after the last page.
	 */
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			int next = mViewPager.getCurrentItem() + 1;
			if (next < mCount) {
				mViewPager.setCurrentItem(next);
			} else if (mLoop) {
				mViewPager.setCurrentItem(0);
			} else {
				return;
			}
			postDelayed(this, mInterval);
		}
	};

	public interface OnGetView {
		View getView(ViewGroup container, int position);
	}

	public TagViewPager(Context context) {
		super(context);
		initViews(context);
	}

	public TagViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		addView(mDotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// The dots follow both swipes and auto-advances.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public void init(int selectedDot, int normalDot, int dotWidth, int dotHeight, int dotSpacing, int bottomMargin) {
		mSelectedDot = selectedDot;
		mNormalDot = normalDot;
		mDotWidth = dotWidth;
		mDotHeight = dotHeight;
		mDotSpacing = dotSpacing;
		((LayoutParams) mDotLayout.getLayoutParams()).bottomMargin = bottomMargin;
		mDotLayout.requestLayout();
	}

	public void setAutoNext(boolean autoNext, int intervalMs, boolean loop) {
		mAutoNext = autoNext;
		mInterval = intervalMs;
		mLoop = loop;
	}

	public void setOnGetView(OnGetView onGetView) {
		mOnGetView = onGetView;
	}

	public void setAdapter(int count) {
		mCount = count;
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mCount;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Nothing here adds the view to container, yet destroyItem removes it. The
				// OnGetView callback must therefore add the view itself.
				return mOnGetView.getView(container, position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// The dots are rebuilt on every call, using the dot size and spacing that were current at
		// that moment.
		mDotLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDotWidth, mDotHeight);
			params.leftMargin = mDotSpacing;
			params.rightMargin = mDotSpacing;
			mDotLayout.addView(dot, params);
		}
		// The current page is highlighted directly, because no page-change event fires for the
		// page already shown.
		selectDot(mViewPager.getCurrentItem());
		// Any pending advance is cancelled first, so repeated setAdapter calls never run two
		// timers at once.
		removeCallbacks(mNextPage);
		if (mAutoNext) {
			postDelayed(mNextPage, mInterval);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			// A position outside the dot range leaves every dot showing the normal drawable.
			mDotLayout.getChildAt(i).setBackgroundResource(i == position ? mSelectedDot : mNormalDot);
		}
	}
}
