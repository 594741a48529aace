/*
 * ViewPager that, on every touch event it receives, tells the configured parent not to intercept.
 * This keeps horizontal swipes with the pager inside a scrolling parent.
 */
package dalveria.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌套在可滚动布局中的ViewPager，触摸时不让父布局拦截横向滑动
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup nestedpParent;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This must be set before the first touch, because dispatchTouchEvent uses the parent without
	 * a null check.
	 */
	public void setNestedpParent(ViewGroup nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The request is made before super so the parent's interception is already off for this
		// event.
		nestedpParent.requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
